/*
 * Picks the screen for the chosen navigation section and wires it to the shared file system, the
 * files model and the theme settings the caller holds. Files and Search both end in onOpen; Search
 * first stats a hit's path, so a path that no longer resolves opens nothing. Settings changes
 * theme values only through the callbacks. Root availability is the one piece of state kept here.
 */
package app.anvil.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import app.anvil.core.RootController
import app.anvil.data.FileSystem
import app.anvil.data.Node
import app.anvil.ui.files.FilesScreen
import app.anvil.ui.files.FilesViewModel
import app.anvil.ui.search.SearchScreen
import app.anvil.ui.settings.SettingsScreen
import app.anvil.ui.theme.ThemeMode

/** The content of the chosen [section]; a file it opens goes to [onOpen]. */
@Composable
internal fun SectionContentPane(
    section: Section,
    fs: FileSystem,
    filesModel: FilesViewModel,
    onOpen: (Node) -> Unit,
    themeMode: ThemeMode,
    onTheme: (ThemeMode) -> Unit,
    dynamicColor: Boolean,
    onDynamicColor: (Boolean) -> Unit,
    amoled: Boolean,
    onAmoled: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // Seeded once from RootController.rooted and kept across recompositions without a key, so it
    // changes only when Settings requests root.
    var rooted by remember { mutableStateOf(RootController.rooted) }
    Box(modifier) {
        when (section) {
            // Whether the backend is elevated, and its name, are read from fs on each
            // recomposition.
            Section.Files -> FilesScreen(filesModel, elevated = fs.elevated, backendName = fs.name, onOpenNode = onOpen)
            // A hit opens its file as the panes would: the node is looked up, then dispatched.
            Section.Search -> SearchScreen(startRoot = filesModel.state.value.activePane.path) { path, _ ->
                fs.stat(path)?.let(onOpen)
            }
            Section.Settings -> SettingsScreen(
                themeMode = themeMode, onThemeMode = onTheme,
                dynamicColor = dynamicColor, onDynamicColor = onDynamicColor,
                amoled = amoled, onAmoled = onAmoled,
                rootAvailable = rooted,
                onRequestRoot = { rooted = RootController.connect(context) },
            )
        }
    }
}
