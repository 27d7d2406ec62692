package app.anvil.ui.editor

import io.github.rosemoe.sora.lang.EmptyLanguage
import io.github.rosemoe.sora.lang.Language
import io.github.rosemoe.sora.lang.analysis.AnalyzeManager
import io.github.rosemoe.sora.text.ContentReference

/**
 * sora-editor language support for smali: syntax highlighting via [SmaliAnalyzeManager]
 * plus a small indent heuristic.
 */
class SmaliLanguage : EmptyLanguage() {
    private val manager = SmaliAnalyzeManager()

    override fun getInterruptionLevel(): Int = Language.INTERRUPTION_LEVEL_STRONG

    /**
     * Indents with spaces, matching the 4-column step below.
     */
    override fun useTab(): Boolean = false

    override fun getAnalyzeManager(): AnalyzeManager = manager

    // Indent one step into method bodies and annotations.
    override fun getIndentAdvance(content: ContentReference, line: Int, column: Int): Int {
        // Trimming lets indented directives still match. A closing ".end" line returns 0 and does
        // not pull the indent back.
        val code = content.getLine(line).toString().trim()
        return if (code.startsWith(".method") || code.startsWith(".annotation")) 4 else 0
    }
}
