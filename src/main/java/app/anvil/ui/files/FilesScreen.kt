/*
 * Renders a two-pane file browser from the state that FilesViewModel exposes. FilesScreen collects
 * that state and picks the top bar: the browser bar normally, or a selection bar while the active
 * pane has a selection. At 600dp or wider both panes sit side by side; below that only the active
 * pane is shown. Taps, long presses, breadcrumb clicks, bar buttons and dialog confirmations all
 * go back to the view model with a pane index, and most call setActive first so the touched pane
 * becomes the target. Status text goes out as a snackbar and is cleared afterwards, while the
 * new-folder and rename dialogs are local composable state.
 */
package app.anvil.ui.files

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.anvil.data.Node
import app.anvil.data.SortBy
import app.anvil.data.humanSize
import app.anvil.ui.icons.AnvilIcons
import app.anvil.ui.icons.iconForFile
import app.anvil.ui.theme.Mono
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * One formatter shared by every row. Locale.US keeps the digits and layout the same on every
 * device, and it uses the JVM default time zone.
 */
private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)

/** The file browser: top bar, panes, and the selection/transfer bars. */
@Composable
fun FilesScreen(
    vm: FilesViewModel,
    elevated: Boolean,
    backendName: String,
    onOpenNode: (Node) -> Unit,
) {
    // collectAsState recomposes on each new emission. state.active is the active pane index, 0 or
    // 1, and all the lambdas below read it when they fire, not when they are built.
    val state by vm.state.collectAsState()
    // It is remembered so the same host, and any snackbar it is showing, survives recomposition.
    val snackbar = remember { SnackbarHostState() }
    // These two values control the dialogs at the bottom of this function. renameTarget being null
    // means no rename dialog is shown.
    var showCreateDialog by remember { mutableStateOf(false) }
    var renameTarget by remember { mutableStateOf<Node?>(null) }

    // Show status messages as a snackbar, then clear them.
    LaunchedEffect(state.status) {
        // The effect is keyed on status, so a new message cancels the running coroutine and starts
        // another. showSnackbar suspends until the bar goes away, so clearStatus runs only after
        // the message has been seen. Clearing sets status to null, which starts the effect again
        // but does nothing.
        val pending = state.status
        if (pending != null) {
            snackbar.showSnackbar(pending)
            vm.clearStatus()
        }
    }

    Scaffold(
        topBar = {
            if (state.activePane.inSelectionMode) {
                // Selection mode belongs to the active pane. Close and Select all act only on the
                // pane whose index is state.active.
                SelectionBar(
                    count = state.activePane.selectionCount,
                    onClose = { vm.clearSelection(state.active) },
                    onSelectAll = { vm.selectAll(state.active) },
                )
            } else {
                // Hidden-file toggle, sort and refresh apply only to the active pane. New folder
                // just opens the local dialog, and the folder is created on confirm.
                BrowserBar(
                    elevated = elevated,
                    backendName = backendName,
                    showHidden = state.activePane.showHidden,
                    onToggleHidden = { vm.toggleHidden(state.active) },
                    onSort = { vm.setOrder(state.active, it) },
                    onRefresh = { vm.refresh(state.active) },
                    onNewFolder = { showCreateDialog = true },
                )
            }
        },
        bottomBar = {
            AnimatedVisibility(visible = state.activePane.inSelectionMode) {
                // This bar slides in only while the active pane is selecting. Rename is offered
                // only when exactly one item is selected, and singleOrNull yields null otherwise,
                // so no dialog opens.
                TransferBar(
                    destination = state.otherPane.path,
                    single = state.activePane.selectionCount == 1,
                    onCopy = { vm.transferSelection(move = false) },
                    onMove = { vm.transferSelection(move = true) },
                    onDelete = { vm.deleteSelection() },
                    onRename = {
                        renameTarget = state.activePane.selected.values.singleOrNull()
                    },
                )
            }
        },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // The linear bar sits above the panes and does not block them, so the lists stay
            // usable while busy is true.
            if (state.busy) LinearProgressIndicator(Modifier.fillMaxWidth())
            BoxWithConstraints(Modifier.fillMaxSize()) {
                // The width is the space left after the Scaffold padding. For example, 411dp shows
                // one full-width pane, and 800dp shows two panes of 400dp each, minus the divider.
                val wide = maxWidth >= 600.dp
                if (wide) {
                    Row(Modifier.fillMaxSize()) {
                        // Each pane gets its fixed index. onActivate only fires from the
                        // background of an inactive pane, because Pane disables the click when the
                        // pane is active.
                        Pane(state.panes[0], 0, state.active == 0, { vm.setActive(0) }, vm, onOpenNode, Modifier.weight(1f))
                        VerticalDivider()
                        Pane(state.panes[1], 1, state.active == 1, { vm.setActive(1) }, vm, onOpenNode, Modifier.weight(1f))
                    }
                } else {
                    // In narrow mode the one shown pane is always active, so its onActivate is a
                    // no-op. Because this one call site shows whichever pane is active, its list
                    // state and scroll are reused when the active pane changes.
                    val p = state.activePane
                    Pane(p, state.active, true, {}, vm, onOpenNode, Modifier.fillMaxSize())
                }
            }
        }
    }

    // Each time the dialog opens, TextPromptDialog enters composition fresh, so its remembered
    // text starts empty again. The folder goes into whichever pane is active at the moment Create
    // is pressed.
    if (showCreateDialog) {
        TextPromptDialog(
            title = "New folder",
            initialText = "",
            confirmLabel = "Create",
            onDismiss = { showCreateDialog = false },
            onConfirm = {
                vm.createFolder(state.active, it)
                showCreateDialog = false
            },
        )
    }
    // The node is captured when the dialog opens. Setting renameTarget to null removes the dialog
    // from composition, so the next rename starts again from that node's name.
    renameTarget?.let { node ->
        TextPromptDialog(
            title = "Rename",
            initialText = node.name,
            confirmLabel = "Rename",
            onDismiss = { renameTarget = null },
            onConfirm = {
                vm.rename(state.active, node, it)
                renameTarget = null
            },
        )
    }
}

/** One pane: breadcrumbs, then the file list. */
@Composable
private fun Pane(
    state: PaneState,
    paneIndex: Int,
    isActive: Boolean,
    onActivate: () -> Unit,
    vm: FilesViewModel,
    onOpenNode: (Node) -> Unit,
    modifier: Modifier = Modifier,
) {
    // This state lives as long as this Pane call site. Keying the effect on path scrolls back to
    // the top whenever the directory changes, including when the narrow layout swaps to the other
    // pane.
    val listState = rememberLazyListState()
    // Reset scroll on directory change.
    LaunchedEffect(state.path) { listState.scrollToItem(0) }

    // The click is enabled only on an inactive pane, so tapping its empty area activates it. Rows
    // and breadcrumbs take their own taps and call setActive themselves.
    Column(
        modifier
            .background(
                if (isActive) MaterialTheme.colorScheme.surface
                else MaterialTheme.colorScheme.surfaceContainerLow
            )
            .clickable(enabled = !isActive, onClick = onActivate),
    ) {
        // A 2dp strip across the top of the pane marks the active one and stays transparent on the
        // other.
        Box(
            Modifier
                .fillMaxWidth()
                .height(2.dp)
                .background(if (isActive) MaterialTheme.colorScheme.primary else Color.Transparent)
        )
        // Each callback calls setActive before navigate or up. That way the top-bar actions that
        // follow target the pane the user just touched.
        Breadcrumbs(
            crumbs = state.breadcrumbs(),
            onSegmentClick = { path ->
                vm.setActive(paneIndex)
                vm.navigate(paneIndex, path)
            },
            onUp = {
                vm.setActive(paneIndex)
                vm.up(paneIndex)
            },
            isActive = isActive,
        )
        HorizontalDivider()

        // Loading takes priority over error, and error over an empty list. A pane that is loading
        // never shows a stale error.
        when {
            state.loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
            // error is known to be non-null in this branch, so it is passed straight to EmptyState
            // as the message.
            state.error != null -> EmptyState(
                icon = AnvilIcons.close,
                title = "Cannot open",
                message = state.error,
            )
            // The hint appears only while hidden items are filtered. An empty directory with
            // hidden files shown gets the title alone.
            state.visible.isEmpty() -> EmptyState(
                icon = AnvilIcons.folder,
                title = "Empty",
                message = if (!state.showHidden) "Hidden items are filtered" else null,
            )
            else -> LazyColumn(state = listState, modifier = Modifier.fillMaxSize()) {
                // Keying rows by path keeps each row's identity across re-sorts and refreshes.
                // LazyColumn needs these keys to be unique, so paths must not repeat within one
                // listing.
                items(state.visible, key = { it.path }) { node ->
                    FileRow(
                        node = node,
                        selected = state.selected.containsKey(node.path),
                        selectionMode = state.inSelectionMode,
                        onClick = {
                            vm.setActive(paneIndex)
                            if (state.inSelectionMode) {
                                // While selecting, a tap toggles the item instead of opening it,
                                // both for folders and for files.
                                vm.toggleSelect(paneIndex, node)
                            } else if (node.isDir) {
                                // Folders are entered inside this pane, and its path change then
                                // triggers the scroll reset above.
                                vm.navigate(paneIndex, node.path)
                            } else {
                                // Files are handed to the caller, and this screen does nothing
                                // more with them.
                                onOpenNode(node)
                            }
                        },
                        onLongClick = {
                            vm.setActive(paneIndex)
                            vm.toggleSelect(paneIndex, node)
                        },
                    )
                }
            }
        }
    }
}

/** A single file row: icon or checkbox, name, modified time and size. */
@Composable
private fun FileRow(
    node: Node,
    selected: Boolean,
    selectionMode: Boolean,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
) {
    // Selected rows get the secondary-container fill. Other rows are transparent, so the pane's
    // active or inactive background shows through.
    val bg = if (selected) MaterialTheme.colorScheme.secondaryContainer else Color.Transparent
    // combinedClickable gives the row both a tap and a long press. The long press in Pane always
    // toggles selection, which is how selection mode starts.
    Row(
        Modifier
            .fillMaxWidth()
            .height(52.dp)
            .background(bg)
            .combinedClickable(onClick = onClick, onLongClick = onLongClick)
            .padding(horizontal = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (selectionMode) {
            // The checkbox sends its change through onClick. In selection mode that toggles the
            // item, so tapping the box and tapping the row behave the same.
            Checkbox(checked = selected, onCheckedChange = { onClick() }, modifier = Modifier.size(24.dp))
        } else {
            // The tint is chosen in order: folders take primary, then isApk takes tertiary, and
            // everything else takes onSurfaceVariant.
            Icon(
                iconForFile(node.name, node.isDir),
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = if (node.isDir) MaterialTheme.colorScheme.primary
                       else if (node.isApk) MaterialTheme.colorScheme.tertiary
                       else MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.Center) {
            Text(
                node.name,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurface,
                fontWeight = if (node.isDir) FontWeight.Medium else FontWeight.Normal,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // An mtime of zero or less is treated as unknown and shown as an empty line, which
            // keeps the row's layout. Date takes milliseconds since the epoch, so mtime is read in
            // milliseconds.
            val meta = if (node.mtime > 0) dateFormat.format(Date(node.mtime)) else ""
            Text(
                meta,
                style = Mono.small.copy(fontSize = 10.sp, lineHeight = 12.sp),
                color = MaterialTheme.colorScheme.outline,
                maxLines = 1,
            )
        }
        // Folders show no size column, and only files get the humanSize text on the right.
        if (!node.isDir) {
            Spacer(Modifier.width(8.dp))
            Text(
                humanSize(node.size),
                style = Mono.small.copy(fontSize = 11.sp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
            )
        }
    }
    // The divider sits outside the Row, so it draws under each row as part of the same lazy item.
    HorizontalDivider(thickness = 0.5.dp, color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.25f))
}

/**
 * Each crumb is a pair of label and path. Only the path is passed to onSegmentClick, and a "/"
 * separator goes before every crumb except the first.
 */
@Composable
private fun Breadcrumbs(
    crumbs: List<Pair<String, String>>,
    onSegmentClick: (String) -> Unit,
    onUp: () -> Unit,
    isActive: Boolean,
) {
    Row(
        Modifier.fillMaxWidth().height(40.dp).padding(horizontal = 2.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The Up button is always enabled. What happens at the top of the tree is left to vm.up.
        IconButton(onClick = onUp, modifier = Modifier.size(36.dp)) {
            Icon(AnvilIcons.up, contentDescription = "Up", modifier = Modifier.size(18.dp))
        }
        // Long paths scroll sideways instead of being cut off. The weight keeps the Up button
        // fixed on the left.
        Row(
            Modifier.weight(1f).horizontalScroll(rememberScrollState()),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            crumbs.forEachIndexed { i, (label, path) ->
                if (i > 0) Text("/", color = MaterialTheme.colorScheme.outline)
                // The last crumb is the current directory. It is always medium weight, and it
                // turns primary only in the active pane.
                val last = i == crumbs.lastIndex
                Text(
                    label,
                    style = MaterialTheme.typography.labelLarge,
                    color = if (last && isActive) MaterialTheme.colorScheme.primary
                            else MaterialTheme.colorScheme.onSurfaceVariant,
                    fontWeight = if (last) FontWeight.Medium else FontWeight.Normal,
                    modifier = Modifier
                        .clip(RoundedCornerShape(6.dp))
                        .clickable { onSegmentClick(path) }
                        .padding(horizontal = 6.dp, vertical = 6.dp),
                    maxLines = 1,
                )
            }
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun BrowserBar(
    elevated: Boolean,
    backendName: String,
    showHidden: Boolean,
    onToggleHidden: () -> Unit,
    onSort: (SortBy) -> Unit,
    onRefresh: () -> Unit,
    onNewFolder: () -> Unit,
) {
    // This flag only controls whether the sort dropdown is open. The sort order itself lives in
    // the view model.
    var sortMenu by remember { mutableStateOf(false) }
    TopAppBar(
        title = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    AnvilIcons.anvil,
                    contentDescription = null,
                    modifier = Modifier.size(22.dp),
                )
                Spacer(Modifier.width(8.dp))
                Text("Anvil")
                Spacer(Modifier.width(8.dp))
                // The chip is disabled and its onClick does nothing, so it works as a read-only
                // badge. That is why its colours are set through the disabled label and icon
                // slots, which use tertiary when elevated.
                AssistChip(
                    onClick = {},
                    enabled = false,
                    label = { Text(backendName) },
                    leadingIcon = {
                        Icon(
                            if (elevated) AnvilIcons.root else AnvilIcons.noElevation,
                            contentDescription = null,
                            modifier = Modifier.size(14.dp),
                        )
                    },
                    colors = AssistChipDefaults.assistChipColors(
                        disabledLabelColor = if (elevated) MaterialTheme.colorScheme.tertiary
                        else MaterialTheme.colorScheme.onSurfaceVariant,
                        disabledLeadingIconContentColor = if (elevated) MaterialTheme.colorScheme.tertiary
                        else MaterialTheme.colorScheme.onSurfaceVariant,
                    ),
                )
            }
        },
        actions = {
            IconButton(onClick = onNewFolder) { Icon(AnvilIcons.plus, "New folder") }
            IconButton(onClick = onToggleHidden) {
                // The icon shows the current state: eye when hidden files are shown, eye-off when
                // they are filtered.
                Icon(
                    if (showHidden) AnvilIcons.eye else AnvilIcons.hidden,
                    "Toggle hidden files",
                )
            }
            IconButton(onClick = onRefresh) { Icon(AnvilIcons.refresh, "Refresh") }
            Box {
                IconButton(onClick = { sortMenu = true }) { Icon(AnvilIcons.sort, "Sort") }
                // Each item sends its SortBy value and then closes the menu. Dismissing by tapping
                // outside closes it without sorting.
                DropdownMenu(expanded = sortMenu, onDismissRequest = { sortMenu = false }) {
                    DropdownMenuItem(text = { Text("Name") }, onClick = { onSort(SortBy.Name); sortMenu = false })
                    DropdownMenuItem(text = { Text("Size") }, onClick = { onSort(SortBy.Size); sortMenu = false })
                    DropdownMenuItem(text = { Text("Modified") }, onClick = { onSort(SortBy.Modified); sortMenu = false })
                }
            }
        },
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun SelectionBar(count: Int, onClose: () -> Unit, onSelectAll: () -> Unit) {
    // Close calls clearSelection. Once the selection is empty, the screen goes back to the browser
    // bar and the transfer bar hides.
    TopAppBar(
        title = { Text("$count selected") },
        navigationIcon = { IconButton(onClick = onClose) { Icon(AnvilIcons.close, "Cancel") } },
        actions = {
            IconButton(onClick = onSelectAll) { Icon(AnvilIcons.selectAll, "Select all") }
        },
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = MaterialTheme.colorScheme.secondaryContainer,
            titleContentColor = MaterialTheme.colorScheme.onSecondaryContainer,
        ),
    )
}

@Composable
private fun TransferBar(
    destination: String,
    single: Boolean,
    onCopy: () -> Unit,
    onMove: () -> Unit,
    onDelete: () -> Unit,
    onRename: () -> Unit,
) {
    // Copy and Move take the arrow-marked destination label shown above the buttons. Each button
    // calls its callback directly, with no confirmation step in this composable.
    Surface(tonalElevation = 3.dp) {
        Column(Modifier.padding(horizontal = 12.dp, vertical = 8.dp)) {
            Text(
                "to  $destination",
                style = Mono.small,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Spacer(Modifier.height(6.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // Copy and Move each take weight 1, so they split the width left after the Rename
                // and Delete buttons.
                FilledTonalButton(onClick = onCopy, modifier = Modifier.weight(1f)) {
                    Icon(AnvilIcons.copy, null, Modifier.size(16.dp))
                    Spacer(Modifier.width(6.dp)); Text("Copy")
                }
                FilledTonalButton(onClick = onMove, modifier = Modifier.weight(1f)) {
                    Icon(AnvilIcons.move, null, Modifier.size(16.dp))
                    Spacer(Modifier.width(6.dp)); Text("Move")
                }
                // Rename is shown only for a single selection. This matches the singleOrNull
                // lookup in FilesScreen.
                if (single) {
                    OutlinedButton(onClick = onRename) { Text("Rename") }
                }
                // The delete button shows only an icon, in the error colour, and has no content
                // description.
                OutlinedButton(
                    onClick = onDelete,
                    colors = ButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.colorScheme.error),
                ) { Icon(AnvilIcons.trash, null, Modifier.size(16.dp)) }
            }
        }
    }
}

@Composable
private fun EmptyState(icon: ImageVector, title: String, message: String?) {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Icon(icon, null, Modifier.size(40.dp), tint = MaterialTheme.colorScheme.outlineVariant)
            Spacer(Modifier.height(10.dp))
            Text(title, style = MaterialTheme.typography.titleSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            // A null message leaves out both the text and its spacer, so a title-only state stays
            // centred.
            if (message != null) {
                Spacer(Modifier.height(4.dp))
                Text(message, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.outline)
            }
        }
    }
}

@Composable
private fun TextPromptDialog(
    title: String,
    initialText: String,
    confirmLabel: String,
    onDismiss: () -> Unit,
    onConfirm: (String) -> Unit,
) {
    // The text is seeded from initialText only when the dialog first enters composition. Callers
    // reopen it by taking it out of composition and putting it back in.
    var text by remember { mutableStateOf(initialText) }
    // Confirm passes the raw text, which may be empty or have spaces around it. Any checking is
    // left to the view model. Tapping outside or pressing Cancel calls onDismiss.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = { onConfirm(text) }) { Text(confirmLabel) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
        title = { Text(title) },
        text = {
            OutlinedTextField(
                value = text,
                onValueChange = { text = it },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
        },
    )
}
