/*
 * Drives the editor end to end through the file panes. An XML file and a smali file each open with
 * their own language. An edit is saved to disk. A save into a deleted folder fails with a toast
 * and keeps the edits.
 */
package app.anvil

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.anvil.ui.editor.SmaliLanguage
import app.anvil.ui.editor.XmlLanguage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class EditorTest {
    private val app = AppRule()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(app.temp).around(app.compose)

    @Test fun opensHighlightsEditsAndSaves() {
        val dir = app.temp.newFolder("src")
        val xml = File(dir, "layout.xml").apply { writeText("<a b=\"c\"/>\n") }
        val smali = File(dir, "Main.smali").apply { writeText(".class public LMain;\n") }

        app.open(xml)
        // The editor picks a language per file: XML here, smali below.
        assertTrue(app.editor().editorLanguage is XmlLanguage)
        assertEquals("<a b=\"c\"/>\n", app.editor().text.toString())
        // Back closes the editor and returns to the panes, so the next open starts from the file
        // list.
        app.compose.onNodeWithContentDescription("Back").performClick()

        app.open(smali)
        val editor = app.editor()
        assertTrue(editor.editorLanguage is SmaliLanguage)
        // setText runs on the UI thread because the editor is an Android view.
        app.compose.runOnUiThread { editor.setText(".class public LMain;\n.super Ljava/lang/Object;\n") }
        // Before saving, the status line must show the buffer as modified.
        app.compose.onNodeWithText("smali  ·  modified").assertExists()
        app.compose.onNodeWithContentDescription("Save").performClick()
        app.compose.waitForIdle()
        // Save writes the buffer to the file on disk.
        assertEquals(".class public LMain;\n.super Ljava/lang/Object;\n", smali.readText())

        app.open(smali)
        // Reopening shows the saved text.
        assertEquals(".class public LMain;\n.super Ljava/lang/Object;\n", app.editor().text.toString())
        dir.deleteRecursively() // the folder is gone, so the write fails and the edits stay open
        app.compose.runOnUiThread { app.editor().setText(".class public LMain;\n") }
        app.compose.onNodeWithContentDescription("Save").performClick()
        app.compose.waitForIdle()
        // The failed write is reported by a toast starting with Save failed, and the buffer still
        // holds the unsaved text.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Save failed"))
        assertEquals(".class public LMain;\n", app.editor().text.toString())
    }
}
