/*
 * Runs a text search from the Search section over a small tree. It checks hit counts and labels in
 * plain, case-sensitive and regex modes, and that clicking a hit opens its file in the editor. The
 * tree holds a text file, a Markdown file in a subfolder, and a .dat file with the word after a
 * zero byte, which yields no hit.
 */
package app.anvil

import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    private val app = AppRule()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(app.temp).around(app.compose)
    private val ui get() = app.compose

    /**
     * Field 0 is the start folder and field 1 the query; the IME action runs the search, and the
     * summary with the hit count is awaited.
     */
    private fun search(query: String, hits: Int) {
        ui.onAllNodes(hasSetTextAction())[1].performTextClearance()
        ui.onAllNodes(hasSetTextAction())[1].performTextInput(query)
        ui.onAllNodes(hasSetTextAction())[1].performImeAction()
        app.waitForText("$hits hits · ", substring = true)
    }

    /**
     * Counts hits by their file:line labels, which checks that no extra hit appears.
     */
    private fun hitLabels() = ui.onAllNodesWithText(".txt:", substring = true).fetchSemanticsNodes().size +
        ui.onAllNodesWithText(".md:", substring = true).fetchSemanticsNodes().size

    @Test fun findsNarrowsAndOpensHits() {
        val dir = app.temp.newFolder("tree")
        File(dir, "notes.txt").writeText("alpha\nBeta\tline\nbeta gamma\n")
        File(dir, "sub").mkdir()
        File(dir, "sub/other.md").writeText("nothing\nBETA!\n")
        File(dir, "blob.dat").writeBytes(byteArrayOf(0, 'b'.code.toByte()) + "beta".toByteArray())
        app.show(dir)
        ui.onNodeWithText("Search").performClick()
        // The start folder is the active pane's path, here dir.
        ui.onAllNodes(hasSetTextAction())[0].assert(hasText(dir.path))

        // Without Case, beta matches Beta, beta and BETA, so there are three hits.
        search("beta", 3)
        ui.onNodeWithText("notes.txt:2").assertExists()
        ui.onNodeWithText("Beta\tline").assertExists()
        ui.onNodeWithText("notes.txt:3").assertExists()
        ui.onNodeWithText("other.md:2").assertExists()
        assertEquals(3, hitLabels())

        ui.onNodeWithText("Case").performClick()
        search("beta", 1)
        ui.onNodeWithText("notes.txt:3").assertExists()

        ui.onNodeWithText("Case").performClick()
        ui.onNodeWithText("Regex").performClick()
        search("^beta\\s", 2)
        ui.onNodeWithText("other.md:2").assertDoesNotExist()

        // Clicking a hit opens its file in the editor with the whole text.
        ui.onNodeWithText("notes.txt:3").performClick()
        assertEquals("alpha\nBeta\tline\nbeta gamma\n", app.editor().text.toString())
    }
}
