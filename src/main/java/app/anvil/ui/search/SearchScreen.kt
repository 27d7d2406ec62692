/*
 * Renders a search-in-files screen: a folder field, a query field, Regex and Case toggle chips, a
 * hit counter and a scrollable list of matches. Pressing the keyboard's search action calls
 * runSearch, which hands the folder, query and toggles to Native.searchTree on the IO dispatcher
 * and times the call. The packed text it returns goes through parse into SearchHit values, which
 * replace the results state. Tapping a row passes that hit's full path and line to onOpen.
 */
package app.anvil.ui.search

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.anvil.core.Native
import app.anvil.ui.theme.Mono
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SearchScreen(startRoot: String, onOpen: (path: String, line: Int) -> Unit) {
    // remember has no key, so root takes startRoot only on first composition; a later startRoot is
    // ignored while this screen stays composed.
    var root by remember { mutableStateOf(startRoot) }
    var query by remember { mutableStateOf("") }
    var regex by remember { mutableStateOf(false) }
    var caseSensitive by remember { mutableStateOf(false) }
    var running by remember { mutableStateOf(false) }
    var results by remember { mutableStateOf<List<SearchHit>>(emptyList()) }
    var elapsedMs by remember { mutableStateOf(0L) }
    var error by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    // Returns without touching any state when the query is blank or Native.available is false, so
    // the spinner never starts in those cases.
    fun runSearch() {
        if (query.isBlank() || !Native.available) return
        running = true
        scope.launch {
            // The elapsed time spans both the native call and parse, since both run inside this
            // block.
            val (hits, dt) = withContext(Dispatchers.IO) {
                val t0 = System.currentTimeMillis()
                // runCatching turns any exception from the native call into a failed Result
                // instead of letting it escape the coroutine.
                val packed = runCatching {
                    Native.searchTree(root, query, regex, caseSensitive, 500)
                }
                packed.map(::parse) to (System.currentTimeMillis() - t0)
            }
            // Runs back on the scope's context after withContext returns. A failed search leaves
            // results empty, and running is cleared in both cases.
            results = hits.getOrDefault(emptyList()); elapsedMs = dt; running = false
            // A success sets error to null, which clears any message from a previous run; a
            // failure with no message shows "search failed".
            error = hits.exceptionOrNull()?.let { it.message ?: "search failed" }
        }
    }

    Scaffold(topBar = { TopAppBar(title = { Text("Search in Files") }) }) { inner ->
        Column(Modifier.fillMaxSize().padding(inner)) {
            OutlinedTextField(
                value = root, onValueChange = { root = it },
                modifier = Modifier.fillMaxWidth()
                    .padding(horizontal = 12.dp, vertical = 4.dp),
                textStyle = Mono.small, label = { Text("Folder") }, singleLine = true
            )
            OutlinedTextField(
                value = query, onValueChange = { query = it },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp),
                placeholder = { Text("Search all files…") },
                leadingIcon = { Icon(Icons.Default.Search, null) },
                trailingIcon = {
                    if (running) CircularProgressIndicator(
                        Modifier.size(20.dp), strokeWidth = 2.dp
                    )
                },
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = { runSearch() }),
                singleLine = true
            )
            Row(
                Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                FilterChip(selected = regex, onClick = { regex = !regex }, label = { Text("Regex") })
                FilterChip(
                    selected = caseSensitive, onClick = { caseSensitive = !caseSensitive },
                    label = { Text("Case") }
                )
                Spacer(Modifier.weight(1f))
                // The counter stays hidden until a search either returns hits or takes at least
                // one millisecond.
                if (results.isNotEmpty() || elapsedMs > 0)
                    Text(
                        "${results.size} hits · ${elapsedMs}", // rendered: e.g. "12 hits · 34"
                        Modifier.align(Alignment.CenterVertically),
                        style = Mono.small, color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
            }
            // Shown under the chips only while the last search failed.
            error?.let {
                Text(it, Modifier.padding(horizontal = 12.dp), style = Mono.small, color = MaterialTheme.colorScheme.error)
            }
            HorizontalDivider()
            LazyColumn(Modifier.fillMaxSize()) {
                // Each row is one SearchHit, in the order parse produced them.
                items(results) { hit ->
                    Column(
                        Modifier.fillMaxWidth()
                            .clickable { onOpen(hit.path, hit.line) }
                            .padding(horizontal = 12.dp, vertical = 6.dp)
                    ) {
                        Text(
                            hit.path.substringAfterLast('/') + ":" + hit.line,
                            style = MaterialTheme.typography.labelMedium,
                            color = MaterialTheme.colorScheme.primary,
                            maxLines = 1, overflow = TextOverflow.Ellipsis
                        )
                        // Leading and trailing whitespace is trimmed, so indented source lines
                        // line up at the left edge.
                        Text(
                            hit.text.trim(), style = Mono.small,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            maxLines = 2, overflow = TextOverflow.Ellipsis
                        )
                    }
                    HorizontalDivider(
                        color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.2f)
                    )
                }
            }
        }
    }
}

// engine -> "FILE\t<path>\nHIT\t<line>\t<text>"
private fun parse(packed: String): List<SearchHit> {
    val out = ArrayList<SearchHit>()
    // Path of the most recent FILE record. Any HIT that comes before the first FILE gets an empty
    // path.
    var cur = ""
    for (ln in packed.split('\n')) {
        if (ln.isEmpty()) continue
        val p = ln.split('\t', limit = 3)
        when (p.getOrNull(0)) {
            "FILE" -> cur = p.getOrNull(1) ?: ""
            "HIT" -> out.add(SearchHit(cur, p.getOrNull(1)?.toIntOrNull() ?: 0, p.getOrNull(2) ?: ""))
        }
    }
    // Hits keep the engine's order. Input with no HIT records, including an empty string, yields
    // an empty list.
    return out
}
