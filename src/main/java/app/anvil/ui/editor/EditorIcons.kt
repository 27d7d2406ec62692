/*
 * Composable icon lambdas for slots typed `@Composable () -> Unit`; each draws an AnvilIcons image
 * with a spoken content description.
 */
package app.anvil.ui.editor

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import app.anvil.ui.icons.AnvilIcons

/**
 * Top-level values, so each lambda is built once.
 */
internal val backIcon: @Composable () -> Unit = {
    Icon(AnvilIcons.up, contentDescription = "Back")
}

internal val wordWrapIcon: @Composable () -> Unit = {
    Icon(AnvilIcons.sort, contentDescription = "Word wrap")
}

internal val undoIcon: @Composable () -> Unit = {
    Icon(AnvilIcons.up, contentDescription = "Undo")
}

internal val saveIcon: @Composable () -> Unit = {
    Icon(AnvilIcons.check, contentDescription = "Save")
}
