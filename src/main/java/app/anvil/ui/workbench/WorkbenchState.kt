/*
 * Holds the open APK, the active tab and each tab's content.
 */
package app.anvil.ui.workbench

data class WorkbenchState(
    val apkPath: String,
    val apkName: String,
    val tab: WorkbenchTab = WorkbenchTab.Files,
    val data: Map<WorkbenchTab, TabData> = emptyMap(),
) {
    /**
     * Tabs with no entry in data read as Idle.
     */
    fun current(): TabData = data[tab] ?: TabData.Idle
}
