package app.anvil.ui

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import app.anvil.ui.icons.AnvilIcons

// Back navigation icon, kept as a single shared composable instance
internal val backIcon: @Composable () -> Unit = {
    Icon(
        imageVector = AnvilIcons.up,
        contentDescription = "Back",
    )
}
