/*
 * Keys for sorting the browser listing, paired with SortOrder.
 */
package app.anvil.data

enum class SortBy { Name, Size, Modified, Type }
