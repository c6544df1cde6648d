// Stand-in for the ePassport reader SDK: the fields read from a passport chip.
package com.readePassport;

import android.graphics.Bitmap;

public class ePassportInfo {
    public String szPaperType = "";
    public String szTypeFullName;
    public String szSignedDepartment;
    public String szCountry;
    public String szIdNo;
    public String szValidityPeriodEnd;
    public String szBirthday;
    public String szENName;
    public String szSex;
    public String szDocumentID;
    public String szCNName;
    public Bitmap faceImage;
}
