package app.anvil.data

/** A single filesystem entry. */
data class Node(
    val name: String,
    val path: String,
    val kind: NodeKind,
    val size: Long,          // bytes; 0 for directories
    val mtime: Long,         // epoch millis
    val mode: Int,           // POSIX mode bits
    val linkTarget: String? = null,  // present when kind == Symlink
) {
    val isDir: Boolean get() = kind == NodeKind.Dir
    val extension: String get() = name.substringAfterLast('.', "").lowercase()
    val isArchive: Boolean get() = extension in setOf("apk", "apks", "xapk", "aab", "zip", "jar", "aar")
    val isApk: Boolean get() = extension in setOf("apk", "apks", "xapk", "aab")
    val isDex: Boolean get() = extension == "dex"
}
