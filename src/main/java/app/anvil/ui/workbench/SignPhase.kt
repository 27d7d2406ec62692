package app.anvil.ui.workbench

/**
 * Sealed, so SignSheet can match on it exhaustively.
 */
internal sealed interface SignPhase {
    data object Config : SignPhase
    data object Working : SignPhase
    data class Done(val outPath: String, val sha256: String) : SignPhase
    data class Error(val message: String) : SignPhase
}
