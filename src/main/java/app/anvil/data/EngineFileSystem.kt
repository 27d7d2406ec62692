package app.anvil.data

import app.anvil.core.Native

/**
 * File system backed by the native engine. [rooted] only selects the backend's
 * [name] and its [elevated] flag; every operation goes to the same native calls.
 */
class EngineFileSystem(rooted: Boolean) : FileSystem {

    override val name: String = if (rooted) "root" else "direct"

    override val elevated: Boolean = rooted

    override fun list(path: String): List<Node> {
        val raw = Native.fsList(path)
        if (raw.isEmpty()) return emptyList()
        return raw.split('\n').filter { it.isNotEmpty() }.mapNotNull { line ->
            // fields: name, kind, size, mtime (seconds), mode, link target
            val f = line.split(Native.US)
            if (f.size < 6) return@mapNotNull null
            Node(
                name = f[0],
                path = path.trimEnd('/') + "/" + f[0],
                kind = when (f[1].toIntOrNull()) {
                    1 -> NodeKind.Dir
                    0 -> NodeKind.File
                    2 -> NodeKind.Symlink
                    else -> NodeKind.Other
                },
                size = f[2].toLongOrNull() ?: 0,
                mtime = (f[3].toLongOrNull() ?: 0) * 1000,
                mode = f[4].toIntOrNull() ?: 0,
                linkTarget = f[5].ifEmpty { null },
            )
        }
    }

    override fun stat(path: String): Node? {
        if (!Native.fsExists(path)) return null
        // Looks the entry up in its parent's listing.
        return list(path.substringBeforeLast('/', "/").ifEmpty { "/" }).firstOrNull { it.path == path }
    }

    override fun read(path: String): ByteArray = Native.fsRead(path)

    override fun write(path: String, bytes: ByteArray) = Native.fsWrite(path, bytes)

    override fun mkdirs(path: String): Boolean = Native.fsMkdirs(path)

    override fun delete(path: String, recursive: Boolean): Boolean = Native.fsDelete(path, recursive)

    override fun rename(from: String, to: String): Boolean = Native.fsRename(from, to)

    override fun copy(from: String, to: String): Boolean = Native.fsCopy(from, to)

    override fun exists(path: String): Boolean = Native.fsExists(path)
}
