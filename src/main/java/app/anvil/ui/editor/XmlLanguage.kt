/*
 * Plugs the XML highlighter into the editor, keeping one analyze manager per language and
 * indenting with spaces; the constants below are the scan states carried between lines.
 */
package app.anvil.ui.editor

import io.github.rosemoe.sora.lang.EmptyLanguage
import io.github.rosemoe.sora.lang.Language
import io.github.rosemoe.sora.lang.analysis.AnalyzeManager

/** Minimal XML language support with a lightweight tag/attribute/comment highlighter. */
class XmlLanguage : EmptyLanguage() {
    private val manager = XmlAnalyzeManager()
    override fun getAnalyzeManager(): AnalyzeManager = manager
    override fun getInterruptionLevel(): Int = Language.INTERRUPTION_LEVEL_STRONG
    override fun useTab(): Boolean = false
}

internal const val PLAIN = 0
internal const val IN_COMMENT = 1
internal const val IN_TAG = 2
