/*
 * Derives names and a method total from a dex class record.
 */
package app.anvil.core

/** One class defined in a classes.dex. */
data class DexClass(
    val descriptor: String,   // "Lcom/foo/Bar;"
    val access: Int,
    val directMethods: Int,
    val virtualMethods: Int,
) {
    /** Java-style name: "com.foo.Bar" */
    val javaName: String get() = descriptor.removePrefix("L").removeSuffix(";").replace('/', '.')
    val simpleName: String get() = javaName.substringAfterLast('.')
    /**
     * For "LBar;" there is no dot, so the package name is empty.
     */
    val packageName: String get() = javaName.substringBeforeLast('.', "")
    val methodCount: Int get() = directMethods + virtualMethods
}
