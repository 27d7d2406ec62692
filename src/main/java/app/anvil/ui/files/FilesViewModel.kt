/*
 * Keeps the state of two directory panes and runs listing, copy, move, delete, folder creation and
 * rename on Dispatchers.IO, publishing every result through one StateFlow. Pane-level changes go
 * through updatePane, which replaces only the indexed pane inside an atomic state update. navigate
 * cancels the pane's previous load before starting a new one, so an older listing cannot overwrite
 * a newer one. Bulk operations set busy, do their work on IO, write a summary into status, clear
 * the source selection and then relist both panes.
 */
package app.anvil.ui.files

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.anvil.data.FileSystem
import app.anvil.data.Node
import app.anvil.data.SortBy
import app.anvil.data.SortOrder
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Double-pane file manager.
 *
 * Two independent panes, each with its own path + selection + sort order.
 * Active pane is the source of Move / Copy / Delete operations targeting
 * the other pane's path. All filesystem work runs off-main on Dispatchers.IO.
 */
class FilesViewModel(private val fs: FileSystem) : ViewModel() {

    private val _state = MutableStateFlow(FilesUiState())
    val state: StateFlow<FilesUiState> = _state.asStateFlow()

    /**
     * One load job slot per pane index, 0 and 1, replaced on each navigate.
     */
    private val loadJobs = arrayOfNulls<Job>(2)

    init {
        // Both panes start in the first existing directory of these candidates.
        val candidates = listOf("/sdcard", "/storage/emulated/0", "/data/local/tmp", "/")
        // Falls back to "/" when none of the candidates is a directory.
        val start = candidates.firstOrNull { File(it).isDirectory } ?: "/"
        navigate(0, start)
        navigate(1, start)
    }

    /** Swap which pane is "active". */
    fun setActive(pane: Int) = _state.update { it.copy(active = pane) }

    fun navigate(pane: Int, path: String) {
        // Cancelling first means an earlier, slower listing cannot apply its result after this
        // one, because withContext throws on return into a cancelled coroutine.
        loadJobs[pane]?.cancel()
        updatePane(pane) {
            // The selection is cleared because selected paths belong to the previous directory.
            it.copy(path = path, loading = true, error = null, selection = emptySet())
        }
        loadJobs[pane] = viewModelScope.launch {
            // runCatching turns a listing exception into a Result, so the pane shows an error
            // message instead of the exception escaping the coroutine.
            val result = withContext(Dispatchers.IO) { runCatching { fs.list(path) } }
            updatePane(pane) { pane ->
                result.fold(
                    onSuccess = { pane.copy(nodes = it, loading = false, error = null) },
                    onFailure = {
                        pane.copy(loading = false, nodes = emptyList(),
                            error = it.message ?: "cannot read directory")
                    }
                )
            }
        }
    }

    fun refresh(pane: Int) = navigate(pane, _state.value.panes[pane].path)

    fun up(pane: Int) {
        // parent is null at "/", so up does nothing at the root.
        val parent = File(_state.value.panes[pane].path).parent ?: return
        navigate(pane, parent)
    }

    fun toggleSelect(pane: Int, node: Node) = updatePane(pane) { ps ->
        val next = ps.selection.toMutableSet()
        // remove returns false when the path was not selected, so the same call selects or
        // deselects.
        if (!next.remove(node.path)) next.add(node.path)
        ps.copy(selection = next)
    }

    /**
     * Acts as a toggle by comparing sizes only: with 3 of 3 visible selected the selection
     * empties, and with 2 of 3 selected all 3 become selected.
     */
    fun selectAll(pane: Int) = updatePane(pane) { ps ->
        ps.copy(selection = if (ps.selection.size == ps.visible.size) emptySet() else ps.visible.map { it.path }.toSet())
    }

    fun clearSelection(pane: Int) = updatePane(pane) { it.copy(selection = emptySet()) }

    /**
     * Choosing the current sort key flips its direction, while a different key starts ascending.
     */
    fun setOrder(pane: Int, by: SortBy) = updatePane(pane) { ps ->
        val next = if (ps.order.by == by) ps.order.copy(descending = !ps.order.descending)
                   else SortOrder(by = by, descending = false)
        ps.copy(order = next)
    }

    fun toggleHidden(pane: Int) = updatePane(pane) { it.copy(showHidden = !it.showHidden) }

    /** Copy or move the active pane's selection into the other pane's directory. */
    fun transferSelection(move: Boolean) {
        // The state is read once, so the source selection and the destination stay fixed even if
        // panes change while the job runs.
        val src = _state.value
        val dstDir = src.otherPane.path
        val srcPane = src.activePane
        if (srcPane.selection.isEmpty()) return
        _state.update { it.copy(busy = true, status = null) }
        viewModelScope.launch {
            val summary = withContext(Dispatchers.IO) {
                var ok = 0; var fail = 0
                for (path in srcPane.selection) {
                    val leaf = File(path).name
                    val target = "$dstDir/$leaf"
                    // Move tries rename first; if that fails, it copies and then deletes
                    // recursively. Short-circuiting means the source is deleted only after a
                    // successful copy.
                    val done = if (move) fs.rename(path, target) || (fs.copy(path, target) && fs.delete(path, true))
                               else fs.copy(path, target)
                    if (done) ok++ else fail++
                }
                buildString {
                    append(if (move) "moved " else "copied ")
                    append(ok)
                    // For example, ok=1 and fail=0 gives "moved 1 item", and ok=3 and fail=1 gives
                    // "moved 3, 1 failed".
                    if (fail == 0) { append(" item").append(if (ok == 1) "" else "s") }
                    else { append(", "); append(fail); append(" failed") }
                }
            }
            _state.update { it.copy(busy = false, status = summary) }
            // src.active is the pane that was active when the transfer started, which may not be
            // the active pane now.
            clearSelection(src.active)
            // Refresh both panes so both reflect the change.
            refresh(0)
            refresh(1)
        }
    }

    /** Delete current selection from the active pane. */
    fun deleteSelection() {
        // The active index is captured before launching, so the selection cleared afterwards
        // belongs to the pane the deletion came from.
        val active = _state.value.active
        val srcPane = _state.value.activePane
        val targets = srcPane.selection
        if (targets.isEmpty()) return
        _state.update { it.copy(busy = true, status = null) }
        viewModelScope.launch {
            val summary = withContext(Dispatchers.IO) {
                var ok = 0; var fail = 0
                for (p in targets) if (fs.delete(p, true)) ok++ else fail++
                buildString {
                    append("deleted ").append(ok)
                    if (fail == 0) { append(" item"); if (ok != 1) append("s") }
                    else { append(", ").append(fail).append(" failed") }
                }
            }
            _state.update { it.copy(busy = false, status = summary) }
            clearSelection(active)
            refresh(0)
            refresh(1)
        }
    }

    fun createFolder(pane: Int, name: String) {
        if (name.isBlank()) return
        viewModelScope.launch {
            // The pane path is read when the coroutine runs, and the name is trimmed both here and
            // in the status message.
            val path = "${_state.value.panes[pane].path}/${name.trim()}"
            val ok = withContext(Dispatchers.IO) { fs.mkdirs(path) }
            _state.update { it.copy(status = if (ok) "created ${name.trim()}" else "could not create folder") }
            refresh(pane)
        }
    }

    fun rename(pane: Int, node: Node, newName: String) {
        // The comparison uses the untrimmed name, so a name that only adds surrounding spaces
        // still proceeds.
        if (newName.isBlank() || newName == node.name) return
        viewModelScope.launch {
            val parent = File(node.path).parent
            val target = "$parent/${newName.trim()}"
            val ok = withContext(Dispatchers.IO) { fs.rename(node.path, target) }
            _state.update { it.copy(status = if (ok) "renamed" else "rename failed") }
            refresh(pane)
        }
    }

    fun clearStatus() = _state.update { it.copy(status = null) }

    /**
     * mapIndexed leaves the other pane untouched, and an index outside the list changes nothing.
     */
    private fun updatePane(index: Int, f: (PaneState) -> PaneState) {
        _state.update { s ->
            val next = s.panes.mapIndexed { i, ps -> if (i == index) f(ps) else ps }
            s.copy(panes = next)
        }
    }
}
