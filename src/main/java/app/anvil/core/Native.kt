package app.anvil.core

/**
 * JNI bridge to the Anvil C engine.
 * Packed results join fields with [US] and records with '\n'.
 */
object Native {
    const val US = '\u001F'

    /** Whether the native library loaded and initialised — false if the .so isn't present. */
    val available: Boolean = run {
        val loaded = runCatching { System.loadLibrary("anvil") }.isSuccess ||
            // Fall back to an explicit library path from the anvil.native.path system property.
            runCatching { System.getProperty("anvil.native.path")?.let { System.load(it) } != null }
                .getOrDefault(false)
        // The bridge only counts as available if nativeInit succeeds.
        loaded && runCatching { nativeInit() }.isSuccess
    }

    val version: String by lazy { if (available) nativeVersion() else "unavailable" }

    // ── Engine (read) ────────────────────────────────────────────────────────
    external fun apkEntries(path: String): String
    external fun apkDexNames(path: String): String
    external fun dexClasses(path: String, dexName: String): String
    external fun dexClassMembers(path: String, dexName: String, descriptor: String): String
    external fun apkReadEntry(path: String, entry: String): ByteArray
    external fun apkManifest(path: String): String
    external fun apkResources(path: String): String
    external fun apkSignature(path: String): String
    external fun zipCount(path: String): Int

    // ── Engine (write) ───────────────────────────────────────────────────────
    /** Write [inPath] to [outPath] with [entry] replaced by [data]. */
    external fun apkReplaceEntry(inPath: String, outPath: String, entry: String, data: ByteArray)
    /** Compile [xml] and return the binary AXML bytes (does not write a file). */
    external fun encodeManifest(xml: String): ByteArray

    // ── Patcher (smali ↔ dex) ────────────────────────────────────────────────
    external fun apkDecodeXml(path: String, entry: String): String
    external fun dexDisassembleClass(path: String, dexName: String, descriptor: String): String
    external fun dexRebuildClass(inPath: String, outPath: String, dexName: String, descriptor: String, editedSmali: String)

    // ── Signer ───────────────────────────────────────────────────────────────
    external fun signDebug(inPath: String, outPath: String, schemes: Int, minSdk: Int, keyDir: String): String

    // ── File system (FS tool) ────────────────────────────────────────────────
    external fun fsList(path: String): String
    external fun fsRead(path: String): ByteArray
    external fun fsWrite(path: String, data: ByteArray)
    external fun fsExists(path: String): Boolean
    external fun fsDelete(path: String, recursive: Boolean): Boolean
    external fun fsMkdirs(path: String): Boolean
    external fun fsCopy(from: String, to: String): Boolean
    external fun fsRename(from: String, to: String): Boolean

    // ── Privileged helper (root) ─────────────────────────────────────────────
    /** Start the privileged helper over root. Returns true if root was obtained. */
    external fun fsInit(helperPath: String): Boolean
    /** Whether the current session is privileged. */
    external fun fsIsRoot(): Boolean

    // ── File search ──────────────────────────────────────────────────────────
    /** Search the tree under [root] for [pattern], returning at most [maxResults] hits as packed rows. */
    external fun searchTree(root: String, pattern: String, regex: Boolean, caseSensitive: Boolean, maxResults: Int): String

    private external fun nativeVersion(): String
    private external fun nativeInit()
}
