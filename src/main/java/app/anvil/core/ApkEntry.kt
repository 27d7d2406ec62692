package app.anvil.core

import java.util.zip.ZipEntry

/** One entry in an APK zip. `stored` entries are uncompressed. */
data class ApkEntry(
    val name: String,
    val compSize: Long,
    val uncompSize: Long,
    val method: Int,        // 0 = STORED, 8 = DEFLATED
    val dataOffset: Long,
) {
    val stored: Boolean get() = method == ZipEntry.STORED
    val ratio: Double get() = if (uncompSize == 0L) 1.0 else compSize.toDouble() / uncompSize
}
