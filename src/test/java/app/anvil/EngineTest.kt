package app.anvil

import app.anvil.core.Native
import app.anvil.core.NativeApkEngine
import app.anvil.data.EngineFileSystem
import app.anvil.data.NodeKind
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.nio.file.Files
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** The engine's formats as the app's own readers take them. */
@RunWith(RobolectricTestRunner::class)
class EngineTest {
    @get:Rule val temp = TemporaryFolder()

    @Test fun fileListingsCarryKindsTimesAndLinks() {
        val dir = temp.newFolder("d")
        File(dir, "f.txt").apply { writeText("hello"); setLastModified(1_700_000_000_000) }
        Files.createSymbolicLink(File(dir, "ln").toPath(), File(dir, "f.txt").toPath())
        val fs = EngineFileSystem(rooted = false)
        val nodes = fs.list("${dir.path}/").associateBy { it.name }
        assertEquals("${dir.path}/f.txt", nodes.getValue("f.txt").path)
        assertEquals(NodeKind.File to 5L, nodes.getValue("f.txt").kind to nodes.getValue("f.txt").size)
        assertEquals(1_700_000_000_000, nodes.getValue("f.txt").mtime)
        assertEquals(NodeKind.Symlink to File(dir, "f.txt").path, nodes.getValue("ln").kind to nodes.getValue("ln").linkTarget)
        assertEquals(NodeKind.Dir, fs.stat(dir.path)!!.kind)
        assertEquals(null, fs.stat("${dir.path}/missing"))
    }

    @Test fun manifestsSurviveADecodeEncodeRoundTrip() {
        val apk = File(temp.root, "s.apk").apply { EngineTest::class.java.getResourceAsStream("/sample.apk")!!.use { s -> outputStream().use(s::copyTo) } }
        val text = NativeApkEngine.manifest(apk.path)
        NativeApkEngine.patchManifest(apk.path, "${temp.root}/out.apk", text)
        fun attributes(xml: String) = xml.lines().map { it.trim().removeSuffix(" />").removeSuffix(">").split(' ').sorted() } // the writer orders them by id
        assertEquals(attributes(text), attributes(NativeApkEngine.manifest("${temp.root}/out.apk")))
        assertEquals(NativeApkEngine.entries(apk.path).map { it.name }, NativeApkEngine.entries("${temp.root}/out.apk").map { it.name })
    }

    @Test fun dexNamesComeInLoadOrder() {
        val apk = File(temp.root, "multi.apk")
        ZipOutputStream(apk.outputStream()).use { z ->
            for (name in listOf("classes10.dex", "classes2.dex", "lib/classes3.dex", "classes.dex")) {
                z.putNextEntry(ZipEntry(name)); z.closeEntry()
            }
        }
        assertEquals(listOf("classes.dex", "classes2.dex", "classes10.dex"), NativeApkEngine.dexNames(apk.path))
    }

    @Test fun searchStopsAtTheHitLimit() {
        File(temp.root, "many.txt").writeText("x\n".repeat(10))
        val packed = Native.searchTree(temp.root.path, "x", false, false, 4)
        assertEquals(4, packed.lines().count { it.startsWith("HIT\t") })
        assertTrue(packed.startsWith("FILE\t${temp.root.path}/many.txt\n"))
    }
}
