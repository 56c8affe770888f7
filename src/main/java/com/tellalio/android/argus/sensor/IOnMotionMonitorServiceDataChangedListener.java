/*
 * The Java that AIDL gives for IOnMotionMonitorServiceDataChangedListener.aidl.
 */
package com.tellalio.android.argus.sensor;

import android.app.PendingIntent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.tellalio.matlab.MotionProcessorLocation;
import com.tellalio.matlab.MotionProcessorStepCounterDetail;

/** Told by the motion monitor service of new steps, locations, location accuracy, state and Google service errors. */
public interface IOnMotionMonitorServiceDataChangedListener extends IInterface {
    /**
     * Receiving side: a Stub subclass is what gets passed to
     * registerOnMotionMonitorServiceDataChangedListener. Its onTransact decodes each incoming
     * callback and calls the matching method on this object.
     */
    abstract class Stub extends Binder implements IOnMotionMonitorServiceDataChangedListener {
        private static final String DESCRIPTOR = "com.tellalio.android.argus.sensor.IOnMotionMonitorServiceDataChangedListener";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null gives null, a binder from this process gives the Stub itself, and any other binder
         * is wrapped in a Proxy; the service-side Stub runs this on every listener binder it
         * receives.
         */
        public static IOnMotionMonitorServiceDataChangedListener asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IOnMotionMonitorServiceDataChangedListener) return (IOnMotionMonitorServiceDataChangedListener) iin;
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Unlike IMotionMonitorService.Stub, each case calls enforceInterface itself, always
            // before reading any argument, since the token is the first item written.
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onMotionProcessorStateChanged:
                    data.enforceInterface(DESCRIPTOR);
                    this.onMotionProcessorStateChanged(data.readInt());
                    reply.writeNoException();
                    return true;
                // Reads the total step count, then the detail array, in the order the Proxy writes
                // them.
                case TRANSACTION_onNewMotionProcessorStepCounterDetails: {
                    data.enforceInterface(DESCRIPTOR);
                    double steps = data.readDouble();
                    // createTypedArray returns null when the sender wrote a null array, so the
                    // callback may receive null instead of an empty array.
                    MotionProcessorStepCounterDetail[] details = data.createTypedArray(MotionProcessorStepCounterDetail.CREATOR);
                    this.onNewMotionProcessorStepCounterDetails(steps, details);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onNewMotionProcessorLocations:
                    data.enforceInterface(DESCRIPTOR);
                    this.onNewMotionProcessorLocations(data.createTypedArray(MotionProcessorLocation.CREATOR));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onLocationAccuracyChanged:
                    data.enforceInterface(DESCRIPTOR);
                    // Accuracy travels as a float; this readFloat must stay paired with the
                    // Proxy's writeFloat, or the following bytes would be misread.
                    this.onLocationAccuracyChanged(data.readFloat());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onGoogleServiceConnectionFailed: {
                    data.enforceInterface(DESCRIPTOR);
                    int errorCode = data.readInt();
                    // The resolution PendingIntent is optional: 1 followed by the intent, or 0 for
                    // null.
                    PendingIntent resolution = data.readInt() != 0 ? PendingIntent.CREATOR.createFromParcel(data) : null;
                    this.onGoogleServiceConnectionFailed(errorCode, resolution);
                    reply.writeNoException();
                    return true;
                }
                // Any other code goes to Binder's default handling, which returns false for codes
                // it does not know.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Wraps a listener living in another process; the service calls it, and each callback
         * becomes a blocking transaction to mRemote.
         */
        private static class Proxy implements IOnMotionMonitorServiceDataChangedListener {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Flags 0 makes the transaction synchronous, so the sender waits until the listener's
             * method returns and sees its exception via readException. Both parcels are recycled
             * in every case, so callers must not reuse data afterwards.
             */
            private void call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Writes the interface token that each case in onTransact checks.
             */
            private Parcel start() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public void onMotionProcessorStateChanged(int newState) throws RemoteException {
                Parcel data = start();
                data.writeInt(newState);
                call(TRANSACTION_onMotionProcessorStateChanged, data);
            }

            @Override
            public void onNewMotionProcessorStepCounterDetails(double totalNumberOfSteps, MotionProcessorStepCounterDetail[] details) throws RemoteException {
                Parcel data = start();
                data.writeDouble(totalNumberOfSteps);
                // A null array is allowed and arrives as null on the other side; elements are
                // written with flag 0.
                data.writeTypedArray(details, 0);
                call(TRANSACTION_onNewMotionProcessorStepCounterDetails, data);
            }

            @Override
            public void onNewMotionProcessorLocations(MotionProcessorLocation[] locations) throws RemoteException {
                Parcel data = start();
                data.writeTypedArray(locations, 0);
                call(TRANSACTION_onNewMotionProcessorLocations, data);
            }

            @Override
            public void onLocationAccuracyChanged(float accuracy) throws RemoteException {
                Parcel data = start();
                data.writeFloat(accuracy);
                call(TRANSACTION_onLocationAccuracyChanged, data);
            }

            @Override
            public void onGoogleServiceConnectionFailed(int errorCode, PendingIntent resolution) throws RemoteException {
                Parcel data = start();
                data.writeInt(errorCode);
                // Writes flag 1 and the intent, or 0 alone for null, matching the read in
                // onTransact.
                if (resolution != null) {
                    data.writeInt(1);
                    resolution.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                call(TRANSACTION_onGoogleServiceConnectionFailed, data);
            }
        }

        /**
         * Codes are numbered from FIRST_CALL_TRANSACTION in this order on both ends; reordering
         * them on one side only would send each callback to the wrong method.
         */
        static final int TRANSACTION_onMotionProcessorStateChanged = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onNewMotionProcessorStepCounterDetails = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onNewMotionProcessorLocations = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onLocationAccuracyChanged = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_onGoogleServiceConnectionFailed = IBinder.FIRST_CALL_TRANSACTION + 4;
    }

    void onMotionProcessorStateChanged(int newState) throws RemoteException;

    void onNewMotionProcessorStepCounterDetails(double totalNumberOfSteps, MotionProcessorStepCounterDetail[] newStepCounterDetails) throws RemoteException;

    void onNewMotionProcessorLocations(MotionProcessorLocation[] newLocations) throws RemoteException;

    void onLocationAccuracyChanged(float newAccuracy) throws RemoteException;

    /**
     * pendingIntent may be null when the sender has no resolution to pass.
     */
    void onGoogleServiceConnectionFailed(int errorCode, PendingIntent pendingIntent) throws RemoteException;
}
