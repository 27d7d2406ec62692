package app.anvil.ui

import androidx.compose.ui.graphics.vector.ImageVector
import app.anvil.ui.icons.AnvilIcons

/**
 * Declaration order sets each section's ordinal and its position in entries.
 */
enum class Section(val label: String, val icon: ImageVector) {
    Files("Files", AnvilIcons.Folder),
    Search("Search", AnvilIcons.Search),
    Settings("Settings", AnvilIcons.More),
}
