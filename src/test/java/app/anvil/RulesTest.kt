/*
 * Plain JVM tests of the pure helpers: size formatting, APK and archive detection by extension,
 * listing sort and hidden-file rules, dex descriptor names, and parsing of packed signature
 * reports.
 */
package app.anvil

import app.anvil.core.DexClass
import app.anvil.core.Native.US
import app.anvil.core.SignatureReport
import app.anvil.data.Node
import app.anvil.data.NodeKind
import app.anvil.data.SortBy
import app.anvil.data.SortOrder
import app.anvil.data.humanSize
import app.anvil.data.sorted
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules that the jobs rest on, outside Android. */
class RulesTest {
    @Test fun sizesReadWithUnits() {
        // Below 1 KB the size is a bare number with no unit.
        assertEquals("512", humanSize(512))
        assertEquals("1.0 KB", humanSize(1024))
        assertEquals("12.3 KB", humanSize(12_600))
        // Units step by 1024: 340 shl 20 bytes read 340 MB, and 2048 shl 40 stays in TB with the
        // count past 1024.
        assertEquals("340 MB", humanSize(340L shl 20))
        assertEquals("2048 TB", humanSize(2048L shl 40))
    }

    private fun node(name: String, dir: Boolean = false, size: Long = 0, mtime: Long = 0) =
        Node(name, "/x/$name", if (dir) NodeKind.Dir else NodeKind.File, size, mtime, 0)

    @Test fun apksAndArchivesGoByExtension() {
        // app.APK counts as an APK, so case is ignored; an APK is also an archive.
        assertTrue(node("app.APK").isApk && node("app.apk").isArchive)
        assertTrue(node("bundle.aab").isApk)
        assertTrue(node("lib.aar").isArchive && !node("lib.aar").isApk)
        assertFalse(node("README").isApk || node("README").isArchive)
    }

    @Test fun listingsPutFoldersFirstAndHideDotFiles() {
        val list = listOf(node("b.txt", size = 9, mtime = 1), node("z", dir = true), node(".git", dir = true), node("A.txt", size = 1, mtime = 3))
        // Folders come first in every order, and dot entries are dropped unless showHidden; the
        // default sorts by name ascending.
        assertEquals(listOf("z", "A.txt", "b.txt"), list.sorted(SortOrder(), showHidden = false).map { it.name })
        assertEquals(listOf("z", ".git", "b.txt", "A.txt"), list.sorted(SortOrder(SortBy.Name, descending = true), showHidden = true).map { it.name })
        // Modified sorts by ascending mtime (b.txt at 1 before A.txt at 3), and Size by ascending
        // size (A.txt at 1 before b.txt at 9).
        assertEquals(listOf("z", "b.txt", "A.txt"), list.sorted(SortOrder(SortBy.Modified), false).map { it.name })
        assertEquals(listOf("z", "A.txt", "b.txt"), list.sorted(SortOrder(SortBy.Size), false).map { it.name })
    }

    @Test fun dexDescriptorsGiveJavaNames() {
        // L also appears inside the names, so only the leading L and the trailing ; may be
        // stripped: LLLVM/ToolL; gives LLVM.ToolL.
        val c = DexClass("LLLVM/ToolL;", 0, 1, 2)
        assertEquals(Triple("LLVM.ToolL", "ToolL", "LLVM"), Triple(c.javaName, c.simpleName, c.packageName))
    }

    @Test fun signatureReportsParseSchemesCertsAndIssues() {
        // Each line is a record whose fields are split by US. V lines set scheme flags, VERIFIED
        // sets the verdict, CERT carries nine certificate fields, and WARN and ERR carry the
        // issues.
        val packed = listOf("V1${US}0", "V2${US}1", "V3${US}1", "VERIFIED${US}1",
            listOf("CERT", "CN=a", "CN=b", "1f", "RSA", "2048", "ab12", "2026-01-01", "2056-01-01").joinToString("$US"),
            "CERT${US}short", "WARN${US}w1", "ERR${US}e1").joinToString("\n")
        // The short CERT line is dropped, so only one certificate is parsed.
        val r = SignatureReport.parse(packed)
        // V1 is 0, so only v2 and v3 are listed.
        assertEquals("v2, v3", r.schemes)
        assertTrue(r.verified)
        assertEquals(listOf("CN=a"), r.certs.map { it.subject })
        assertEquals(listOf("w1") to listOf("e1"), r.warnings to r.errors)
        // With no scheme set, schemes reads unsigned.
        assertEquals("unsigned", SignatureReport.parse("V1${US}0\nERR${US}none").schemes)
    }
}
