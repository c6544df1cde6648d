/*
 * Carries real-name verification details, a failure reason and an int face-detection status.
 */
package com.telrevex.pro.bean;

import com.zenvatro.table.Unproguard;

public class RealNameStatus implements Unproguard {

    public String name, openingBank, cardNo, realnameFailReason, acctountNo, accountName;
    public int faceDetectionStatus;
}
