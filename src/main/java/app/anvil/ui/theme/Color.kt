package app.anvil.ui.theme

import androidx.compose.ui.graphics.Color

// Hand-placed fallback palette. Steel primary, graphite secondary, ember
// tertiary.
//
// Naming: these are the theme *slots*, deliberately generic (`SteelPrimary`
// fills the `primary` slot — it is not a claim that the accent is "blue").

val SteelPrimaryLight = Color(0xFF3A5F8A)
/**
 * Each On* color is drawn over the slot of the same name, so a change to one should be checked
 * against its pair.
 */
val SteelOnPrimaryLight = Color(0xFFFFFFFF)
val SteelPrimaryContainerLight = Color(0xFFD3E3FF)
val SteelOnPrimaryContainerLight = Color(0xFF001C38)

/**
 * Dark mode inverts the tones: primary takes the light shade, on-primary the dark one.
 */
val SteelPrimaryDark = Color(0xFFA6C8FF)
val SteelOnPrimaryDark = Color(0xFF00315C)
val SteelPrimaryContainerDark = Color(0xFF1F4771)
/**
 * The dark on-container tone reuses the light container tone (D3E3FF), a pairing the other groups
 * repeat.
 */
val SteelOnPrimaryContainerDark = Color(0xFFD3E3FF)

val GraphiteSecondaryLight = Color(0xFF545F70)
val GraphiteOnSecondaryLight = Color(0xFFFFFFFF)
val GraphiteSecondaryContainerLight = Color(0xFFD8E3F8)
val GraphiteOnSecondaryContainerLight = Color(0xFF111C2B)

val GraphiteSecondaryDark = Color(0xFFBCC7DB)
val GraphiteOnSecondaryDark = Color(0xFF263141)
val GraphiteSecondaryContainerDark = Color(0xFF3C4858)
val GraphiteOnSecondaryContainerDark = Color(0xFFD8E3F8)

val EmberTertiaryLight = Color(0xFF8B4F24)
val EmberOnTertiaryLight = Color(0xFFFFFFFF)
val EmberTertiaryContainerLight = Color(0xFFFFDBC8)
val EmberOnTertiaryContainerLight = Color(0xFF331200)

val EmberTertiaryDark = Color(0xFFFFB68B)
val EmberOnTertiaryDark = Color(0xFF522300)
val EmberTertiaryContainerDark = Color(0xFF6E3907)
val EmberOnTertiaryContainerDark = Color(0xFFFFDBC8)

// Error colors.
val ErrorLight = Color(0xFFBA1A1A)
val OnErrorLight = Color(0xFFFFFFFF)
val ErrorContainerLight = Color(0xFFFFDAD6)
val OnErrorContainerLight = Color(0xFF410002)
val ErrorDark = Color(0xFFFFB4AB)
val OnErrorDark = Color(0xFF690005)
val ErrorContainerDark = Color(0xFF93000A)
val OnErrorContainerDark = Color(0xFFFFDAD6)

// Neutral surfaces.
val SurfaceLight = Color(0xFFFAF9FD)
val OnSurfaceLight = Color(0xFF1A1C1E)
val SurfaceVariantLight = Color(0xFFDFE2EB)
val OnSurfaceVariantLight = Color(0xFF43474E)
val OutlineLight = Color(0xFF73777F)

/**
 * SurfaceVariantDark equals OnSurfaceVariantLight (43474E).
 */
val SurfaceDark = Color(0xFF121316)
val OnSurfaceDark = Color(0xFFE2E2E6)
val SurfaceVariantDark = Color(0xFF43474E)
val OnSurfaceVariantDark = Color(0xFFC3C6CF)
val OutlineDark = Color(0xFF8D9199)

// True black for an AMOLED dark variant.
val AmoledBlack = Color(0xFF000000)
