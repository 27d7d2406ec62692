package app.anvil.data

/** Sorting for the browser listing. */
data class SortOrder(val by: SortBy = SortBy.Name, val descending: Boolean = false)
