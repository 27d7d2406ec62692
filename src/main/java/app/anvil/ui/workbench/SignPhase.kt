package app.anvil.ui.workbench

/**
 * File-private and sealed, so only this file can match on it, and exhaustively.
 */
private sealed interface SignPhase {
    data object Config : SignPhase
    data object Working : SignPhase
    data class Done(val outPath: String, val sha256: String) : SignPhase
    data class Error(val message: String) : SignPhase
}
