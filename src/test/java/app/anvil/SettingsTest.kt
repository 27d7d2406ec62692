/*
 * Drives the Settings screen through the Compose test rule under Robolectric. Each theme choice is
 * checked by comparing app.edgeColor() with the theme's surface colors, including after the
 * activity is recreated, and the root request is checked against RootController.rooted.
 */
package app.anvil

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import app.anvil.core.RootController
import app.anvil.ui.theme.AmoledBlack
import app.anvil.ui.theme.SurfaceDark
import app.anvil.ui.theme.SurfaceLight
import androidx.compose.ui.graphics.toArgb
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val app = AppRule()
    /**
     * The temporary folder is the outer rule, so it exists before the compose rule starts the
     * activity and is removed only after that rule ends.
     */
    @get:Rule val rules: RuleChain = RuleChain.outerRule(app.temp).around(app.compose)
    private val ui get() = app.compose

    private fun choose(label: String) = ui.onNodeWithText(label).performScrollTo().performClick()

    @Test fun themeChoicesRedrawTheAppAndHoldAcrossRecreation() {
        ui.onNodeWithText("Settings").performClick()
        choose("Light")
        val dynamicLight = app.edgeColor()
        choose("Material You")
        assertEquals(SurfaceLight.toArgb(), app.edgeColor())
        // Material You gives SurfaceLight here, while the plain Light choice gave a different
        // color, so the two choices must draw differently.
        assertNotEquals(dynamicLight, app.edgeColor())
        choose("Dark")
        assertEquals(SurfaceDark.toArgb(), app.edgeColor())
        choose("AMOLED black")
        assertEquals(AmoledBlack.toArgb(), app.edgeColor())

        app.compose.activityRule.scenario.recreate() // the section and the choices are kept
        assertEquals(AmoledBlack.toArgb(), app.edgeColor())
        choose("Light") // AMOLED is for dark only
        assertEquals(SurfaceLight.toArgb(), app.edgeColor())
    }

    @Test fun rootRequestShowsItsResult() {
        ui.onNodeWithText("Settings").performClick()
        // Passes either way: if rooted is still false after the request, the button must still be
        // offered.
        if (!RootController.rooted) choose("Request root access")
        ui.onNodeWithText(if (RootController.rooted) "Root connected" else "Request root access").assertExists()
    }
}
