/*
 * Defines how a peer certificate chain is cleaned for a hostname. Two factories build a
 * BasicCertificateChainCleaner: one wraps a cleaner that OkHttp's Platform builds for a trust
 * manager, the other wraps a TrustedIssuerMap of the given CA certificates.
 */
package app.tls

import java.security.cert.Certificate
import java.security.cert.X509Certificate
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.X509TrustManager
import okhttp3.internal.platform.Platform

abstract class CertificateChainCleaner {
    @Throws(SSLPeerUnverifiedException::class)
    abstract fun clean(chain: List<Certificate>, hostname: String): List<Certificate>

    companion object {
        fun fromTrustManager(trustManager: X509TrustManager): CertificateChainCleaner {
            return BasicCertificateChainCleaner(Platform.get().buildCertificateChainCleaner(trustManager))
        }

        fun fromCertificates(vararg caCerts: X509Certificate): CertificateChainCleaner {
            return BasicCertificateChainCleaner(TrustedIssuerMap(*caCerts))
        }
    }
}
