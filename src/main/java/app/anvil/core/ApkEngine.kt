package app.anvil.core

/**
 * Engine abstraction. [NativeApkEngine] is the implementation backed by the C library;
 * a different implementation can be used without touching callers.
 */
interface ApkEngine {
    fun entries(apkPath: String): List<ApkEntry>
    fun dexNames(apkPath: String): List<String>
    fun classes(apkPath: String, dexName: String): List<DexClass>
    fun members(apkPath: String, dexName: String, descriptor: String): List<DexMember>
    fun readEntry(apkPath: String, entry: String): ByteArray
    fun manifest(apkPath: String): String
    fun resources(apkPath: String): String
    fun signature(apkPath: String): String
    fun patchManifest(apkPath: String, outPath: String, xml: String)

    // Patcher
    fun disassemble(apkPath: String, dexName: String, descriptor: String): String
    fun rebuildClass(apkPath: String, outPath: String, dexName: String, descriptor: String, smali: String)
}
