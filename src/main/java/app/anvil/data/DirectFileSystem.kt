/*
 * Implements the FileSystem contract directly on java.io.File, with only the app's own
 * permissions, so it reports itself as not elevated. Each call wraps its path in a new File.
 * Listing and stat results go through the private toNode converter, which fills each Node from
 * that File's properties.
 */
package app.anvil.data

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

/**
 * The unrooted backend: plain [java.io.File] operations, limited to whatever the
 * app process itself can reach.
 */
class DirectFileSystem : FileSystem {
    override val name = "direct"
    override val elevated = false

    /**
     * listFiles returns null when the path is not a directory or cannot be read, so both cases
     * give an empty list.
     */
    override fun list(path: String): List<Node> =
        File(path).listFiles()?.map { it.toNode() } ?: emptyList()

    override fun stat(path: String): Node? {
        val f = File(path)
        return if (f.exists()) f.toNode() else null
    }

    @Throws(IOException::class)
    override fun read(path: String): ByteArray = File(path).readBytes()

    @Throws(IOException::class)
    override fun write(path: String, bytes: ByteArray) {
        // Parent directories are created first so that writing into a new folder succeeds.
        File(path).apply { parentFile?.mkdirs() }.writeBytes(bytes)
    }

    override fun mkdirs(path: String): Boolean = File(path).mkdirs()

    override fun delete(path: String, recursive: Boolean): Boolean {
        val f = File(path)
        return if (recursive) f.deleteRecursively() else f.delete()
    }

    override fun rename(from: String, to: String): Boolean = File(from).renameTo(File(to))

    /**
     * Any exception becomes false. The source is opened before the target's parents are created,
     * so a missing source creates no directories.
     */
    override fun copy(from: String, to: String): Boolean = runCatching {
        FileInputStream(File(from)).use { inp ->
            val target = File(to).apply { parentFile?.mkdirs() }
            FileOutputStream(target).use { out -> inp.copyTo(out) }
        }
        true
    }.getOrDefault(false)

    override fun exists(path: String): Boolean = File(path).exists()

    private fun File.toNode(): Node = Node(
        name = name,
        path = absolutePath,
        kind = when {
            isDirectory -> NodeKind.Dir
            isFile -> NodeKind.File
            else -> NodeKind.Other
        },
        size = if (isDirectory) 0 else length(),
        mtime = lastModified(),
        mode = 0,
    )
}
