package com.tellalio.android.argus.scale.setup;

/** The scale setup screen: location permission and Bluetooth, each checked off when ready. */
public interface ScaleSetupContract {
    interface View {
        /** A view that ignores every call, for a presenter whose screen is gone. */
        View NULL = new View() {
            @Override
            public void setBluetoothEnabled(boolean isEnabled) {
            }

            @Override
            public void setLocationPermissionGranted(boolean isGranted) {
            }

            @Override
            public void setSetupButtonVisible(boolean isVisible) {
            }

            @Override
            public void showEnableLocationMessage() {
            }

            @Override
            public void showEnableBluetoothMessage() {
            }
        };

        void setBluetoothEnabled(boolean isEnabled);

        void setLocationPermissionGranted(boolean isGranted);

        void setSetupButtonVisible(boolean isVisible);

        void showEnableLocationMessage();

        void showEnableBluetoothMessage();
    }

    interface Presenter {
        void onSetup();

        void onLearnMore();

        void onLocationDialogAccepted();

        void onBluetoothDialogAccepted();

        void onViewReady();

        void detachView();
    }
}
