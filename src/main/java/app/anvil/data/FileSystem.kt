package app.anvil.data

import java.io.IOException

/**
 * The file-system abstraction implemented by [DirectFileSystem] and
 * [EngineFileSystem]. All paths are absolute POSIX paths.
 */
interface FileSystem {
    /** Short label for the backend, e.g. "direct", "root". */
    val name: String

    /** True when this backend runs with elevated (root) privileges. */
    val elevated: Boolean

    fun list(path: String): List<Node>
    fun stat(path: String): Node?
    /** Throws IOException if unreadable. */
    @Throws(IOException::class)
    fun read(path: String): ByteArray
    /** Throws IOException on failure. */
    @Throws(IOException::class)
    fun write(path: String, bytes: ByteArray)
    fun mkdirs(path: String): Boolean
    fun delete(path: String, recursive: Boolean): Boolean
    fun rename(from: String, to: String): Boolean
    fun copy(from: String, to: String): Boolean
    fun exists(path: String): Boolean
}
