package app.anvil.ui.editor

internal const val PLAIN = 0
internal const val IN_COMMENT = 1
internal const val IN_TAG = 2
