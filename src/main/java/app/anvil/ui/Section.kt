/*
 * Lists the navigation sections, each pairing a label with an icon, with a composable to render
 * either part.
 */
package app.anvil.ui

import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import app.anvil.ui.icons.AnvilIcons

enum class Section(val label: String, val icon: ImageVector) {
    Files("Files", AnvilIcons.folder),
    Search("Search", AnvilIcons.search),
    Settings("Settings", AnvilIcons.more),
}

/**
 * A null content description makes screen readers skip this icon, so it carries no spoken name of
 * its own.
 */
@Composable
internal fun SectionIcon(section: Section) = Icon(section.icon, contentDescription = null)

@Composable
internal fun SectionLabel(section: Section) = Text(section.label)
