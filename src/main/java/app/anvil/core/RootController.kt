package app.anvil.core

import android.content.Context
import java.io.File

/**
 * Root + helper lifecycle: asks the engine to start the privileged file-system helper.
 */
object RootController {

    @Volatile var rooted: Boolean = false
        private set

    /** Start the privileged helper. Sets [rooted] to whether the session is privileged. */
    fun connect(context: Context): Boolean {
        if (!Native.available) return false
        val helper = File(context.applicationInfo.nativeLibraryDir, "libanvil_helper.so")
        // A failing call counts as not rooted.
        rooted = runCatching { Native.fsInit(helper.absolutePath) }.getOrDefault(false)
        return rooted
    }

    fun helperPath(context: Context): String =
        File(context.applicationInfo.nativeLibraryDir, "libanvil_helper.so").absolutePath
}
