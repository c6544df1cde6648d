// Stand-in for the passport chip reader library (com.util.jm, JMRTD-like): reading a passport chip is not available here, so a session fails when it opens.
package com.util.jm.data;

import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECGenParameterSpec;

public class SignerCertificateElement extends FileElement {
    public String oid;
    public int parameterId;

    /** The standardized domain parameters by id (BSI TR-03110): 12 is NIST P-256, 13 brainpoolP256r1. */
    public static AlgorithmParameterSpec toParameterSpec(int parameterId) {
        return new ECGenParameterSpec(parameterId == 12 ? "secp256r1" : "brainpoolP256r1");
    }
}
