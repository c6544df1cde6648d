// Stand-in for the screen-record AIDL interface (com.evidence.remote.aidl): the record service's calls; Stub is the service-side binder, handed over as is to clients in the same process.
package com.evidence.remote.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IRecordService extends IInterface {
    int startRecord(String pkgName, String saveDir, int duration, long fromTime, boolean locEnable, boolean ignoreSim, int micMode)
            throws RemoteException;

    void stopRecord(String pkgName) throws RemoteException;

    boolean isRecording(String pkgName) throws RemoteException;

    void setCallback(String pkgName, IRecordCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IRecordService {
        private static final String DESCRIPTOR = "com.evidence.remote.aidl.IRecordService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service itself when it runs in this process; a service in another process is not supported. */
        public static IRecordService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IRecordService ? (IRecordService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
