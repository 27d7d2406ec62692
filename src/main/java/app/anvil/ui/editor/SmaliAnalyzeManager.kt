/*
 * Colors smali source for the sora editor by rescanning the whole text on each analysis and
 * recording style spans. analyze splits the buffer at '\n' and passes each line's bounds to
 * scanLine. scanLine walks the characters, opens a colored span where a token starts and a
 * TEXT_NORMAL span just after it. A span lasts until the next one on its line, so every token
 * branch closes itself. Word lookups use the fixed sets in the companion object.
 */
package app.anvil.ui.editor

import io.github.rosemoe.sora.lang.analysis.SimpleAnalyzeManager
import io.github.rosemoe.sora.lang.styling.MappedSpans
import io.github.rosemoe.sora.lang.styling.Styles
import io.github.rosemoe.sora.lang.styling.TextStyle
import io.github.rosemoe.sora.widget.schemes.EditorColorScheme.ANNOTATION
import io.github.rosemoe.sora.widget.schemes.EditorColorScheme.ATTRIBUTE_VALUE
import io.github.rosemoe.sora.widget.schemes.EditorColorScheme.COMMENT
import io.github.rosemoe.sora.widget.schemes.EditorColorScheme.FUNCTION_NAME
import io.github.rosemoe.sora.widget.schemes.EditorColorScheme.HTML_TAG
import io.github.rosemoe.sora.widget.schemes.EditorColorScheme.IDENTIFIER_VAR
import io.github.rosemoe.sora.widget.schemes.EditorColorScheme.KEYWORD
import io.github.rosemoe.sora.widget.schemes.EditorColorScheme.LITERAL
import io.github.rosemoe.sora.widget.schemes.EditorColorScheme.TEXT_NORMAL

/**
 * The Void type argument means no extra data travels with an analysis.
 */
internal class SmaliAnalyzeManager : SimpleAnalyzeManager<Void>() {

    override fun analyze(
        text: StringBuilder,
        delegate: Delegate<Void>,
    ): Styles {
        val builder = MappedSpans.Builder(1024)
        var line = 0
        var lineStart = 0
        val length = text.length
        while (lineStart <= length) {
            var lineEnd = lineStart
            while (lineEnd < length && text[lineEnd] != '\n') lineEnd++
            scanLine(builder, line, text, lineStart, lineEnd)
            // Cancellation exits before line++, so the line just scanned is left out of the count
            // passed to determine.
            if (delegate.isCancelled) break
            line++
            if (lineEnd >= length) break
            lineStart = lineEnd + 1
        }
        builder.determine(line)
        builder.addNormalIfNull()
        return Styles(builder.build())
    }

    // colorId is a numeric color id of the editor's color scheme.
    private fun MappedSpans.Builder.span(
        line: Int,
        column: Int,
        colorId: Int,
        bold: Boolean = false,
    ) {
        // A span holds until the next span on the same line. That is why every colored token below
        // is closed by a span back to TEXT_NORMAL.
        addIfNeeded(line, column, TextStyle.makeStyle(colorId, 0, bold, false, false))
    }

    /**
     * Indexes into s are absolute, from start up to end (exclusive), while span columns are
     * relative to start, hence every `i - start`.
     */
    private fun scanLine(
        b: MappedSpans.Builder,
        line: Int,
        s: StringBuilder,
        start: Int,
        end: Int,
    ) {
        // Each line opens in TEXT_NORMAL, so no color carries over from the previous line.
        b.span(line, 0, TEXT_NORMAL)
        var i = start
        while (i < end && s[i].isWhitespace()) i++
        // First non-blank character of the line, where a directive may begin.
        val first = i

        // Reads scanLine's current i; '-', '/' and '$' count as word characters, so
        // move-result-object, goto/16 or declared-synchronized come out as one word.
        fun wordEnd(): Int {
            var e = i
            while (e < end && (s[e].isLetterOrDigit() || s[e] == '_' || s[e] == '-' || s[e] == '$' || s[e] == '/')) e++
            return e
        }

        while (i < end) {
            val c = s[i]
            val col = i - start
            when {
                // A comment runs to the end of the line, so it needs no closing span and the scan
                // stops.
                c == '#' -> {
                    b.span(line, col, COMMENT)
                    return
                }
                c == '"' -> {
                    b.span(line, col, ATTRIBUTE_VALUE)
                    i++
                    while (i < end && s[i] != '"') {
                        // A backslash skips the next character, so in "a\"b" the escaped quote
                        // does not end the string.
                        if (s[i] == '\\') i++
                        i++
                    }
                    i++
                    b.span(line, i - start, TEXT_NORMAL)
                }
                // Only a '.' at the first non-blank character is a directive, such as .method or
                // .end; its name stops at the first character that is not a letter, digit or '-'.
                c == '.' && i == first -> {
                    // A directive at the start of the line, drawn bold.
                    b.span(line, col, ANNOTATION, bold = true)
                    i++
                    while (i < end && (s[i].isLetterOrDigit() || s[i] == '-')) i++
                    b.span(line, i - start, TEXT_NORMAL)
                }
                // A ':' starts a label such as :cond_0, colored through the following letters,
                // digits, '_' and '-'.
                c == ':' -> {
                    b.span(line, col, FUNCTION_NAME)
                    i++
                    while (i < end && (s[i].isLetterOrDigit() || s[i] == '_' || s[i] == '-')) i++
                    b.span(line, i - start, TEXT_NORMAL)
                }
                (c == 'L' || c == '[') && isTypeStart(s, i, end) -> {
                    // Covers array prefixes and a class name through its ';':
                    // "[Ljava/lang/String;" is one span, and so is "[I".
                    b.span(line, col, HTML_TAG)
                    while (i < end && s[i] == '[') i++
                    if (i < end && s[i] == 'L') {
                        while (i < end && s[i] != ';') i++
                    }
                    // Steps past the ';' of a class type or past the primitive char after '['.
                    i++
                    b.span(line, i - start, TEXT_NORMAL)
                }
                // A '-' starts a number only when a digit follows, so "-0x10" is a literal but a
                // lone '-' is not; letters continue the span, keeping hex digits and suffixes in
                // it.
                c.isDigit() || (c == '-' && i + 1 < end && s[i + 1].isDigit()) -> {
                    b.span(line, col, LITERAL)
                    i++
                    while (i < end && (s[i].isLetterOrDigit() || s[i] == '.' || s[i] == 'x' || s[i] == '-')) i++
                    b.span(line, i - start, TEXT_NORMAL)
                }
                // An 'L' with a matching ';' was claimed by the type branch above, so only words
                // without one reach here.
                c.isLetter() || c == '_' || c == '$' -> {
                    val e = wordEnd()
                    val word = s.substring(i, e)
                    val color = when {
                        isRegister(word) -> IDENTIFIER_VAR
                        // Only opcodes and modifiers use KEYWORD, which is what the bold flag
                        // below keys on.
                        word in OPCODES || word in MODIFIERS -> KEYWORD
                        else -> TEXT_NORMAL
                    }
                    // Plain words add no spans, because the line is already in TEXT_NORMAL.
                    if (color != TEXT_NORMAL) {
                        b.span(
                            line,
                            col,
                            color,
                            bold = color == KEYWORD,
                        )
                        b.span(line, e - start, TEXT_NORMAL)
                    }
                    // Skips the whole word even when it stays plain, so letters inside it are
                    // never rescanned as tokens.
                    i = e
                }
                else -> i++
            }
        }
    }

    /**
     * A register is 'v' or 'p' followed by one or more digits: "v0" and "p12" match, while "v",
     * "pi" and "v1a" do not.
     */
    private fun isRegister(w: String): Boolean {
        if (w.length < 2 || (w[0] != 'v' && w[0] != 'p')) return false
        for (j in 1 until w.length) if (!w[j].isDigit()) return false
        return true
    }

    /**
     * True when [from] starts a type descriptor: a primitive char (only after '['), or an 'L' whose
     * matching ';' arrives before any whitespace.
     */
    private fun isTypeStart(s: StringBuilder, from: Int, end: Int): Boolean {
        var i = from
        while (i < end && s[i] == '[') i++
        if (i >= end) return false
        // A non-'L' char is a type only after at least one '[': "[I" passes, but the 'V' in "()V"
        // does not, since i still equals from.
        if (s[i] != 'L') return i > from && s[i] in PRIMITIVES
        i++
        while (i < end && s[i] != ';' && !s[i].isWhitespace()) i++
        return i < end && s[i] == ';'
    }

    companion object {
        /**
         * Single-character primitive type codes, checked only after a '['.
         */
        private val PRIMITIVES = charArrayOf('V', 'Z', 'B', 'S', 'C', 'I', 'J', 'F', 'D')

        /**
         * Words here are colored KEYWORD and bold; hyphenated entries match because wordEnd keeps
         * '-' inside a word.
         */
        private val MODIFIERS = setOf(
            "public", "private", "protected", "static", "final", "synchronized", "bridge",
            "varargs", "native", "abstract", "strictfp", "synthetic", "enum", "annotation",
            "constructor", "declared-synchronized", "interface", "volatile", "transient",
        )

        /**
         * Built once; the loops below expand opcode families into every listed combination.
         */
        private val OPCODES = buildSet {
            add("nop"); add("goto"); add("goto/16"); add("goto/32")
            add("throw")
            for (m in listOf("move", "move/from16", "move/16", "move-wide", "move-wide/from16",
                "move-wide/16", "move-object", "move-object/from16", "move-object/16",
                "move-result", "move-result-wide", "move-result-object", "move-exception"))
                add(m)
            for (m in listOf("return-void", "return", "return-wide", "return-object")) add(m)
            for (m in listOf("const/4", "const/16", "const", "const/high16", "const-wide/16",
                "const-wide/32", "const-wide", "const-wide/high16", "const-string",
                "const-string/jumbo", "const-class", "const-method-handle", "const-method-type")) add(m)
            for (m in listOf("monitor-enter", "monitor-exit", "check-cast", "instance-of",
                "array-length", "new-instance", "new-array", "filled-new-array",
                "filled-new-array/range", "fill-array-data")) add(m)
            for (m in listOf("packed-switch", "sparse-switch", "cmpl-float", "cmpg-float",
                "cmpl-double", "cmpg-double", "cmp-long")) add(m)
            for (m in listOf("if-eq", "if-ne", "if-lt", "if-ge", "if-gt", "if-le",
                "if-eqz", "if-nez", "if-ltz", "if-gez", "if-gtz", "if-lez")) add(m)
            // The empty suffix yields the base forms, so this adds aget, aget-wide and so on
            // through sput-short.
            for (t in listOf("", "-wide", "-object", "-boolean", "-byte", "-char", "-short")) {
                add("aget$t"); add("aput$t"); add("iget$t"); add("iput$t"); add("sget$t"); add("sput$t")
            }
            for (k in listOf("virtual", "super", "direct", "static", "interface", "polymorphic", "custom")) {
                // Each invoke kind gets a plain and a /range form, e.g. invoke-virtual and
                // invoke-virtual/range.
                add("invoke-$k"); add("invoke-$k/range")
            }
            for (m in listOf("neg-int", "not-int", "neg-long", "not-long", "neg-float", "neg-double",
                "int-to-long", "int-to-float", "int-to-double", "long-to-int", "long-to-float",
                "long-to-double", "float-to-int", "float-to-long", "float-to-double",
                "double-to-int", "double-to-long", "double-to-float", "int-to-byte",
                "int-to-char", "int-to-short")) add(m)
            for (op in listOf("add", "sub", "mul", "div", "rem", "and", "or", "xor", "shl", "shr", "ushr")) {
                // Each op pairs with each type in a plain and a /2addr form, e.g. add-int and
                // add-int/2addr.
                for (t in listOf("int", "long", "float", "double")) { add("$op-$t"); add("$op-$t/2addr") }
                add("$op-int/lit16"); add("$op-int/lit8")
            }
            add("rsub-int"); add("rsub-int/lit8")
        }
    }
}
