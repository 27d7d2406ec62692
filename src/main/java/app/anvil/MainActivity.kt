/*
 * Hosts the single Compose screen, holding theme mode, dynamic colour and AMOLED choices as
 * saveable state that AnvilTheme reads and AnvilRoot changes.
 */
package app.anvil

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import app.anvil.ui.AnvilRoot
import app.anvil.ui.theme.AnvilTheme
import app.anvil.ui.theme.ThemeMode

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before setContent so the window draws behind the system bars from the first
        // frame.
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)

        setContent {
            // These survive rotation and process recreation via saved instance state, but a fresh
            // launch starts at System, dynamic on, AMOLED off.
            var themeMode by rememberSaveable { mutableStateOf(ThemeMode.System) }
            var dynamicColors by rememberSaveable { mutableStateOf(true) }
            var amoled by rememberSaveable { mutableStateOf(false) }

            AnvilTheme(themeMode, dynamicColors, amoled) {
                Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
                    // AnvilRoot only reports changes through these lambdas; each write recomposes
                    // AnvilTheme with the new value.
                    AnvilRoot(
                        themeMode = themeMode,
                        onThemeMode = { themeMode = it },
                        dynamicColor = dynamicColors,
                        onDynamicColor = { dynamicColors = it },
                        amoled = amoled,
                        onAmoled = { amoled = it },
                    )
                }
            }
        }
    }
}
