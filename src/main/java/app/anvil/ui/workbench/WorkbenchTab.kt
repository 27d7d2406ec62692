/*
 * Fixed workbench tabs in declaration order, each with its display label.
 */
package app.anvil.ui.workbench

enum class WorkbenchTab(val label: String) {
    Files("Files"),
    Dex("Dex"),
    Manifest("Manifest"),
    Resources("Resources"),
    Signature("Signature"),
}
