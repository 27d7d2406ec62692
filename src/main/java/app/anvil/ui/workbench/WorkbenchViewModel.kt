package app.anvil.ui.workbench

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.anvil.core.ApkEngine
import app.anvil.core.NativeApkEngine
import app.anvil.core.SignatureReport
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class WorkbenchViewModel(
    private val apkPath: String,
    apkName: String,
    private val workDir: String? = null,
    private val engine: ApkEngine = NativeApkEngine,
) : ViewModel() {

    private val _state = MutableStateFlow(WorkbenchState(apkPath = apkPath, apkName = apkName))
    val state: StateFlow<WorkbenchState> = _state.asStateFlow()

    /** Edits run one at a time: the next reads [currentApk] only after this one has set [edited]. */
    private val editLock = Mutex()

    /** Whether an edit has been written to the working copy. */
    var edited: Boolean = false
        private set

    /** Path to operate on: the working copy once edited, else the source. */
    fun currentApk(): String =
        if (edited && workDir != null) workingPath() else apkPath

    private fun workingPath(): String =
        "$workDir/${_state.value.apkName.removeSuffix(".apk")}-patched.apk"

    /** Disassemble `descriptor` from the current APK to smali on a worker thread. */
    suspend fun disassemble(dexName: String, descriptor: String): String =
        withContext(Dispatchers.IO) {
            engine.disassemble(currentApk(), dexName, descriptor)
        }

    /**
     * Rebuild `descriptor` from `smali` into the working copy (never the
     * source), then make that the current one. Reports success on the main
     * thread. No-op (reports false) when there is no work dir.
     */
    fun rebuildClass(
        dexName: String,
        descriptor: String,
        smali: String,
        onDone: (Boolean) -> Unit,
    ) {
        // onDone runs synchronously on the caller's thread here.
        if (workDir == null) { onDone(false); return }
        viewModelScope.launch { editLock.withLock {
            val ok = withContext(Dispatchers.IO) {
                runCatching {
                    val input = currentApk()
                    val output = workingPath()
                    // Input and output must differ, so rebuild from a temp copy.
                    if (input == output) {
                        // Once edited, currentApk() already returns workingPath(), so every edit
                        // after the first would read and write the same file. Copying it to a
                        // ".tmp" sibling gives the engine a separate input.
                        val tmp = "$output.tmp"
                        File(input).copyTo(File(tmp), overwrite = true)
                        try { engine.rebuildClass(tmp, output, dexName, descriptor, smali) } finally { File(tmp).delete() }
                    } else {
                        engine.rebuildClass(input, output, dexName, descriptor, smali)
                    }
                }.isSuccess
            }
            // Set only on success, so after a failed first edit currentApk() still returns the
            // source. It runs after the IO block finishes, back on viewModelScope's dispatcher.
            if (ok) edited = true
            onDone(ok)
        } }
    }

    /**
     * Write `xml` as the manifest into the working copy.
     * Reports success on the main thread. No-op without a work dir.
     */
    fun patchManifest(xml: String, onDone: (Boolean) -> Unit) {
        if (workDir == null) { onDone(false); return }
        viewModelScope.launch { editLock.withLock {
            val ok = withContext(Dispatchers.IO) {
                runCatching {
                    val input = currentApk()
                    val output = workingPath()
                    if (input == output) {
                        val tmp = "$output.tmp"
                        File(input).copyTo(File(tmp), overwrite = true)
                        try { engine.patchManifest(tmp, output, xml) } finally { File(tmp).delete() }
                    } else {
                        engine.patchManifest(input, output, xml)
                    }
                }.isSuccess
            }
            if (ok) edited = true
            onDone(ok)
        } }
    }

    /**
     * Init blocks run in declaration order, so this must stay below _state. The Files tab starts
     * loading on construction.
     */
    init { select(WorkbenchTab.Files) }

    fun select(tab: WorkbenchTab) {
        _state.update { it.copy(tab = tab) }
        // Loading and loaded entries are kept, so reselecting a tab does not refetch. Only a
        // missing or Failed entry triggers a load, which makes reselection a retry.
        if (_state.value.data[tab] == null || _state.value.data[tab] is TabData.Failed) load(tab)
    }

    /** Pick a specific dex and lazily load its classes. */
    fun selectDex(name: String) {
        // Shown as Loading right away, before the worker finishes.
        put(WorkbenchTab.Dex, TabData.Loading)
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                runCatching {
                    val names = existingDexNames()
                    // Reads apkPath, not currentApk(), so class lists come from the source even
                    // after edits.
                    TabData.Dex(names, name, engine.classes(apkPath, name))
                }
            }
            put(WorkbenchTab.Dex, result.fold({ it }, { TabData.Failed(it.message ?: "dex error") }))
        }
    }

    private fun load(tab: WorkbenchTab) {
        put(tab, TabData.Loading)
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) { runCatching { fetch(tab) } }
            put(tab, result.fold({ it }, { TabData.Failed(it.message ?: "error") }))
        }
    }

    private fun fetch(tab: WorkbenchTab): TabData = when (tab) {
        WorkbenchTab.Files -> TabData.Files(engine.entries(apkPath))
        WorkbenchTab.Dex -> {
            val names = existingDexNames()
            // Stored as Failed, so select() tries again on the next visit to this tab.
            if (names.isEmpty()) TabData.Failed("no classes.dex in this archive")
            else TabData.Dex(names, names.first(), engine.classes(apkPath, names.first()))
        }
        WorkbenchTab.Manifest -> TabData.Text(engine.manifest(apkPath), syntax = "xml")
        WorkbenchTab.Resources -> TabData.Text(engine.resources(apkPath), syntax = "text")
        WorkbenchTab.Signature -> TabData.Signature(SignatureReport.parse(engine.signature(apkPath)))
    }

    /** Dex file names in the source APK. */
    private fun existingDexNames(): List<String> = engine.dexNames(apkPath)

    private fun put(tab: WorkbenchTab, data: TabData) =
        _state.update { it.copy(data = it.data + (tab to data)) }
}
