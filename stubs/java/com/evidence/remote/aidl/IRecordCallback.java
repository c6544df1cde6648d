// Stand-in for the screen-record AIDL interface (com.evidence.remote.aidl): events the record service sends to its client.
package com.evidence.remote.aidl;

import android.os.IInterface;
import android.os.RemoteException;

public interface IRecordCallback extends IInterface {
    void onStart() throws RemoteException;

    void onNotifyStart() throws RemoteException;

    void onProgress(int seconds, String time) throws RemoteException;

    void onRecording(int count, int state, String message) throws RemoteException;

    void onFileSize(int size) throws RemoteException;

    void onStop(int code) throws RemoteException;

    void onResult(String json, int code) throws RemoteException;
}
