/*
 * Finds a certificate's issuer among a fixed set of CA certificates. The constructor groups the
 * CAs by subject name, and findIssuer takes the candidates filed under the certificate's issuer
 * name and checks each one by signature.
 */
package app.tls

import java.security.cert.X509Certificate
import javax.security.auth.x500.X500Principal

internal class TrustedIssuerMap(vararg caCerts: X509Certificate) : IssuerFinder {
    /**
     * Holds a set per name, since several CAs can share one subject.
     */
    private val issuerMap : Map<X500Principal, Set<X509Certificate>>

    init {
        val map = LinkedHashMap<X500Principal, MutableSet<X509Certificate>>()
        for (caCert in caCerts) {
            val subjectX500Principal = caCert.subjectX500Principal
            var certs = map[subjectX500Principal]
            if (certs == null) {
                // Insertion order decides which candidate findIssuer tries first; an equal
                // duplicate is stored once.
                certs = LinkedHashSet()
                map[subjectX500Principal] = certs
            }
            certs.add(caCert)
        }
        issuerMap = map
    }

    // Returns the first CA with the certificate's issuer name whose key verifies its signature.
    override fun findIssuer(cert: X509Certificate): X509Certificate? {
        val issuerX500Principal = cert.issuerX500Principal
        val issuers = issuerMap[issuerX500Principal] ?: return null
        for (issuer in issuers) {
            try {
                // verify throws when the key does not match; the exception is ignored so the next
                // candidate is tried.
                cert.verify(issuer.publicKey)
                return issuer
            } catch (e: Exception) {
            }
        }
        return null
    }

    override fun equals(other: Any?): Boolean {
        return other === this || other is TrustedIssuerMap && other.issuerMap == issuerMap
    }

    override fun hashCode(): Int = issuerMap.hashCode()
}
