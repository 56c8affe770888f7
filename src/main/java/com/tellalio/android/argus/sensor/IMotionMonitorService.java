/*
 * The Java that AIDL gives for IMotionMonitorService.aidl.
 */
package com.tellalio.android.argus.sensor;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.CheckInSocialDataBundle;

import java.util.List;

/** The motion monitor service as its clients bind it: the recorded check-in, its state, and data listeners. */
public interface IMotionMonitorService extends IInterface {
    /**
     * Service-side base class: a service subclasses Stub to implement the methods. onTransact
     * unpacks each incoming call from its Parcel, runs the matching method, and writes an
     * exception header plus any result into the reply.
     */
    abstract class Stub extends Binder implements IMotionMonitorService {
        /**
         * Interface token written first in every request and checked by enforceInterface; both
         * processes must use the same string or calls are refused.
         */
        private static final String DESCRIPTOR = "com.tellalio.android.argus.sensor.IMotionMonitorService";

        /**
         * attachInterface lets queryLocalInterface find this object, which is how asInterface can
         * return it directly within the same process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Turns a binder into the interface. Null gives null. A binder from this process yields
         * the Stub itself, so calls run as plain method calls with no parceling. Any other binder
         * is wrapped in a Proxy that marshals each call.
         */
        public static IMotionMonitorService asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IMotionMonitorService) return (IMotionMonitorService) iin;
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers the framework's descriptor query before the range check, because
            // INTERFACE_TRANSACTION lies outside the call codes.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside the thirteen call codes go to Binder's own handling; the test relies
            // on the constants being consecutive, from registerListener up to
            // isStepCounterEnabled.
            if (code < TRANSACTION_registerListener || code > TRANSACTION_isStepCounterEnabled) {
                return super.onTransact(code, data, reply, flags);
            }
            // Must run before any argument is read, because the interface token is the first item
            // in the request; a token from another interface makes it throw.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_registerListener:
                    // The received binder becomes a listener proxy, or the local Stub if the
                    // listener lives in this process; a null binder reaches the method as null.
                    registerOnMotionMonitorServiceDataChangedListener(
                            IOnMotionMonitorServiceDataChangedListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    break;
                case TRANSACTION_unregisterListener:
                    unregisterOnMotionMonitorServiceDataChangedListener(
                            IOnMotionMonitorServiceDataChangedListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    break;
                case TRANSACTION_clearListeners:
                    clearOnMotionMonitorServiceDataChangedListeners();
                    reply.writeNoException();
                    break;
                case TRANSACTION_isHeartRateEnabled: {
                    boolean result = isHeartRateEnabled();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    break;
                }
                case TRANSACTION_updateCheckInSocialData:
                    // A leading 1 means a bundle follows and 0 means null, matching the flag the
                    // Proxy writes in updateCheckInSocialData.
                    updateCheckInSocialData(data.readInt() != 0 ? CheckInSocialDataBundle.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    break;
                case TRANSACTION_addExercisesData:
                    // Rebuilds the list written by Parcel.writeList, using this class's loader so
                    // that Parcelable elements from the app's classes can be created.
                    addExercisesData(data.readArrayList(getClass().getClassLoader()));
                    reply.writeNoException();
                    break;
                case TRANSACTION_setHeartRateData: {
                    // Reads in the order the Proxy wrote them: current, average, then max heart
                    // rate; swapping the reads would silently swap the values.
                    int current = data.readInt();
                    int average = data.readInt();
                    setHeartRateData(current, average, data.readInt());
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_getState: {
                    int result = getState();
                    reply.writeNoException();
                    reply.writeInt(result);
                    break;
                }
                // Both getters share one case and the code picks which runs:
                // FIRST_CALL_TRANSACTION + 9 calls getCheckIn, + 8 calls
                // getCheckInWithoutFragments.
                case TRANSACTION_getCheckInWithoutFragments:
                case TRANSACTION_getCheckIn: {
                    CheckIn result = code == TRANSACTION_getCheckIn ? getCheckIn() : getCheckInWithoutFragments();
                    reply.writeNoException();
                    // Writes 1 and then the check-in, or 0 for null, after the exception header;
                    // callCheckIn in the Proxy reads the same layout.
                    // PARCELABLE_WRITE_RETURN_VALUE marks the object as a return value.
                    if (result != null) {
                        reply.writeInt(1);
                        result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    break;
                }
                case TRANSACTION_getLocationAccuracy: {
                    float result = getLocationAccuracy();
                    reply.writeNoException();
                    reply.writeFloat(result);
                    break;
                }
                // Only codes + 11 and + 12 reach here, since the range check excludes all others
                // and every lower code has its own case: + 11 calls isGPSEnabled, + 12 calls
                // isStepCounterEnabled.
                default: {
                    boolean result = code == TRANSACTION_isGPSEnabled ? isGPSEnabled() : isStepCounterEnabled();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                }
            }
            return true;
        }

        /**
         * Client side for a service in another process. Each method packs its arguments after the
         * interface token and sends a blocking transaction to mRemote. It then rethrows any remote
         * exception through readException and unpacks the result.
         */
        private static class Proxy implements IMotionMonitorService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder rather than this wrapper, so passing the proxy on
                // sends the original service binder.
                return mRemote;
            }

            /**
             * Every request begins with this token, which the Stub checks with enforceInterface.
             */
            private Parcel start() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            /** Sends the call; the reply, past its exception header, is for the caller to read and recycle. */
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    // The request is recycled whether or not the call worked, so callers must not
                    // touch data after passing it in.
                    data.recycle();
                }
            }

            /**
             * For calls with no result: only the exception header is read, then the reply is
             * recycled.
             */
            private void callVoid(int code, Parcel data) throws RemoteException {
                call(code, data).recycle();
            }

            /**
             * Used by the no-argument boolean getters; any nonzero int is true, matching the
             * Stub's writeInt(result ? 1 : 0).
             */
            private boolean callBoolean(int code) throws RemoteException {
                Parcel reply = call(code, start());
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            /**
             * Reads the 1/0 presence flag the Stub writes; 0 returns null without reading further.
             */
            private CheckIn callCheckIn(int code) throws RemoteException {
                Parcel reply = call(code, start());
                try {
                    return reply.readInt() != 0 ? CheckIn.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void registerOnMotionMonitorServiceDataChangedListener(IOnMotionMonitorServiceDataChangedListener listener) throws RemoteException {
                Parcel data = start();
                // A listener is sent as its binder so the service can call back across processes;
                // null is sent as a null binder.
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                callVoid(TRANSACTION_registerListener, data);
            }

            @Override
            public void unregisterOnMotionMonitorServiceDataChangedListener(IOnMotionMonitorServiceDataChangedListener listener) throws RemoteException {
                Parcel data = start();
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                callVoid(TRANSACTION_unregisterListener, data);
            }

            @Override
            public void clearOnMotionMonitorServiceDataChangedListeners() throws RemoteException {
                callVoid(TRANSACTION_clearListeners, start());
            }

            @Override
            public boolean isHeartRateEnabled() throws RemoteException {
                return callBoolean(TRANSACTION_isHeartRateEnabled);
            }

            @Override
            public void updateCheckInSocialData(CheckInSocialDataBundle addedSocialData) throws RemoteException {
                Parcel data = start();
                // Writes flag 1 followed by the bundle, or 0 alone for null, as the Stub expects.
                if (addedSocialData != null) {
                    data.writeInt(1);
                    addedSocialData.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                callVoid(TRANSACTION_updateCheckInSocialData, data);
            }

            @Override
            public void addExercisesData(List exercises) throws RemoteException {
                Parcel data = start();
                // Elements must be types Parcel.writeList can write, or the call fails here before
                // anything is sent.
                data.writeList(exercises);
                callVoid(TRANSACTION_addExercisesData, data);
            }

            @Override
            public void setHeartRateData(int currentHeartRate, int averageHeartRate, int maxHeartRate) throws RemoteException {
                Parcel data = start();
                data.writeInt(currentHeartRate);
                data.writeInt(averageHeartRate);
                data.writeInt(maxHeartRate);
                callVoid(TRANSACTION_setHeartRateData, data);
            }

            @Override
            public int getState() throws RemoteException {
                Parcel reply = call(TRANSACTION_getState, start());
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public CheckIn getCheckInWithoutFragments() throws RemoteException {
                return callCheckIn(TRANSACTION_getCheckInWithoutFragments);
            }

            @Override
            public CheckIn getCheckIn() throws RemoteException {
                return callCheckIn(TRANSACTION_getCheckIn);
            }

            @Override
            public float getLocationAccuracy() throws RemoteException {
                Parcel reply = call(TRANSACTION_getLocationAccuracy, start());
                try {
                    return reply.readFloat();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public boolean isGPSEnabled() throws RemoteException {
                return callBoolean(TRANSACTION_isGPSEnabled);
            }

            @Override
            public boolean isStepCounterEnabled() throws RemoteException {
                return callBoolean(TRANSACTION_isStepCounterEnabled);
            }
        }

        /**
         * These codes are the wire protocol shared by both processes and must match on both ends;
         * the Stub's range check assumes they run without gaps from registerListener to
         * isStepCounterEnabled.
         */
        static final int TRANSACTION_registerListener = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_unregisterListener = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_clearListeners = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_isHeartRateEnabled = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_updateCheckInSocialData = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_addExercisesData = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_setHeartRateData = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_getState = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_getCheckInWithoutFragments = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_getCheckIn = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_getLocationAccuracy = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_isGPSEnabled = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_isStepCounterEnabled = IBinder.FIRST_CALL_TRANSACTION + 12;
    }

    void registerOnMotionMonitorServiceDataChangedListener(IOnMotionMonitorServiceDataChangedListener listener) throws RemoteException;

    void unregisterOnMotionMonitorServiceDataChangedListener(IOnMotionMonitorServiceDataChangedListener listener) throws RemoteException;

    void clearOnMotionMonitorServiceDataChangedListeners() throws RemoteException;

    boolean isHeartRateEnabled() throws RemoteException;

    void updateCheckInSocialData(CheckInSocialDataBundle addedSocialData) throws RemoteException;

    /**
     * Raw List: its elements travel through Parcel.writeList and readArrayList, so they must be
     * values those methods support.
     */
    void addExercisesData(List exercises) throws RemoteException;

    void setHeartRateData(int currentHeartRate, int averageHeartRate, int maxHeartRate) throws RemoteException;

    int getState() throws RemoteException;

    CheckIn getCheckInWithoutFragments() throws RemoteException;

    CheckIn getCheckIn() throws RemoteException;

    float getLocationAccuracy() throws RemoteException;

    boolean isGPSEnabled() throws RemoteException;

    boolean isStepCounterEnabled() throws RemoteException;
}
