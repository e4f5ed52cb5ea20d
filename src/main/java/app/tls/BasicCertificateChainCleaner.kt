/*
 * Adapts the HTTP library's chain cleaner to the app's cleaner type, and every clean call is
 * passed straight through to it.
 */
package app.tls

import java.security.cert.Certificate
import okhttp3.internal.tls.BasicCertificateChainCleaner as LibraryBasicCleaner
import okhttp3.internal.tls.CertificateChainCleaner as LibraryCleaner

/**
 * Cleans a peer chain through the HTTP library's cleaner: the one given, or its basic cleaner that
 * looks the issuers up in the given finder.
 */
internal class BasicCertificateChainCleaner(private val cleaner: LibraryCleaner) : CertificateChainCleaner() {
    /**
     * The library's basic cleaner asks the finder for a certificate's issuer through this lambda.
     */
    constructor(issuers: IssuerFinder) : this(LibraryBasicCleaner { issuers.findIssuer(it) })

    override fun clean(chain: List<Certificate>, hostname: String): List<Certificate> = cleaner.clean(chain, hostname)
}
