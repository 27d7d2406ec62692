/*
 * Turns newline-separated report lines into a SignatureReport whose schemes property labels the
 * enabled flags. Repeated flag tags overwrite earlier values, while CERT, WARN and ERR lines
 * accumulate in input order.
 */
package app.anvil.core

// Parsed signature verification report built from packed key/value lines.
data class SignatureReport(
    val v1: Boolean,
    val v2: Boolean,
    val v3: Boolean,
    val verified: Boolean,
    val certs: List<SignerCert>,
    val warnings: List<String>,
    val errors: List<String>,
) {
    /**
     * Lists the enabled schemes in a fixed order, so v1 and v3 give "v1, v3"; with none set it
     * yields "unsigned".
     */
    val schemes: String
        get() = buildList {
            if (v1) add("v1")
            if (v2) add("v2")
            if (v3) add("v3")
        }.joinToString(", ").ifEmpty { "unsigned" }

    companion object {
        fun parse(packed: String): SignatureReport {
            var v1 = false
            var v2 = false
            var v3 = false
            var verified = false
            val certs = mutableListOf<SignerCert>()
            val warnings = mutableListOf<String>()
            val errors = mutableListOf<String>()
            // Blank lines are skipped, including the one left after a trailing newline.
            for (line in packed.split('\n')) {
                if (line.isEmpty()) continue
                val parts = line.split(Native.US)
                // Unknown tags are ignored; a flag is true only when its second field is exactly
                // "1", so a missing field reads as false.
                when (parts[0]) {
                    "V1" -> v1 = parts.getOrNull(1) == "1"
                    "V2" -> v2 = parts.getOrNull(1) == "1"
                    "V3" -> v3 = parts.getOrNull(1) == "1"
                    "VERIFIED" -> verified = parts.getOrNull(1) == "1"
                    "CERT" -> if (parts.size >= 9) {
                        // CERT lines with fewer than nine fields are dropped, and any extra fields
                        // are ignored.
                        certs += SignerCert(
                            parts[1], parts[2], parts[3], parts[4],
                            parts[5], parts[6], parts[7], parts[8]
                        )
                    }
                    "WARN" -> parts.getOrNull(1)?.let { warnings += it }
                    "ERR" -> parts.getOrNull(1)?.let { errors += it }
                }
            }
            return SignatureReport(v1, v2, v3, verified, certs, warnings, errors)
        }
    }
}
