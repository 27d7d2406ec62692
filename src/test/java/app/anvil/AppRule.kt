package app.anvil

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import app.anvil.ui.files.FilesViewModel
import io.github.rosemoe.sora.widget.CodeEditor
import org.junit.rules.TemporaryFolder
import java.io.File

/** MainActivity as the launcher starts it, with helpers that drive it as a user would. */
class AppRule {
    val compose = createAndroidComposeRule<MainActivity>()
    val temp = TemporaryFolder()
    val activity: MainActivity get() = compose.activity

    /** The files model that AnvilRoot made. */
    val files: FilesViewModel get() = ViewModelProvider(activity)[FilesViewModel::class.java]

    fun waitForText(text: String, substring: Boolean = false) =
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }

    /** Shows [dir] in pane [pane] (the other one becomes the copy/move target). */
    fun show(dir: File, pane: Int = 0, expect: String? = dir.list()?.sorted()?.firstOrNull { !it.startsWith(".") }) {
        compose.runOnUiThread { files.setActive(pane); files.navigate(pane, dir.path) }
        if (expect != null) waitForText(expect)
        compose.waitForIdle()
    }

    /** Opens [file] from the file panes. */
    fun open(file: File) {
        show(file.parentFile!!, expect = file.name)
        compose.onAllNodes(hasText(file.name)).onFirst().performClick()
        compose.waitForIdle()
    }

    fun editor(): CodeEditor {
        compose.waitUntil(10_000) { find(activity.window.decorView) != null }
        return find(activity.window.decorView)!!
    }

    private fun find(v: View): CodeEditor? = v as? CodeEditor
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }

    /** The colour drawn at the middle of the right edge of the screen. */
    fun edgeColor(): Int {
        compose.waitForIdle()
        val root = activity.window.decorView
        val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        return bmp.getPixel(root.width - 3, root.height / 2)
    }

    companion object {
        /** A button with neither text nor description: the transfer bar's delete, the manifest's Edit. */
        val bareButton = SemanticsMatcher("bare button") {
            it.config.getOrNull(SemanticsProperties.Role) == Role.Button &&
                it.config.getOrNull(SemanticsProperties.Text) == null &&
                it.config.getOrNull(SemanticsProperties.ContentDescription) == null
        }
    }
}
