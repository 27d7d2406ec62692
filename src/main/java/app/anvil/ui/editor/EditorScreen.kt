/*
 * Shows a code editor screen with a top bar over a sora-editor CodeEditor view hosted through
 * AndroidView. The view is created once in the factory, where language, colors, font and text are
 * set, and its reference is kept in Compose state so that the toolbar buttons can drive word wrap,
 * undo and save. A content-change subscription sets a modified flag, which the subtitle shows and
 * a save clears. Palette changes reach the live view through the update callback, which rebuilds
 * the color scheme.
 */
package app.anvil.ui.editor

import android.graphics.Typeface
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.automirrored.rounded.Undo
import androidx.compose.material.icons.automirrored.rounded.WrapText
import androidx.compose.material.icons.rounded.Save
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.viewinterop.AndroidView
import app.anvil.ui.theme.CodePalette
import app.anvil.ui.theme.LocalCodePalette
import app.anvil.ui.theme.Mono
import io.github.rosemoe.sora.event.ContentChangeEvent
import io.github.rosemoe.sora.lang.EmptyLanguage
import io.github.rosemoe.sora.widget.CodeEditor
import io.github.rosemoe.sora.widget.schemes.EditorColorScheme
import io.github.rosemoe.sora.widget.schemes.EditorColorScheme.ANNOTATION
import io.github.rosemoe.sora.widget.schemes.EditorColorScheme.ATTRIBUTE_NAME
import io.github.rosemoe.sora.widget.schemes.EditorColorScheme.ATTRIBUTE_VALUE
import io.github.rosemoe.sora.widget.schemes.EditorColorScheme.COMMENT
import io.github.rosemoe.sora.widget.schemes.EditorColorScheme.CURRENT_LINE
import io.github.rosemoe.sora.widget.schemes.EditorColorScheme.FUNCTION_NAME
import io.github.rosemoe.sora.widget.schemes.EditorColorScheme.HTML_TAG
import io.github.rosemoe.sora.widget.schemes.EditorColorScheme.IDENTIFIER_NAME
import io.github.rosemoe.sora.widget.schemes.EditorColorScheme.IDENTIFIER_VAR
import io.github.rosemoe.sora.widget.schemes.EditorColorScheme.KEYWORD
import io.github.rosemoe.sora.widget.schemes.EditorColorScheme.LINE_NUMBER
import io.github.rosemoe.sora.widget.schemes.EditorColorScheme.LINE_NUMBER_BACKGROUND
import io.github.rosemoe.sora.widget.schemes.EditorColorScheme.LINE_NUMBER_CURRENT
import io.github.rosemoe.sora.widget.schemes.EditorColorScheme.LITERAL
import io.github.rosemoe.sora.widget.schemes.EditorColorScheme.OPERATOR
import io.github.rosemoe.sora.widget.schemes.EditorColorScheme.TEXT_NORMAL
import io.github.rosemoe.sora.widget.schemes.EditorColorScheme.WHOLE_BACKGROUND

/**
 * Code editor + viewer, backed by sora-editor. The language follows [syntax]
 * (by default derived from the title); colors follow the current code palette.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EditorScreen(
    title: String,
    initialText: String,
    syntax: Syntax = Syntax.forName(title),
    readOnly: Boolean = false,
    onBack: () -> Unit,
    onSave: (String) -> Unit,
) {
    // Read from the composition local, so a palette change recomposes this screen, and the
    // AndroidView update block then re-applies the scheme.
    val palette = LocalCodePalette.current
    // Null until the AndroidView factory runs, so the toolbar actions use safe calls and do
    // nothing before the view exists.
    var editorRef by remember { mutableStateOf<CodeEditor?>(null) }
    // Set to true by the editor's ContentChangeEvent listener, and set back to false only after a
    // save passes the current text to onSave.
    var dirty by remember { mutableStateOf(false) }
    // Holds the toggle state on the Compose side; each tap flips it and pushes the new value to
    // the editor, which this screen never reads back.
    var wordwrap by remember { mutableStateOf(false) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        Text(
                            title,
                            maxLines = 1, overflow = TextOverflow.Ellipsis,
                            style = MaterialTheme.typography.titleMedium,
                        )
                        Text(
                            buildString {
                                // The subtitle joins the syntax name, lowercased, with optional
                                // flags; for example, a read-only screen with edits gives "xml  ·
                                // read-only  ·  modified" when the name is "Xml".
                                append(syntax.name.lowercase())
                                if (readOnly) append("  ·  read-only")
                                if (dirty) append("  ·  modified")
                            },
                            style = Mono.small,
                            color = if (dirty) MaterialTheme.colorScheme.tertiary
                                    else MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Rounded.ArrowBack, "Back")
                    }
                },
                actions = {
                    IconButton(onClick = {
                        wordwrap = !wordwrap
                        editorRef?.setWordwrap(wordwrap)
                    }) {
                        Icon(Icons.AutoMirrored.Rounded.WrapText, "Word wrap")
                    }
                    IconButton(onClick = { editorRef?.undo() }) {
                        // Undo stays available in read-only mode; this button only calls the
                        // editor's own undo.
                        Icon(Icons.AutoMirrored.Rounded.Undo, "Undo")
                    }
                    if (!readOnly) IconButton(onClick = {
                        editorRef?.text?.toString()?.let { onSave(it); dirty = false }
                    }) { Icon(Icons.Rounded.Save, "Save") }
                },
            )
        },
    ) { inner ->
        AndroidView(
            modifier = Modifier.fillMaxSize().padding(inner),
            factory = { ctx ->
                CodeEditor(ctx).apply {
                    // The when covers every Syntax case here, so each value picks exactly one
                    // language.
                    setEditorLanguage(
                        when (syntax) {
                            Syntax.Smali -> SmaliLanguage()
                            Syntax.Xml -> XmlLanguage()
                            Syntax.Plain -> EmptyLanguage()
                        },
                    )
                    // The palette is captured when the view is created; later palette changes
                    // arrive through update instead.
                    colorScheme = schemeFor(palette)
                    typefaceText = Typeface.MONOSPACE
                    // Sets the size in physical pixels scaled by screen density, so a 2.75 density
                    // gives 35.75 px, which is about 13 dp.
                    setTextSizePx(ctx.resources.displayMetrics.density * 13f)
                    tabWidth = 4
                    // Only disables user editing; setText below and the toolbar actions still run.
                    isEditable = !readOnly
                    isScalable = true
                    isHighlightCurrentLine = true
                    setPinLineNumber(true)
                    // Loading the text before the listener is subscribed keeps the first load from
                    // marking the document modified.
                    setText(initialText)
                    // Any change, including an undo back to the original text, sets dirty; nothing
                    // resets it except saving.
                    subscribeAlways(ContentChangeEvent::class.java) { dirty = true }
                    // Published last, so toolbar actions only ever see a fully configured editor.
                    editorRef = this
                }
            },
            update = { editor -> editor.colorScheme = schemeFor(palette) },
            onRelease = { it.release() },
        )
    }
}

// Keys are EditorColorScheme color ids.
private fun schemeFor(p: CodePalette): EditorColorScheme = EditorColorScheme().apply {
    // The gutter uses the same background as the text area, so line numbers blend into the page.
    setColor(WHOLE_BACKGROUND, p.background.toArgbInt())
    setColor(LINE_NUMBER_BACKGROUND, p.background.toArgbInt())
    setColor(LINE_NUMBER, p.lineNumber.toArgbInt())
    // Several ids share palette colors: text also colors the current line number, identifier names
    // and operators, and type colors both HTML tags and attribute names.
    setColor(LINE_NUMBER_CURRENT, p.text.toArgbInt())
    setColor(CURRENT_LINE, p.currentLine.toArgbInt())
    setColor(TEXT_NORMAL, p.text.toArgbInt())
    setColor(KEYWORD, p.keyword.toArgbInt())
    setColor(ANNOTATION, p.directive.toArgbInt())
    setColor(IDENTIFIER_VAR, p.register.toArgbInt())
    setColor(IDENTIFIER_NAME, p.text.toArgbInt())
    setColor(LITERAL, p.literal.toArgbInt())
    setColor(ATTRIBUTE_VALUE, p.string.toArgbInt())
    setColor(ATTRIBUTE_NAME, p.type.toArgbInt())
    setColor(COMMENT, p.comment.toArgbInt())
    setColor(HTML_TAG, p.type.toArgbInt())
    setColor(FUNCTION_NAME, p.label.toArgbInt())
    setColor(OPERATOR, p.text.toArgbInt())
}

/**
 * Scales each 0..1 float channel to 0..255 and truncates, so 0.5 becomes 127 and 1.0 becomes 255,
 * then packs the channels as ARGB.
 */
private fun Color.toArgbInt(): Int = android.graphics.Color.argb(
    (alpha * 255).toInt(),
    (red * 255).toInt(),
    (green * 255).toInt(),
    (blue * 255).toInt(),
)
