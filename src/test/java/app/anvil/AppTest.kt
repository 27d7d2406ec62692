/*
 * Starts the app under Robolectric and checks that it opens on Files with the native library
 * loaded, that all three section labels show, and that Search can be reached.
 */
package app.anvil

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.anvil.core.Native
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val app = AppRule()
    /**
     * temp is outside compose, so the folder exists before the activity starts and is removed
     * after it closes.
     */
    @get:Rule val rules: RuleChain = RuleChain.outerRule(app.temp).around(app.compose)

    @Test fun startsFromTheManifestOnFiles() {
        assertTrue(app.activity.application is AnvilApp)
        assertTrue(Native.available)
        app.compose.onNodeWithText("Anvil").assertExists()
        for (section in listOf("Files", "Search", "Settings")) app.compose.onNodeWithText(section).assertExists()
        // Clicking the Search label must replace the content with the search screen, whose prompt
        // is checked next.
        app.compose.onNodeWithText("Search").performClick()
        app.compose.onNodeWithText("Search in Files").assertExists()
    }
}
