package app.anvil.ui.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Two monospace type roles — 12/13 sp with a 16/18 sp line height — for small
 * chrome that must stay monospace.
 */
object Mono {
    /**
     * lineHeight is fixed rather than derived from fontSize: 12 sp text sits in a 16 sp line, 13
     * sp in 18.
     */
    val small = TextStyle(fontFamily = FontFamily.Monospace, fontWeight = FontWeight.Normal, fontSize = 12.sp, lineHeight = 16.sp)
    val medium = TextStyle(fontFamily = FontFamily.Monospace, fontWeight = FontWeight.Normal, fontSize = 13.sp, lineHeight = 18.sp)
}
