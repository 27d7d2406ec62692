package app.anvil.data

/** File kind. */
enum class NodeKind { File, Dir, Symlink, Other }
