/*
 * Exercises the two-pane file browser through its UI. It covers listing with sizes and hidden dot
 * files; selection, copy, move, delete, rename and new folder between the panes; and opening a
 * file the editor doesn't take in the hex viewer. Each test builds real folders in the rule's temp
 * folder and shows them with AppRule.show. Results are checked both in the status text and on
 * disk.
 */
package app.anvil

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FilesTest {
    private val app = AppRule()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(app.temp).around(app.compose)
    private val ui get() = app.compose

    /**
     * A long press on the first node with the name starts selection.
     */
    private fun longPress(name: String) {
        ui.onAllNodes(hasText(name)).onFirst().performTouchInput { longClick() }
        ui.waitForIdle()
    }

    /**
     * Waits up to ten seconds for the status message to appear.
     */
    private fun status(text: String) = app.waitForText(text)

    @Test fun listsAFolderWithSizes() {
        val dir = app.temp.newFolder("list")
        File(dir, "sub").mkdir()
        // 12,600 bytes shows as 12.3 KB: 12600 / 1024 = 12.30.
        File(dir, "notes.txt").writeBytes(ByteArray(12_600))
        File(dir, ".hidden").writeText("x")
        app.show(dir)
        ui.onNodeWithText("sub").assertExists()
        ui.onNodeWithText("notes.txt").assertExists()
        ui.onNodeWithText("12.3 KB").assertExists()
        // Dot files are hidden by default.
        ui.onNodeWithText(".hidden").assertDoesNotExist()
    }

    @Test fun selectCopyMoveDeleteRenameAndNewFolder() {
        val a = app.temp.newFolder("a").apply { File(this, "x.txt").writeText("x"); File(this, "y.txt").writeText("y") }
        val b = app.temp.newFolder("b")
        // b goes to pane 1 first, with nothing to wait for since it is empty. a is shown last in
        // pane 0, which leaves pane 0 active, so b becomes the copy and move target.
        app.show(b, pane = 1, expect = null)
        app.show(a)

        longPress("x.txt")
        ui.onNodeWithText("1 selected").assertExists()
        ui.onNodeWithContentDescription("Select all").performClick()
        ui.onNodeWithText("2 selected").assertExists()
        ui.onNodeWithContentDescription("Select all").performClick() // all were selected: none now
        // With nothing selected, the transfer bar is gone, so Copy is absent.
        ui.onNodeWithText("Copy").assertDoesNotExist()

        longPress("y.txt")
        // The transfer bar names the other pane's folder as the target.
        ui.onNodeWithText("to  ${b.path}").assertExists()
        ui.onNodeWithText("Move").performClick()
        status("moved 1 item")
        assertTrue(File(b, "y.txt").exists() && !File(a, "y.txt").exists())

        longPress("x.txt")
        ui.onNodeWithText("Copy").performClick()
        status("copied 1 item")
        assertEquals("x", File(b, "x.txt").readText())
        longPress("x.txt")
        ui.onNodeWithText("Copy").performClick()
        status("copied 0, 1 failed") // the target exists

        longPress("x.txt")
        // Delete has neither text nor description, so AppRule.bareButton finds it.
        ui.onNode(AppRule.bareButton).performClick()
        status("deleted 1 item")
        assertFalse(File(a, "x.txt").exists())

        // Showing b in pane 1 makes that pane active, so the next actions apply to b.
        app.show(b, pane = 1)
        longPress("y.txt")
        ui.onNodeWithText("Rename").performClick()
        ui.onNode(hasSetTextAction()).performTextClearance()
        ui.onNode(hasSetTextAction()).performTextInput("z.txt")
        // Two nodes read Rename, the action and the dialog's confirm; the dialog ancestor picks
        // the confirm.
        ui.onNode(hasText("Rename") and hasClickAction() and hasAnyAncestor(isDialog())).performClick()
        status("renamed")
        assertTrue(File(b, "z.txt").exists() && !File(b, "y.txt").exists())

        ui.onNodeWithContentDescription("New folder").performClick()
        ui.onNodeWithText("Create").performClick() // an empty name changes nothing
        ui.onNodeWithContentDescription("New folder").performClick()
        ui.onNode(hasSetTextAction()).performTextInput("made")
        ui.onNodeWithText("Create").performClick()
        status("created made")
        // b now holds the new folder, x.txt copied earlier, and z.txt renamed from the moved
        // y.txt.
        assertEquals(listOf("made", "x.txt", "z.txt"), b.list()!!.sorted())
    }

    @Test fun opensAnUnknownFileInTheHexViewer() {
        // Bytes 0..19 make two dump rows: 16 full bytes, then 4.
        val blob = File(app.temp.newFolder("bin"), "blob.bin").apply { writeBytes(ByteArray(20) { it.toByte() }) }
        app.open(blob)
        ui.onNodeWithText("blob.bin").assertExists()
        // All 16 bytes are below 0x20, so the character column is 16 dots.
        ui.onNodeWithText("00000000  00 01 02 03 04 05 06 07 08 09 0a 0b 0c 0d 0e 0f  ................").assertExists()
        // A substring match, since the short row is padded before its character column.
        ui.onNodeWithText("00000010  10 11 12 13", substring = true).assertExists()
        ui.onNodeWithContentDescription("Back").performClick()
        // Back returns to the main screen, where the Search label shows again.
        ui.onNodeWithText("Search").assertExists()
    }
}
