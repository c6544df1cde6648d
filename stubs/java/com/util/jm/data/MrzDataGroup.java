// Stand-in for the passport chip reader library (com.util.jm, JMRTD-like): reading a passport chip is not available here, so a session fails when it opens.
package com.util.jm.data;

public class MrzDataGroup extends DataGroup {
    public final MrzInfo mrzInfo = new MrzInfo();

    public static class MrzInfo {
        public String documentCode = "";
        public String primaryIdentifier = "";
        public String secondaryIdentifier = "";
        public String dateOfBirth = "";
        public String gender = "";
        public String nationality = "";
        public String documentNumber = "";
        public String dateOfExpiry = "";

        public String getDocumentId() {
            return documentCode + documentNumber;
        }
    }
}
