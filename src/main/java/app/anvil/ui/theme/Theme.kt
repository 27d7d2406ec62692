/*
 * Builds the Material 3 colour scheme and the editor's code palette from three settings. Dark or
 * light is resolved first. The base scheme then comes from the wallpaper or from the fixed
 * schemes, and black surfaces are laid over it. The code palette follows the same dark and black
 * decisions, so the editor and the rest of the UI agree. Both are provided to content together.
 */
package app.anvil.ui.theme

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.platform.LocalContext

/** Which of light and dark the app is drawn in; System follows the device. */
enum class ThemeMode { System, Dark, Light }

/** The code palette the editor draws with, matching the theme's light or dark. */
val LocalCodePalette = staticCompositionLocalOf { CodePalette.Dark }

/**
 * The fixed light scheme, used when dynamic colour is off or unavailable; background and surface
 * share one colour.
 */
private val LightColors = lightColorScheme(
    primary = SteelPrimaryLight, onPrimary = SteelOnPrimaryLight,
    primaryContainer = SteelPrimaryContainerLight, onPrimaryContainer = SteelOnPrimaryContainerLight,
    secondary = GraphiteSecondaryLight, onSecondary = GraphiteOnSecondaryLight,
    secondaryContainer = GraphiteSecondaryContainerLight, onSecondaryContainer = GraphiteOnSecondaryContainerLight,
    tertiary = EmberTertiaryLight, onTertiary = EmberOnTertiaryLight,
    tertiaryContainer = EmberTertiaryContainerLight, onTertiaryContainer = EmberOnTertiaryContainerLight,
    error = ErrorLight, onError = OnErrorLight, errorContainer = ErrorContainerLight, onErrorContainer = OnErrorContainerLight,
    background = SurfaceLight, onBackground = OnSurfaceLight, surface = SurfaceLight, onSurface = OnSurfaceLight,
    surfaceVariant = SurfaceVariantLight, onSurfaceVariant = OnSurfaceVariantLight, outline = OutlineLight,
)

/**
 * The fixed dark scheme, with the same pairing of background and surface as the light one.
 */
private val DarkColors = darkColorScheme(
    primary = SteelPrimaryDark, onPrimary = SteelOnPrimaryDark,
    primaryContainer = SteelPrimaryContainerDark, onPrimaryContainer = SteelOnPrimaryContainerDark,
    secondary = GraphiteSecondaryDark, onSecondary = GraphiteOnSecondaryDark,
    secondaryContainer = GraphiteSecondaryContainerDark, onSecondaryContainer = GraphiteOnSecondaryContainerDark,
    tertiary = EmberTertiaryDark, onTertiary = EmberOnTertiaryDark,
    tertiaryContainer = EmberTertiaryContainerDark, onTertiaryContainer = EmberOnTertiaryContainerDark,
    error = ErrorDark, onError = OnErrorDark, errorContainer = ErrorContainerDark, onErrorContainer = OnErrorContainerDark,
    background = SurfaceDark, onBackground = OnSurfaceDark, surface = SurfaceDark, onSurface = OnSurfaceDark,
    surfaceVariant = SurfaceVariantDark, onSurfaceVariant = OnSurfaceVariantDark, outline = OutlineDark,
)

/**
 * The app's Material 3 theme. [dynamicColor] takes the wallpaper colours where Android 12+ has
 * them; [amoled] turns the dark surfaces true black.
 */
@Composable
fun AnvilTheme(themeMode: ThemeMode, dynamicColor: Boolean, amoled: Boolean, content: @Composable () -> Unit) {
    // Only System depends on the device; Dark and Light ignore it.
    val dark = when (themeMode) {
        ThemeMode.System -> isSystemInDarkTheme()
        ThemeMode.Dark -> true
        ThemeMode.Light -> false
    }
    val context = LocalContext.current
    val base = when {
        // Dynamic schemes need Android 12 (S); on older devices the flag is ignored and the fixed
        // schemes are used.
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ->
            if (dark) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        dark -> DarkColors
        else -> LightColors
    }
    // AMOLED applies only when dark, so in light mode the flag has no effect.
    val black = dark && amoled
    // Only background, surface and the three lowest surface containers turn black;
    // surfaceContainerHigh and surfaceContainerHighest keep the base scheme's values.
    val colors = if (black) base.copy(
        background = AmoledBlack, surface = AmoledBlack, surfaceContainerLowest = AmoledBlack,
        surfaceContainerLow = AmoledBlack, surfaceContainer = AmoledBlack,
    ) else base
    // Dynamic colour never reaches the code palette; only the dark and black decisions choose it.
    val palette = when {
        black -> CodePalette.Dark.copy(background = AmoledBlack)
        dark -> CodePalette.Dark
        else -> CodePalette.Light
    }
    // The palette is provided around MaterialTheme, so everything in content can read it through
    // LocalCodePalette.
    CompositionLocalProvider(LocalCodePalette provides palette) {
        MaterialTheme(colorScheme = colors, content = content)
    }
}
