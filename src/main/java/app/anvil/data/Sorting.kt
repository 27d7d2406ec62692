/*
 * Filters and orders directory listings for display, and formats byte counts as short labels.
 */
package app.anvil.data

/**
 * Drops hidden entries unless [showHidden] is set, then sorts by [order].
 * Directories always sort before files.
 */
fun List<Node>.sorted(order: SortOrder, showHidden: Boolean): List<Node> {
    val visible = if (showHidden) this else filterNot { it.name.startsWith(".") }
    val cmp: Comparator<Node> = when (order.by) {
        SortBy.Name -> compareBy { it.name.lowercase() }
        SortBy.Size -> compareBy { it.size }
        SortBy.Modified -> compareBy { it.mtime }
        // Ties on extension fall back to the lowercase name, and names without a dot have an empty
        // extension.
        SortBy.Type -> compareBy<Node>({ it.extension }, { it.name.lowercase() })
    }
    // The directory key is applied before the possibly reversed sorter, so directories stay first
    // even when sorting descending.
    val dirsFirst = compareByDescending<Node> { it.isDir }
    val sorter = if (order.descending) cmp.reversed() else cmp
    return visible.sortedWith(dirsFirst.then(sorter))
}

/** Human-readable byte size. */
fun humanSize(bytes: Long): String {
    if (bytes < 1024) return bytes.toString()
    val units = arrayOf("KB", "MB", "GB", "TB")
    var v = bytes.toDouble() / 1024.0
    var i = 0
    // Dividing stops once the value is below 1024 or at TB. For example, 1536 gives 1.5 KB, and
    // 153600 gives 150 KB.
    while (v >= 1024.0 && i < units.lastIndex) {
        v /= 1024.0
        i++
    }
    return if (v >= 100) "%.0f %s".format(v, units[i]) else "%.1f %s".format(v, units[i])
}
