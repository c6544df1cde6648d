// Stand-in for the passport chip reader library (com.util.jm, JMRTD-like): reading a passport chip is not available here, so a session fails when it opens.
package com.util.jm.data;

import javax.security.auth.x500.X500Principal;

public class X509CertificateFile extends CardElement {
    private final X500Principal issuer;

    public X509CertificateFile(X500Principal issuer) {
        this.issuer = issuer;
    }

    public X500Principal getIssuerX500Principal() {
        return issuer;
    }
}
