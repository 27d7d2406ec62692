/*
 * Holds one signer certificate's eight fields, each kept as text.
 */
package app.anvil.core

data class SignerCert(
    val subject: String,
    val issuer: String,
    val serial: String,
    val keyAlgorithm: String,
    val keyBits: String,
    val sha256: String,
    val notBefore: String,
    val notAfter: String,
)
