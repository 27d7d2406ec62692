/*
 * Renders a stateless settings page: every value shown comes in as a parameter and every user
 * choice leaves through a callback, so the caller owns the state and must recompose with new
 * values before any change appears. SettingsScreen builds one scrolling column of sections, each
 * opened by SectionHeader. Theme mode is a radio group built from ThemeMode entries, and the two
 * boolean options go through SwitchRow. The root row reacts to taps only while root is not
 * available, and the engine and about rows are static text.
 */
package app.anvil.ui.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.anvil.ui.theme.ThemeMode

/**
 * Settings: theme mode, Material You, AMOLED, and root access.
 * [themeMode]/[dynamicColor]/[amoled] are the current values, [onThemeMode]/[onDynamicColor]/
 * [onAmoled] receive a new choice.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(
    themeMode: ThemeMode,
    onThemeMode: (ThemeMode) -> Unit,
    dynamicColor: Boolean,
    onDynamicColor: (Boolean) -> Unit,
    amoled: Boolean,
    onAmoled: (Boolean) -> Unit,
    rootAvailable: Boolean,
    onRequestRoot: () -> Unit,
) {
    // The Scaffold's inner padding is applied before verticalScroll so the first rows are not
    // drawn under the top bar, and rememberScrollState keeps the scroll position across
    // recompositions.
    Scaffold(topBar = { TopAppBar(title = { Text("Settings") }) }) { inner ->
        Column(Modifier.fillMaxSize().padding(inner).verticalScroll(rememberScrollState())) {
            SectionHeader("Appearance")
            // selectableGroup marks the radio rows as one group for accessibility services.
            Column(Modifier.selectableGroup()) {
                // One row per ThemeMode entry. The row and its radio button both call onThemeMode
                // with the same mode. Since themeMode equals exactly one entry, exactly one button
                // shows as selected.
                ThemeMode.entries.forEach { mode ->
                    ListItem(
                        modifier = Modifier.clickable { onThemeMode(mode) },
                        leadingContent = {
                            RadioButton(selected = themeMode == mode, onClick = { onThemeMode(mode) })
                        },
                        headlineContent = {
                            Text(
                                when (mode) {
                                    // This `when` is used as a value with no else branch, so
                                    // adding a ThemeMode entry will not compile until it gets a
                                    // label here.
                                    ThemeMode.System -> "Follow system"
                                    ThemeMode.Dark -> "Dark"
                                    ThemeMode.Light -> "Light"
                                }
                            )
                        },
                    )
                }
            }
            // The switch stays as it is until the caller passes the new dynamicColor back in,
            // because this screen keeps no copy of the value.
            SwitchRow(
                title = "Material You",
                subtitle = "Colour from your wallpaper (Android 12+)",
                checked = dynamicColor,
                onCheckedChange = onDynamicColor,
            )
            SwitchRow(
                title = "AMOLED black",
                subtitle = "True-black surfaces in dark mode",
                checked = amoled,
                onCheckedChange = onAmoled,
            )

            HorizontalDivider(Modifier.padding(vertical = 8.dp))
            SectionHeader("Root")
            // When rootAvailable is true the modifier is plain, so taps do nothing. Otherwise a
            // tap calls onRequestRoot. The icon, headline and subtitle all switch on the same
            // flag, and the icon has no content description.
            ListItem(
                modifier = if (rootAvailable) Modifier else Modifier.clickable { onRequestRoot() },
                leadingContent = {
                    Icon(
                        if (rootAvailable) Icons.Default.Security else Icons.Default.Lock,
                        null,
                    )
                },
                headlineContent = { Text(if (rootAvailable) "Root connected" else "Request root access") },
                supportingContent = {
                    Text(
                        if (rootAvailable) "Pulling updated APKs and installing with no prompts"
                        else "Tap to grant root — needed to modify system apps",
                    )
                },
            )

            HorizontalDivider(Modifier.padding(vertical = 8.dp))
            // The engine section is fixed text with no callbacks or state.
            SectionHeader("Engine")
            ListItem(
                leadingContent = { Icon(Icons.Default.Warning, null) },
                headlineContent = { Text("Native patching engine pending") },
                supportingContent = {
                    Text("Interim build — will be the JVM/embedded engine, no Termux")
                },
            )

            SectionHeader("About")
            ListItem(
                headlineContent = { Text("Anvil") },
                supportingContent = { Text("Standalone ReVanced patcher for Android") },
            )
            // The trailing spacer leaves 24dp of empty space below the last item when the list is
            // scrolled to its end.
            Spacer(Modifier.height(24.dp))
        }
    }
}

/**
 * Section titles use the theme's primary colour in semibold titleSmall, with extra top padding to
 * separate groups.
 */
@Composable
private fun SectionHeader(title: String) {
    Text(
        title,
        style = MaterialTheme.typography.titleSmall,
        color = MaterialTheme.colorScheme.primary,
        fontWeight = FontWeight.SemiBold,
        modifier = Modifier.padding(start = 16.dp, top = 16.dp, bottom = 4.dp),
    )
}

@Composable
private fun SwitchRow(
    title: String,
    subtitle: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
) {
    // Tapping the row calls onCheckedChange with the negated current value. The Switch reports its
    // own new value, so both paths send the same flip. For example, with checked=false a tap on
    // either sends true.
    ListItem(
        modifier = Modifier.clickable { onCheckedChange(!checked) },
        headlineContent = { Text(title) },
        supportingContent = { Text(subtitle, style = MaterialTheme.typography.bodySmall) },
        trailingContent = { Switch(checked = checked, onCheckedChange = onCheckedChange) },
    )
}
