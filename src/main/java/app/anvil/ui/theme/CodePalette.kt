/*
 * Groups twelve colors into one value for syntax tokens and editor chrome, with one fixed instance
 * for a dark theme and one for a light theme. Callers choose an instance by theme and read its
 * fields. Because it is a data class, equal palettes compare equal. Copy() can also build a
 * variant without changing the shared instances.
 */
package app.anvil.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Per-theme syntax + editor colors: what regex-token highlighting and the
 * editor gutter need.
 */
data class CodePalette(
    val keyword: Color,
    val directive: Color,
    val register: Color,
    val literal: Color,
    val string: Color,
    val comment: Color,
    val type: Color,
    val label: Color,
    val text: Color,
    val background: Color,
    val currentLine: Color,
    val lineNumber: Color,
) {
    /**
     * Both instances are created once and shared by every caller. In each palette, text and
     * background are typed as literals that match OnSurface and Surface in Color.kt. For example,
     * Dark.background is 0xFF121316, the same as SurfaceDark. Changing one file therefore leaves
     * the other unchanged.
     */
    companion object {
        /** Dark code palette. */
        val Dark =
            CodePalette(
                keyword = Color(0xFF82AAFF),
                directive = Color(0xFFC792EA),
                register = Color(0xFFF78C6C),
                literal = Color(0xFFF9A825),
                string = Color(0xFFC3E88D),
                comment = Color(0xFF6B7A8F),
                type = Color(0xFF89DDFF),
                label = Color(0xFFFFCB6B),
                text = Color(0xFFE2E2E6),
                background = Color(0xFF121316),
                currentLine = Color(0xFF1E2027),
                lineNumber = Color(0xFF5A6070),
            )

        /** Light code palette. */
        val Light =
            CodePalette(
                keyword = Color(0xFF1A56A8),
                directive = Color(0xFF7B3FA0),
                register = Color(0xFFB4501A),
                literal = Color(0xFF8A6A00),
                string = Color(0xFF2E7D32),
                comment = Color(0xFF7A8794),
                type = Color(0xFF00688B),
                label = Color(0xFF9A6700),
                text = Color(0xFF1A1C1E),
                background = Color(0xFFFAF9FD),
                currentLine = Color(0xFFEDEFF5),
                lineNumber = Color(0xFF9AA0AC),
            )
    }
}
