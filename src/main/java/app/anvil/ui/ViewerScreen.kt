/*
 * Shows a file as a hex dump. The bytes are read once per path. hexLine formats one LazyColumn row
 * for each 16 bytes. A read failure is caught and shown as a message in place of the dump.
 */
package app.anvil.ui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.anvil.data.FileSystem
import app.anvil.data.Node
import app.anvil.ui.theme.Mono

/** Read-only view of a file that the editor doesn't open: its name, and its bytes as a hex dump. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ViewerScreen(node: Node, fs: FileSystem, onClose: () -> Unit) {
    // runCatching keeps a failed read as a Result so the screen shows the error instead of
    // crashing; keyed on the path, the file is read again only when another one is shown.
    val bytes = remember(node.path) { runCatching { fs.read(node.path) } }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(node.name) },
                navigationIcon = { IconButton(onClick = onClose, content = backIcon) },
            )
        },
    ) { inner ->
        val data = bytes.getOrElse {
            Text("cannot read: ${it.message}", Modifier.padding(inner).padding(16.dp))
            // Leaves the content lambda early so the dump below is not drawn.
            return@Scaffold
        }
        LazyColumn(Modifier.fillMaxSize().padding(inner).padding(horizontal = 8.dp)) {
            // The row count is a ceiling division: 20 bytes give (20 + 15) / 16 = 2 rows, the
            // second holding 4 bytes; an empty file gives 0 rows.
            items((data.size + 15) / 16) { row -> Text(hexLine(data, row * 16), style = Mono.small) }
        }
    }
}

/** One dump line: offset, up to 16 bytes in hex, then the same bytes as characters. */
internal fun hexLine(data: ByteArray, offset: Int): String {
    // minOf stops the range at the end of data, so the last row may be short.
    val chunk = data.copyOfRange(offset, minOf(offset + 16, data.size))
    // 47 is the width of a full row, 16 pairs plus 15 spaces, so a short row's character column
    // still lines up; a negative byte prints unsigned, -1 as ff.
    val hex = chunk.joinToString(" ") { "%02x".format(it) }.padEnd(47)
    // Only printable ASCII 0x20..0x7e shows as itself; bytes above 0x7f are negative as Byte and
    // become '.'.
    val chars = chunk.map { b -> if (b in 0x20..0x7e) b.toInt().toChar() else '.' }.joinToString("")
    // The offset takes eight hex digits, so the second row starts 00000010.
    return "%08x  %s  %s".format(offset, hex, chars)
}
