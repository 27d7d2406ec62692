package app.anvil.ui.files

/** Entire Files screen state: two panes + which one is active. */
data class FilesUiState(
    val panes: List<PaneState> = listOf(
        PaneState(path = "/sdcard"),
        PaneState(path = "/sdcard/Download"),
    ),
    val active: Int = 0,
    val status: String? = null,
    val busy: Boolean = false,
) {
    val activePane: PaneState get() = panes[active]
    val otherPane: PaneState get() = panes[1 - active]
}
