// Stand-in for the passport chip reader library (com.util.jm, JMRTD-like): reading a passport chip is not available here, so a session fails when it opens.
package com.util.jm;

public class BacKey {
    public final String documentNumber;
    public final String dateOfBirth;
    public final String dateOfExpiry;

    public BacKey(String documentNumber, String dateOfBirth, String dateOfExpiry) {
        this.documentNumber = documentNumber;
        this.dateOfBirth = dateOfBirth;
        this.dateOfExpiry = dateOfExpiry;
    }
}
