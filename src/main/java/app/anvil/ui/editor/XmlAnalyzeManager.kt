/*
 * Produces highlighting spans for XML by splitting the text into lines and scanning each with a
 * small state machine. analyze hands the state that scanLine returns for one line (plain, in a
 * comment or in a tag) to the next line, so comments and tag attributes can run across lines. Each
 * span marks the column where a colour starts and holds until the next span on that line.
 */
package app.anvil.ui.editor

import io.github.rosemoe.sora.lang.analysis.SimpleAnalyzeManager
import io.github.rosemoe.sora.lang.styling.MappedSpans
import io.github.rosemoe.sora.lang.styling.Styles
import io.github.rosemoe.sora.lang.styling.TextStyle
import io.github.rosemoe.sora.widget.schemes.EditorColorScheme.ATTRIBUTE_NAME
import io.github.rosemoe.sora.widget.schemes.EditorColorScheme.ATTRIBUTE_VALUE
import io.github.rosemoe.sora.widget.schemes.EditorColorScheme.COMMENT
import io.github.rosemoe.sora.widget.schemes.EditorColorScheme.HTML_TAG
import io.github.rosemoe.sora.widget.schemes.EditorColorScheme.TEXT_NORMAL

/**
 * Lightweight streaming XML highlighter, line-oriented so multi-line comments
 * carry across lines.
 */
internal class XmlAnalyzeManager : SimpleAnalyzeManager<Void>() {

    /**
     * Checks for cancellation after each line and stops early, still building styles from the
     * lines already scanned.
     */
    override fun analyze(text: StringBuilder, delegate: Delegate<Void>): Styles {
        val b = MappedSpans.Builder(1024)
        val len = text.length
        var line = 0
        var lineStart = 0
        var state = PLAIN
        // The <= lets an empty last line after a trailing newline be scanned, so "a\n" (length 2)
        // gives two lines; the break below ends the loop once a line reaches the end of the text.
        while (lineStart <= len) {
            var end = lineStart
            while (end < len && text[end] != '\n') end++
            state = scanLine(b, line, text, lineStart, end, state)
            if (delegate.isCancelled) break
            line++
            if (end >= len) break
            lineStart = end + 1
        }
        // Sets the line count, then gives any line that has no spans a normal style.
        b.determine(line)
        b.addNormalIfNull()
        return Styles(b.build())
    }

    private fun span(b: MappedSpans.Builder, line: Int, col: Int, id: Int, bold: Boolean = false) {
        b.addIfNeeded(line, col, TextStyle.makeStyle(id, 0, bold, false, false))
    }

    // Style ids are editor color scheme ids.
    private fun scanLine(
        b: MappedSpans.Builder, line: Int, t: StringBuilder, from: Int, to: Int, entry: Int,
    ): Int {
        var state = entry
        var i = from
        // Each line opens with a span at column 0, in comment colour if a comment is still open
        // from the previous line.
        if (state == IN_COMMENT) span(b, line, 0, COMMENT)
        else span(b, line, 0, TEXT_NORMAL)

        fun flush(col: Int, id: Int, bold: Boolean = false) {
            span(b, line, col, id, bold)
        }

        while (i < to) {
            // Branch order matters: the comment state is checked first so '<' inside a comment is
            // ignored, and "<!--" is tested before a bare '<'.
            when {
                state == IN_COMMENT -> {
                    if (t.startsWith("-->", i)) {
                        // The normal span starts after "-->", so the closing marker keeps comment
                        // colour.
                        i += 3; flush(i - from, TEXT_NORMAL); state = PLAIN
                    } else i++
                }
                t.startsWith("<!--", i) -> {
                    flush(i - from, COMMENT); i += 4; state = IN_COMMENT
                }
                t[i] == '<' -> {
                    // For <a href="x">, '<' opens a bold tag span at 0, the name "a" ends it at 2,
                    // "href" is an attribute name from 3 to 7, the quoted value runs from 8 to 11,
                    // and '>' is bold tag colour at 11.
                    flush(i - from, HTML_TAG, bold = true)
                    i++
                    if (i < to && t[i] == '/') i++
                    while (i < to && (t[i].isLetterOrDigit() || t[i] == ':' || t[i] == '-' ||
                            t[i] == '_' || t[i] == '?' || t[i] == '!')) i++
                    flush(i - from, TEXT_NORMAL); state = IN_TAG
                }
                t[i] == '>' -> {
                    flush(i - from, HTML_TAG, bold = true)
                    i++
                    flush(i - from, TEXT_NORMAL); state = PLAIN
                }
                state == IN_TAG && (t[i] == '"' || t[i] == '\'') -> {
                    val q = t[i]
                    flush(i - from, ATTRIBUTE_VALUE)
                    i++
                    while (i < to && t[i] != q) i++
                    i++
                    flush(i - from, TEXT_NORMAL)
                }
                state == IN_TAG && (t[i].isLetter() || t[i] == '_') -> {
                    flush(i - from, ATTRIBUTE_NAME)
                    while (i < to && (t[i].isLetterOrDigit() || t[i] == ':' || t[i] == '-' ||
                            t[i] == '_' || t[i] == '.')) i++
                    flush(i - from, TEXT_NORMAL)
                }
                else -> i++
            }
        }
        return state
    }
}
