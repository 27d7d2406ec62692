/*
 * Per-tab content states: Idle, Loading, a loaded payload for each tab kind, or Failed with a
 * message.
 */
package app.anvil.ui.workbench

import app.anvil.core.ApkEntry
import app.anvil.core.DexClass
import app.anvil.core.SignatureReport

/**
 * Sealed, so a when over it can be exhaustive.
 */
sealed interface TabData {
    data object Idle : TabData
    data object Loading : TabData
    data class Files(val entries: List<ApkEntry>) : TabData
    data class Text(val content: String, val syntax: String) : TabData
    data class Dex(val dexNames: List<String>, val selected: String, val classes: List<DexClass>) : TabData
    data class Signature(val report: SignatureReport) : TabData
    data class Failed(val message: String) : TabData
}
