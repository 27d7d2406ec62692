/*
 * Supplies a composable back-navigation icon that draws the shared up arrow with an accessibility
 * label.
 */
package app.anvil.ui.hex

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import app.anvil.ui.icons.AnvilIcons

internal val backIcon: @Composable (() -> Unit) = {
    Icon(imageVector = AnvilIcons.up, contentDescription = "Back")
}
