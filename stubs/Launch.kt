/*
 * Stand-in for the device: starts the app under Robolectric as Android would (the manifest's
 * AnvilApp, then MainActivity) and prints the texts that the screen shows. Run by tools/run.sh.
 */
package app.anvil.stub

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import app.anvil.MainActivity
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import kotlin.system.exitProcess

object Launch {
    @JvmStatic fun main(args: Array<String>) {
        val result = JUnitCore.runClasses(ShowScreen::class.java)
        result.failures.forEach { println(it.trace) }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}

/** Run only by Launch. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShowScreen {
    @Test fun show() {
        // Robolectric's setup() creates, starts and resumes the activity and makes it visible
        // inside this test. The intent only names MainActivity; it is not the launcher's main
        // intent that a device would send.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val root = activity.window.decorView
        val compose = find(root) { it is ViewRootForTest } as ViewRootForTest
        println("${activity.application.javaClass.simpleName} started ${activity.javaClass.simpleName}; the screen shows:")
        fun walk(n: SemanticsNode, depth: Int) {
            n.config.getOrNull(SemanticsProperties.Text)?.let { println("  ".repeat(depth) + it.joinToString(" ")) }
            n.children.forEach { walk(it, depth + 1) }
        }
        walk(compose.semanticsOwner.unmergedRootSemanticsNode, 0)
        val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        File("target/launch.png").outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/launch.png")
    }

    private fun find(v: View, p: (View) -> Boolean): View? = if (p(v)) v else
        (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), p) } }
}
