package app.anvil.core

/** A field or method inside a class. */
data class DexMember(
    val isMethod: Boolean,
    val name: String,
    val signature: String,   // field type descriptor or full method prototype
    val access: Int,
)
