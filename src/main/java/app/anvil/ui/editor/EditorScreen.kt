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
    val palette = LocalCodePalette.current
    // Holds the view built in the factory so the toolbar can reach it. It stays null until then,
    // so the actions do nothing before the editor exists.
    var editorRef by remember { mutableStateOf<CodeEditor?>(null) }
    // Set by any content change and cleared only after a successful save hands the text to onSave.
    var dirty by remember { mutableStateOf(false) }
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
                    // The factory runs once, so syntax, readOnly and initialText are read only
                    // when the view is created. Later changes to them don't reach the editor.
                    setEditorLanguage(
                        when (syntax) {
                            Syntax.Smali -> SmaliLanguage()
                            Syntax.Xml -> XmlLanguage()
                            Syntax.Plain -> EmptyLanguage()
                        },
                    )
                    // Set here and again in update, so a palette change recolors the existing
                    // editor without rebuilding it.
                    colorScheme = schemeFor(palette)
                    typefaceText = Typeface.MONOSPACE
                    // Converts 13 dp to pixels. For example, a density of 2.75 gives 35.75 px.
                    setTextSizePx(ctx.resources.displayMetrics.density * 13f)
                    tabWidth = 4
                    isEditable = !readOnly
                    isScalable = true
                    isHighlightCurrentLine = true
                    setPinLineNumber(true)
                    setText(initialText)
                    // Subscribing after setText keeps the initial load from marking the buffer
                    // modified.
                    subscribeAlways(ContentChangeEvent::class.java) { dirty = true }
                    // Assigned last, so the toolbar only ever sees a fully configured editor.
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
    // Several ids share one palette color on purpose; every foreground not listed falls back to
    // the scheme's defaults.
    setColor(4, p.background.toArgbInt())
    setColor(3, p.background.toArgbInt())
    setColor(2, p.lineNumber.toArgbInt())
    setColor(45, p.text.toArgbInt())
    setColor(9, p.currentLine.toArgbInt())
    setColor(5, p.text.toArgbInt())
    setColor(21, p.keyword.toArgbInt())
    setColor(28, p.directive.toArgbInt())
    setColor(25, p.register.toArgbInt())
    setColor(26, p.text.toArgbInt())
    setColor(24, p.literal.toArgbInt())
    setColor(34, p.string.toArgbInt())
    setColor(33, p.type.toArgbInt())
    setColor(22, p.comment.toArgbInt())
    setColor(32, p.type.toArgbInt())
    setColor(27, p.label.toArgbInt())
    setColor(23, p.text.toArgbInt())
}

/**
 * Each channel in 0..1 is scaled and truncated rather than rounded, so 0.5 becomes 127.
 */
private fun Color.toArgbInt(): Int = android.graphics.Color.argb(
    (alpha * 255).toInt(),
    (red * 255).toInt(),
    (green * 255).toInt(),
    (blue * 255).toInt(),
)
