/*
 * Opens a bundled sample APK in the app under Robolectric and walks the workbench: its tabs, class
 * and manifest edits, signing, and errors. Results are checked three ways: through the texts on
 * screen, through NativeApkEngine reading the APK on disk, and through the WorkbenchViewModel
 * taken from the activity's ViewModelProvider under the APK's path. Edits must land in the working
 * copy that currentApk() names and leave the opened file byte for byte as it was. Each test needs
 * openSample() first, and UI-bound calls go through ui.runOnUiThread.
 */
package app.anvil

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.lifecycle.ViewModelProvider
import app.anvil.core.NativeApkEngine
import app.anvil.core.SignatureReport
import app.anvil.ui.workbench.TabData
import app.anvil.ui.workbench.WorkbenchTab
import app.anvil.ui.workbench.WorkbenchViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class WorkbenchTest {
    private val app = AppRule()
    /**
     * As in the settings tests, the temporary folder wraps the compose rule so it outlives the
     * activity.
     */
    @get:Rule val rules: RuleChain = RuleChain.outerRule(app.temp).around(app.compose)
    private val ui get() = app.compose

    /** sample.apk: org.example.sample, unsigned, with Greeter and util.Helper in classes.dex. */
    private fun openSample(): File {
        // TemporaryFolder.newFolder throws if the folder already exists, so openSample can run
        // only once per test.
        val apk = File(app.temp.newFolder("apks"), "sample.apk")
        // The resource is copied to a real file because the engine calls take file paths. The !!
        // fails the test at once if sample.apk is missing from the test resources.
        javaClass.getResourceAsStream("/sample.apk")!!.use { apk.outputStream().use(it::copyTo) }
        app.open(apk)
        return apk
    }

    /**
     * The ViewModel is looked up with the APK's path as its key. The assertions rely on this being
     * the instance that drives the open workbench.
     */
    private fun model(apk: File) = ViewModelProvider(app.activity)[apk.path, WorkbenchViewModel::class.java]

    private fun tab(name: String, expect: String) {
        ui.onNodeWithText(name).performClick()
        // substring = true lets expect match part of a longer text, such as one line of the
        // manifest.
        app.waitForText(expect, substring = true)
    }

    /** Edits the manifest in the editor and saves it; [snackbar] is the result shown. */
    private fun editManifest(snackbar: String, change: (String) -> String) {
        // The semantics action calls the button's click handler directly, so the snackbar lying
        // over it cannot take the touch.
        ui.onNode(AppRule.bareButton).performSemanticsAction(SemanticsActions.OnClick) // Edit, under the snackbar
        val xml = app.editor().text.toString()
        // The editor is a view, so its text is replaced on the UI thread.
        ui.runOnUiThread { app.editor().setText(change(xml)) }
        ui.onNodeWithContentDescription("Save").performClick()
        app.waitForText(snackbar)
    }

    @Test fun showsWhatTheApkHolds() {
        openSample()
        app.waitForText("3 entries")
        ui.onNodeWithText("AndroidManifest.xml").assertExists()
        ui.onNodeWithText("classes.dex").assertExists()
        tab("Dex", "2 classes")
        ui.onNodeWithText("Greeter").assertExists()
        ui.onNodeWithText("org.example.sample.util").assertExists()
        tab("Manifest", "package=\"org.example.sample\"")
        ui.onNodeWithText("android:minSdkVersion=\"24\"", substring = true).assertExists()
        tab("Resources", "string/app_name = Sample")
        ui.onNodeWithText("color/accent = ff3a5f8a", substring = true).assertExists()
        tab("Signature", "Schemes: unsigned")
        ui.onNodeWithText("Not verified").assertExists()
    }

    @Test fun rebuildsAnEditedClassAndManifestIntoTheWorkingCopy() {
        val apk = openSample()
        val source = apk.readBytes()
        tab("Dex", "Greeter")
        ui.onNodeWithText("Greeter").performClick()
        val smali = app.editor().text.toString()
        assertTrue(smali, smali.contains("const-string v0, \"hello\""))
        ui.runOnUiThread { app.editor().setText(smali.replace("\"hello\"", "\"howdy\"")) }
        ui.onNodeWithContentDescription("Save").performClick()
        app.waitForText("Class rebuilt into the working copy")
        val vm = model(apk)
        assertTrue(vm.currentApk().endsWith("sample-patched.apk"))
        assertTrue(source.contentEquals(apk.readBytes()))
        // Back from the editor, Greeter is still listed, so the same click reopens it.
        ui.onNodeWithText("Greeter").performClick() // reopening disassembles the working copy
        assertTrue(app.editor().text.toString().contains("\"howdy\""))
        ui.onNodeWithContentDescription("Back").performClick()

        tab("Manifest", "versionName=\"1.0\"")
        editManifest("Manifest written to the working copy") { it.replace("versionName=\"1.0\"", "versionName=\"2.0b\"") }
        // Both edits must show in the one current working copy: the manifest change was made on
        // top of the rebuilt class, not in place of it.
        assertTrue(NativeApkEngine.manifest(vm.currentApk()).contains("android:versionName=\"2.0b\""))
        assertTrue(NativeApkEngine.disassemble(vm.currentApk(), "classes.dex", "Lorg/example/sample/Greeter;").contains("howdy"))
    }

    @Test fun aSecondEditWaitsForTheFirst() {
        val apk = openSample()
        val vm = model(apk)
        val greeter = "Lorg/example/sample/Greeter;"
        // Both edited texts are prepared straight from the engine on the untouched APK, so only
        // the model's handling of the two requests is under test.
        val smali = NativeApkEngine.disassemble(apk.path, "classes.dex", greeter).replace("\"hello\"", "\"howdy\"")
        val xml = NativeApkEngine.manifest(apk.path).replace("versionName=\"1.0\"", "versionName=\"2.0b\"")
        val done = mutableListOf<Boolean>()
        ui.runOnUiThread {
            // The two requests are made in the same UI-thread turn, so the manifest patch is asked
            // for before the rebuild can report. The final checks need both changes in one
            // currentApk().
            vm.rebuildClass("classes.dex", greeter, smali) { done += it }
            vm.patchManifest(xml) { done += it }
        }
        ui.waitUntil(20_000) { ui.waitForIdle(); done.size == 2 } // idling runs the posted results
        // Each callback adds its success flag; two trues mean neither request failed.
        assertEquals(listOf(true, true), done)
        assertTrue(NativeApkEngine.disassemble(vm.currentApk(), "classes.dex", greeter).contains("howdy"))
        assertTrue(NativeApkEngine.manifest(vm.currentApk()).contains("versionName=\"2.0b\""))
    }

    @Test fun signsWithTheChosenSchemes() {
        openSample()
        ui.onNodeWithContentDescription("Sign").performClick()
        ui.onNodeWithText("Sign & install").assertExists()
        // Toggling v3 leaves the other switches as the sheet set them.
        ui.onAllNodes(isToggleable())[2].performClick() // v3's switch: the sheet lists v1, v2, v3
        ui.onNodeWithText("Sign").performClick()
        app.waitForText("Signed")
        // The signed output is staged under the cache dir with -signed added to the base name.
        val signed = File(app.activity.cacheDir, "staged/sample-signed.apk")
        val report = SignatureReport.parse(NativeApkEngine.signature(signed.path))
        assertTrue(report.verified)
        assertEquals("v2", report.schemes) // v1 signs too, but the verifier omits it at minSdkVersion 24
        assertEquals(1, report.certs.size)
        assertTrue(report.certs[0].subject.contains("CN=Anvil Debug"))
        // The screen shows the first 24 hex digits of the certificate's SHA-256 and then an
        // ellipsis; a 64-digit digest is cut to its first 24.
        ui.onNodeWithText("cert ${report.certs[0].sha256.take(24)}…").assertExists()
        ui.onNodeWithText("Install").performClick() // handed to the installer through the FileProvider
        // The install intent's data must be a FileProvider content URI on the staged path, not a
        // file path.
        assertEquals("content://app.anvil.files/staged/sample-signed.apk", shadowOf(app.activity).nextStartedActivity.data.toString())
    }

    @Test fun failuresShowAsErrors() {
        // Plain text is no zip archive, so reading it must fail.
        val bad = File(app.temp.newFolder("bad"), "broken.apk").apply { writeText("not a zip") }
        app.open(bad)
        // Waits up to 10 s for the Files tab of that model to hold TabData.Failed, rather than
        // waiting for a text on screen.
        ui.waitUntil(10_000) { model(bad).state.value.data[WorkbenchTab.Files] is TabData.Failed }
        // Leaves the broken workbench so the sample can be opened next.
        ui.onNodeWithContentDescription("Back").performClick()

        val apk = openSample()
        tab("Dex", "Greeter")
        ui.onNodeWithText("Greeter").performClick()
        // The method has no body or .end method, so the smali cannot assemble.
        ui.runOnUiThread { app.editor().setText(".class public Lorg/example/sample/Greeter;\n.method broken") }
        ui.onNodeWithContentDescription("Save").performClick()
        app.waitForText("Rebuild failed")
        tab("Manifest", "versionName")
        // An attribute name that is not in the android namespace's list makes the patch fail.
        editManifest("Manifest patch failed") { it.replace("android:versionCode", "android:noSuchAttribute") }
        // Neither failed save may mark the model as edited.
        assertFalse(model(apk).edited)
    }
}
