package app.anvil.ui

import android.widget.Toast
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationRail
import androidx.compose.material3.NavigationRailItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.adaptive.currentWindowAdaptiveInfo
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.window.core.layout.WindowWidthSizeClass
import app.anvil.core.RootController
import app.anvil.data.EngineFileSystem
import app.anvil.data.FileSystem
import app.anvil.data.Node
import app.anvil.ui.editor.EditorScreen
import app.anvil.ui.editor.Syntax
import app.anvil.ui.files.FilesViewModel
import app.anvil.ui.theme.ThemeMode
import app.anvil.ui.workbench.SignSheet
import app.anvil.ui.workbench.WorkbenchScreen
import app.anvil.ui.workbench.WorkbenchViewModel
import java.io.File

/**
 * AnvilRoot — the application's composition root.
 *
 * Holds which [Section] is shown and the detail screen (Viewer / Editor /
 * Workbench) that may overlay it. Theme settings are received as parameters
 * and passed down to the section content. Detail screens are not sections
 * and have no navbar.
 */
@Composable
fun AnvilRoot(
    themeMode: ThemeMode,
    onThemeMode: (ThemeMode) -> Unit,
    dynamicColor: Boolean,
    onDynamicColor: (Boolean) -> Unit,
    amoled: Boolean = false,
    onAmoled: (Boolean) -> Unit = {},
) {
    val context = LocalContext.current
    // RootController.rooted is read only on first composition. A later change is not picked up
    // until the root leaves composition.
    val fs: FileSystem = remember { EngineFileSystem(RootController.rooted) }
    // Created once here and shared with the section content.
    val filesModel: FilesViewModel = viewModel(factory = viewModelFactory { FilesViewModel(fs) })
    // The section survives rotation and process recreation, but the detail below uses plain
    // remember, so an open file closes on those events.
    var section by rememberSaveable { mutableStateOf(Section.Files) }

    // An opened file is shown as a detail level overlaying the section,
    // not as its own section (it has no navbar).
    var detail by remember { mutableStateOf<Detail?>(null) }
    // Each detail branch ends in return, so a detail screen replaces the whole root: no rail, nav
    // bar or section content is composed under it.
    when (val d = detail) {
        is Detail.Edit -> {
            val node = d.node
            val path = node.path
            // The file is read through the backend, and again only when the path changes, not on
            // every recomposition. If the read fails, the error line becomes the editor text, read-only.
            val source = remember(path) { runCatching { fs.read(path).decodeToString() } }
            EditorScreen(
                title = node.name, initialText = source.getOrElse { "// cannot read: ${it.message}" },
                syntax = Syntax.forName(node.name), readOnly = source.isFailure,
                onBack = { detail = null },
                onSave = { text ->
                    // The editor closes only once the write succeeds; a failure keeps the edits open.
                    runCatching { fs.write(path, text.toByteArray()) }
                        .onSuccess { detail = null }
                        .onFailure { Toast.makeText(context, "Save failed: ${it.message}", Toast.LENGTH_LONG).show() }
                },
            )
            return
        }
        is Detail.View -> {
            ViewerScreen(node = d.node, fs = fs, onClose = { detail = null })
            return
        }
        is Detail.Workbench -> {
            // The sign sheet renders over the workbench screen.
            var showSignSheet by remember { mutableStateOf(false) }

            val apkNode = d.node
            // With no keys, the directory is made and resolved once while this branch stays
            // composed. Every APK shares the same "work" directory.
            val workDir = remember {
                // Work directory under the app's private cache.
                File(context.cacheDir, "work").apply { mkdirs() }.absolutePath
            }
            // Keying by the APK path gives each APK its own model. Without the key, a second APK
            // would get the first one's model, because the factory runs only when the model is
            // first created.
            val wbModel = viewModel<WorkbenchViewModel>(
                key = apkNode.path,
                factory = viewModelFactory { WorkbenchViewModel(
                    apkPath = apkNode.path, apkName = apkNode.name, workDir = workDir,
                ) },
            )
            WorkbenchScreen(
                vm = wbModel,
                onBack = { detail = null },
                onOpenSmali = { _, _ -> },
                onSign = { showSignSheet = true },
            )
            if (showSignSheet) {
                // currentApk() is read each time the sheet recomposes, so the sheet shows the
                // model's APK as of that moment.
                SignSheet(
                    apkPath = wbModel.currentApk(),
                    apkName = apkNode.name,
                    onDismiss = { showSignSheet = false },
                )
            }
            return
        }
        // With no detail open, the section UI below is shown.
        null -> Unit
    }

    // Both MEDIUM and EXPANDED widths count as wide and get the rail.
    val wide = currentWindowAdaptiveInfo().windowSizeClass.windowWidthSizeClass !=
        WindowWidthSizeClass.COMPACT

    // One navigation control: the nav bar (compact) or the rail (wider).
    val body: @Composable (Modifier) -> Unit = { m ->
        // "Open" dispatches by file type:
        //  - an APK -> the workbench,
        //  - a text/config file -> the editor,
        //  - everything else -> the viewer.
        val openWorking: (Node) -> Unit = { n ->
            detail = if (n.isApk) Detail.Workbench(n) else if (openInEditor(n)) Detail.Edit(n) else Detail.View(n)
        }
        SectionContentPane(
            section = section,
            fs = fs,
            filesModel = filesModel,
            onOpen = openWorking,
            themeMode = themeMode, onTheme = onThemeMode,
            dynamicColor = dynamicColor, onDynamicColor = onDynamicColor,
            amoled = amoled, onAmoled = onAmoled,
            modifier = m,
        )
    }

    if (wide) {
        Row(Modifier.fillMaxSize()) {
            NavigationRail {
                Section.entries.forEach { s ->
                    NavigationRailItem(
                        selected = section == s, onClick = { section = s },
                        icon = { SectionIcon(s) }, label = { SectionLabel(s) },
                    )
                }
            }
            // The content takes all the width the rail leaves.
            body(Modifier.weight(1f))
        }
    } else {
        // The content gets the inner padding so it is not drawn under the bottom bar.
        Scaffold(bottomBar = {
            NavigationBar {
                Section.entries.forEach { s ->
                    NavigationBarItem(
                        selected = section == s, onClick = { section = s },
                        icon = { SectionIcon(s) }, label = { SectionLabel(s) },
                    )
                }
            }
        }) { inner -> body(Modifier.padding(inner)) }
    }
}

@Composable
private fun PlaceholderSection(title: String, detail: String) {
    Scaffold(topBar = { TopAppBar(title = { Text(title) }) }) { inner ->
        Box(Modifier.fillMaxSize().padding(inner), contentAlignment = Alignment.Center) {
            Text(detail, color = MaterialTheme.colorScheme.outline, style = MaterialTheme.typography.bodyMedium)
        }
    }
}

/** A file a section or a detail screen can act on. */
internal sealed interface Detail {
    data class View(val node: Node) : Detail
    data class Edit(val node: Node) : Detail
    /** An APK opened in the Workbench. */
    data class Workbench(val node: Node) : Detail
}

/** True when this file should be opened in the editor (otherwise: the viewer). */
private fun openInEditor(node: Node): Boolean {
    // This check comes before the extension test, so an archive or APK never opens in the editor,
    // even with a listed extension.
    if (node.isArchive || node.isApk) return false
    return node.extension in setOf(
        "smali", "xml", "txt", "json", "properties", "gradle", "kt", "java",
        "md", "yml", "yaml", "cfg", "conf", "ini", "sh", "c", "h", "cpp",
    )
}

/** A minimal ViewModel factory for ViewModels with constructor dependencies.
 *  Each call site passes an explicit lambda that builds the ViewModel.
 */
private inline fun <T : ViewModel> viewModelFactory(crossinline create: () -> T): ViewModelProvider.Factory =
    object : ViewModelProvider.Factory {
        // The factory ignores modelClass. Each call site's type argument must match what its
        // lambda builds, or the cast fails at the point of use.
        @Suppress("UNCHECKED_CAST")
        override fun <M : ViewModel> create(modelClass: Class<M>): M = create() as M
    }
