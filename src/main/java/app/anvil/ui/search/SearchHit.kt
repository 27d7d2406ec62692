package app.anvil.ui.search

/** A single search match. */
data class SearchHit(
    val path: String,
    val line: Int,
    val text: String,
)
