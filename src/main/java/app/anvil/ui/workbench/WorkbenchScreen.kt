/*
 * Builds the APK workbench screen, which shows one tab at a time from the view model's state and
 * can swap the whole surface for a full-screen smali or manifest editor. State flows one way: the
 * view model exposes state and actions, and tab clicks, dex selection, rebuilds and manifest
 * patches go back to it. Editor visibility lives only in local remembered state, and the early
 * returns keep the Scaffold from being drawn while an editor is open. Rebuild and patch results
 * come back through callbacks and are shown as snackbars.
 */
package app.anvil.ui.workbench

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import app.anvil.core.ApkEntry
import app.anvil.core.DexClass
import app.anvil.core.SignatureReport
import app.anvil.data.humanSize
import app.anvil.ui.editor.EditorScreen
import app.anvil.ui.editor.Syntax
import app.anvil.ui.theme.Mono

import kotlinx.coroutines.launch

/**
 * Shows the smali editor first, then the manifest editor, then the tabbed workbench, and only one
 * of them is composed at a time.
 */
@Composable
fun WorkbenchScreen(
    vm: WorkbenchViewModel,
    onBack: () -> Unit,
    onOpenSmali: (apkPath: String, descriptor: String) -> Unit,
    onSign: () -> Unit,
) {
    val state by vm.state.collectAsState()
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }

    // Smali / manifest editor state.
    var smaliText by remember { mutableStateOf<Pair<Pair<String, String>, String>?>(null) } // (apk,desc) → content
    // Setting this starts disassembly. Both editor exits reset it to null, so picking the same
    // class again changes the effect key and disassembles it again.
    var openingClass by remember { mutableStateOf<Pair<String, String>?>(null) }
    // Holds the manifest text handed to the editor, or null while the editor is closed.
    var editingManifest by remember { mutableStateOf<String?>(null) }

    // Disassemble the class once one is picked.
    LaunchedEffect(openingClass) {
        // The effect is keyed on openingClass, so a null selection ends it without doing anything.
        val (apk, desc) = openingClass ?: return@LaunchedEffect
        // A failed disassembly still opens the editor, with the descriptor and error message
        // written as '#' comment lines in place of code.
        val text = try { vm.disassemble(apk, desc) } catch (t: Throwable) { "# $desc\n# ${t.message}" }
        // Keeps the apk and descriptor with the text so that onSave rebuilds the same class that
        // was opened.
        smaliText = (apk to desc) to text
    }

    // Full-screen smali editor (replaces the workbench surface while open).
    smaliText?.let { (key, content) ->
        val (apk, desc) = key
        // Takes the simple class name from the descriptor, so "Lcom/x/Foo;" becomes "Foo" and the
        // title is "Foo.smali".
        val cls = desc.substringAfterLast('/').trimEnd(';')
        // Saving closes the editor before the rebuild runs, and the callback reports the result
        // through the screen's coroutine scope.
        EditorScreen(
            title = "$cls.smali",
            initialText = content,
            syntax = Syntax.Smali,
            onBack = { smaliText = null; openingClass = null },
            onSave = { edited ->
                smaliText = null; openingClass = null
                vm.rebuildClass(apk, desc, edited) { ok ->
                    scope.launch { snackbar.showRebuildResult(ok) }
                }
            },
        )
        // Returning here skips both the manifest editor and the Scaffold, so the smali editor wins
        // if both editors are set.
        return
    }

    // Full-screen manifest editor (replaces the workbench surface while open).
    editingManifest?.let { xml ->
        EditorScreen(
            title = "AndroidManifest.xml",
            initialText = xml,
            syntax = Syntax.Xml,
            onBack = { editingManifest = null },
            onSave = { edited ->
                editingManifest = null
                vm.patchManifest(edited) { ok ->
                    scope.launch { snackbar.showPatchResult(ok) }
                }
            },
        )
        // Returning here keeps the tabbed surface hidden while the manifest is being edited.
        return
    }

    Scaffold(
        topBar = {
            Column {
                TopAppBar(
                    title = { TopBarTitle(vm, state) },
                    navigationIcon = { TopBarNavigation(onBack) },
                    actions = { TopBarActions(onSign) },
                )
                // The selected index is the enum ordinal, so the tabs drawn from
                // WorkbenchTab.entries line up with it only because they use the same enum order.
                ScrollableTabRow(
                    selectedTabIndex = state.tab.ordinal,
                    edgePadding = 8.dp,
                ) {
                    WorkbenchTab.entries.forEach { tab ->
                        Tab(
                            selected = state.tab == tab,
                            onClick = { vm.select(tab) },
                            text = { Text(tab.name) },
                        )
                    }
                }
            }
        },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { inner ->
        Box(Modifier.fillMaxSize().padding(inner)) {
            // The when branch is chosen from whatever data the state holds for the current tab.
            val data = state.current()
            when (data) {
                is TabData.Idle, is TabData.Loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    // Idle and Loading look the same, a centred spinner.
                    CircularProgressIndicator()
                }
                is TabData.Failed -> CenterNote(data.message)
                is TabData.Files -> FilesTab(data.entries)
                is TabData.Dex -> DexTab(
                    data = data,
                    onSelectDex = vm::selectDex,
                    onSelectClass = { c -> openingClass = data.selected to c.descriptor },
                )
                is TabData.Text -> if (state.tab == WorkbenchTab.Manifest) {
                    // Only the Manifest tab gets an Edit button over its text, and other Text tabs
                    // are read-only.
                    Box(Modifier.fillMaxSize()) {
                        TextTab(data.content)
                        // The button opens the editor with the text currently shown.
                        ExtendedFloatingActionButton(
                            text = { Text("Edit") },
                            icon = { Icon(Icons.Outlined.Edit, null) },
                            onClick = { editingManifest = data.content },
                            modifier = Modifier.align(Alignment.BottomEnd).padding(16.dp),
                        )
                    }
                } else {
                    TextTab(data.content)
                }
                is TabData.Signature -> SignatureTab(data.report)
            }
        }
    }
}

// ── DEX tab ────────────────────────────────────────────────────────────────

@Composable
private fun DexTab(
    data: TabData.Dex,
    onSelectDex: (String) -> Unit,
    onSelectClass: (DexClass) -> Unit,
) {
    // The filter text is local state, so it resets whenever DexTab leaves composition.
    var query by remember { mutableStateOf("") }
    // The filtered list is recomputed only when the class list or the query changes, and a blank
    // or whitespace-only query shows every class.
    val filtered = remember(data.classes, query) {
        if (query.isBlank()) data.classes
        else data.classes.filter {
            // Matching is a case-insensitive substring test on javaName, so "util" matches
            // "java.util.List".
            it.javaName.contains(query, ignoreCase = true)
        }
    }
    Column {
        // The per-dex selector only appears when the APK has more than one dex file.
        if (data.dexNames.size > 1) {
            // If the selected name is not in the list, indexOf gives -1, and this clamps it to the
            // first tab.
            val sel = data.dexNames.indexOf(data.selected).coerceAtLeast(0)
            ScrollableTabRow(
                selectedTabIndex = sel,
                edgePadding = 8.dp,
                containerColor = MaterialTheme.colorScheme.surfaceContainerLow,
            ) {
                data.dexNames.forEach { name ->
                    Tab(
                        selected = name == data.selected,
                        onClick = { onSelectDex(name) },
                        text = { Text(name, style = MaterialTheme.typography.labelSmall, maxLines = 1) },
                    )
                }
            }
        }
        OutlinedTextField(
            value = query,
            onValueChange = { query = it },
            placeholder = { Text("Filter classes", style = MaterialTheme.typography.labelSmall) },
            leadingIcon = { Icon(Icons.Outlined.Search, null, modifier = Modifier.size(18.dp)) },
            singleLine = true,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 6.dp),
        )
        // Shows the total class count next to the filtered count, for example "812 classes" and "5
        // shown".
        SummaryStrip("${data.classes.size} classes", "${filtered.size} shown")
        LazyColumn(Modifier.fillMaxSize()) {
            // Descriptors are the item keys, so they must be unique within one dex list.
            items(filtered, key = { it.descriptor }) { cls ->
                DexClassRow(cls, onSelectClass)
            }
        }
    }
}

// ── Text tab ───────────────────────────────────────────────────────────────

@Composable private fun TextTab(text: String) {
    // The whole text is a single lazy item.
    val scroll = rememberScrollState()
    // The scroll state is remembered here and passed down to TextContent with the text.
    LazyColumn(Modifier.fillMaxSize()) { item { TextContent(text, scroll) } }
}

// ── Files tab ──────────────────────────────────────────────────────────────

@Composable
private fun FilesTab(entries: List<ApkEntry>) {
    // Both totals are computed once per entries list, not on every recomposition.
    val stored = remember(entries) { entries.count { it.stored } }
    val totalUncomp = remember(entries) { entries.sumOf { it.uncompSize } }
    Column {
        SummaryStrip("${entries.size} entries", "$stored stored", "${humanSize(totalUncomp)} uncompressed")
        LazyColumn(Modifier.fillMaxSize()) {
            // Entry names are the item keys, so each name must appear only once in the list.
            items(entries, key = { it.name }) {
                FileEntryRow(it)
            }
        }
    }
}

// ── Signature tab ──────────────────────────────────────────────────────────

@Composable
private fun SignatureTab(report: SignatureReport) {
    // The list shows the header first, then one item per certificate, then the issues block.
    LazyColumn(Modifier.fillMaxSize().padding(12.dp)) {
        item { SignatureHeader(report) }
        items(report.certs) { cert -> CertificateItem(cert) }
        // The issues block is added only when the report has at least one warning or error.
        if (report.warnings.isNotEmpty() || report.errors.isNotEmpty()) {
            item { SignatureIssues(report) }
        }
    }
}

// ── Shared building blocks ─────────────────────────────────────────────────

@Composable
private fun SummaryStrip(vararg stats: String) {
    // Shows each stat as a label in a tinted bar across the full width, with 12dp between labels.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surfaceContainerLow)
            .padding(horizontal = 12.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        stats.forEach {
            Text(
                it,
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/**
 * Shows a centred message in muted outline colour, used here for a failed tab load.
 */
@Composable
private fun CenterNote(text: String) {
    Box(Modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.Center) {
        Text(
            text, style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.outline,
        )
    }
}

@Composable
internal fun CertRow(label: String, value: String) {
    // Lays out a fixed 72dp label column, with the value in monospace filling the rest of the row.
    Row(Modifier.fillMaxWidth().padding(vertical = 3.dp), verticalAlignment = Alignment.Top) {
        Text(
            label,
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.primary,
            modifier = Modifier.width(72.dp),
        )
        // The weight lets long values wrap inside the remaining width rather than push the label
        // aside.
        Text(value, style = Mono.small, modifier = Modifier.weight(1f))
    }
}
