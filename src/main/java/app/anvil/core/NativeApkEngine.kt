/*
 * Implements ApkEngine by calling the Native JNI functions, turning packed strings into ApkEntry,
 * DexClass and DexMember lists through Packed, and passing byte arrays, text and writes straight
 * through.
 */
package app.anvil.core

/**
 * The native engine — wraps the C library over JNI with parsing to typed models.
 */
object NativeApkEngine : ApkEngine {

    override fun entries(apkPath: String) = Packed.entries(Native.apkEntries(apkPath))
    /**
     * Dex names come one per line; blank lines, such as one left by a trailing newline, are
     * dropped.
     */
    override fun dexNames(apkPath: String) =
        Native.apkDexNames(apkPath).split('\n').filter { it.isNotBlank() }
    override fun classes(apkPath: String, dexName: String) =
        Packed.classes(Native.dexClasses(apkPath, dexName))
    override fun members(apkPath: String, dexName: String, descriptor: String) =
        Packed.members(Native.dexClassMembers(apkPath, dexName, descriptor))

    override fun readEntry(apkPath: String, entry: String) = Native.apkReadEntry(apkPath, entry)
    override fun manifest(apkPath: String) = Native.apkManifest(apkPath)
    override fun resources(apkPath: String) = Native.apkResources(apkPath)
    override fun signature(apkPath: String) = Native.apkSignature(apkPath)

    /**
     * Encodes the edited manifest to binary AXML first, then writes the APK to outPath with the
     * AndroidManifest.xml entry replaced by those bytes.
     */
    override fun patchManifest(apkPath: String, outPath: String, xml: String) {
        val axml = Native.encodeManifest(xml)
        Native.apkReplaceEntry(apkPath, outPath, "AndroidManifest.xml", axml)
    }

    override fun disassemble(apkPath: String, dexName: String, descriptor: String) =
        Native.dexDisassembleClass(apkPath, dexName, descriptor)

    override fun rebuildClass(apkPath: String, outPath: String, dexName: String, descriptor: String, smali: String) =
        Native.dexRebuildClass(apkPath, outPath, dexName, descriptor, smali)
}
