/*
 * Checks that EngineFileSystem's list and stat calls report what a real temporary folder holds. It
 * covers full paths, kinds, sizes, modification times and symlink targets, and a missing path
 * giving null.
 */
package app.anvil

import app.anvil.data.EngineFileSystem
import app.anvil.data.NodeKind
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.nio.file.Files

/** The engine's formats as the app's own readers take them. */
@RunWith(RobolectricTestRunner::class)
class EngineTest {
    @get:Rule val temp = TemporaryFolder()

    @Test fun fileListingsCarryKindsTimesAndLinks() {
        val dir = temp.newFolder("d")
        // "hello" is 5 bytes, the size the listing must report; the mtime is a fixed millisecond
        // value, compared exactly.
        File(dir, "f.txt").apply { writeText("hello"); setLastModified(1_700_000_000_000) }
        Files.createSymbolicLink(File(dir, "ln").toPath(), File(dir, "f.txt").toPath())
        val fs = EngineFileSystem(rooted = false)
        // The trailing slash on the folder must not double up in child paths, as the next
        // assertion shows.
        val nodes = fs.list("${dir.path}/").associateBy { it.name }
        assertEquals("${dir.path}/f.txt", nodes.getValue("f.txt").path)
        assertEquals(NodeKind.File to 5L, nodes.getValue("f.txt").kind to nodes.getValue("f.txt").size)
        assertEquals(1_700_000_000_000, nodes.getValue("f.txt").mtime)
        // The link is listed as a Symlink with its target's path.
        assertEquals(NodeKind.Symlink to File(dir, "f.txt").path, nodes.getValue("ln").kind to nodes.getValue("ln").linkTarget)
        assertEquals(NodeKind.Dir, fs.stat(dir.path)!!.kind)
        // stat of a missing path gives null rather than throwing.
        assertEquals(null, fs.stat("${dir.path}/missing"))
    }
}
