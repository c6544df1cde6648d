// Stand-in for the OTG ID-card reader SDK (obdeLor): progress and info from the reader.
package com.obdeLor;

public interface ActiveCallBack {
    void upgradeInfo(String info);

    void setUserInfo(String info);

    void readProgress(int progress, String remark);
}
