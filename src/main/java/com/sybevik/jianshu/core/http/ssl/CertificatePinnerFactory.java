package com.sybevik.jianshu.core.http.ssl;

import okhttp3.CertificatePinner;

/**
 * The certificate pins of the API client. No pins are known to this build, so the pinner it
 * builds checks none and the platform's certificate checks alone apply.
 */
public final class CertificatePinnerFactory {

    public static final CertificatePinnerFactory INSTANCE = new CertificatePinnerFactory();

    private CertificatePinnerFactory() {
    }

    public CertificatePinner buildPinner() {
        return new CertificatePinner.Builder().build();
    }
}
