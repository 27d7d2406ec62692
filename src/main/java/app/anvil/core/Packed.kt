/*
 * Splits native output into records by newline and into fields by Native.US, then builds typed
 * models from each record.
 */
package app.anvil.core

/** Pure parsers for the packed-string wire format. */
object Packed {

    private fun rows(packed: String): List<List<String>> =
        if (packed.isEmpty()) emptyList()
        else packed.split('\n').filter { it.isNotEmpty() }.map { it.split(Native.US) }

    /**
     * Records with too few fields are skipped, but a non-numeric size or offset throws
     * NumberFormatException.
     */
    fun entries(packed: String): List<ApkEntry> = rows(packed).mapNotNull { f ->
        if (f.size < 5) null else ApkEntry(f[0], f[1].toLong(), f[2].toLong(), f[3].toInt(), f[4].toLong())
    }

    fun classes(packed: String): List<DexClass> = rows(packed).mapNotNull { f ->
        if (f.size < 4) null else DexClass(f[0], f[1].toInt(), f[2].toInt(), f[3].toInt())
    }

    fun members(packed: String): List<DexMember> = rows(packed).mapNotNull { f ->
        if (f.size < 4) null else DexMember(f[0] == "", f[1], f[2], f[3].toInt())
    }
}
