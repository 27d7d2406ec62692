/*
 * Holds one pane's listing and view settings; the derived values recompute from the stored nodes
 * on every access, so they follow each copy.
 */
package app.anvil.ui.files

import app.anvil.data.Node
import app.anvil.data.SortOrder
import app.anvil.data.sorted

data class PaneState(
    val path: String = "/sdcard",
    val nodes: List<Node> = emptyList(),
    val loading: Boolean = false,
    val error: String? = null,
    val selection: Set<String> = emptySet(),
    val order: SortOrder = SortOrder(),
    val showHidden: Boolean = false,
    /** path -> scroll position. */
    val scrollMemory: Map<String, Int> = emptyMap(),
) {
    val visible: List<Node> get() = nodes.sorted(order, showHidden)
    /** The selected entries of this listing, by path. */
    val selected: Map<String, Node> get() = nodes.filter { it.path in selection }.associateBy { it.path }
    /**
     * Counts the selection set itself, so it can exceed selected.size when some selected paths are
     * not in nodes.
     */
    val selectionCount: Int get() = selection.size
    val inSelectionMode: Boolean get() = selection.isNotEmpty()
    /**
     * For "/sdcard/Download" this gives ("/","/"), ("sdcard","/sdcard"),
     * ("Download","/sdcard/Download"); "/" gives only the root crumb.
     */
    fun breadcrumbs(): List<Pair<String, String>> {
        // (label, absolutePath)
        val parts = path.trim('/').split('/').filter { it.isNotEmpty() }
        val crumbs = mutableListOf("/" to "/")
        var acc = ""
        parts.forEach { part ->
            acc = "$acc/$part"
            crumbs += part to acc
        }
        return crumbs
    }
}
