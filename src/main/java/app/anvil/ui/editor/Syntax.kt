package app.anvil.ui.editor

/** Syntax flavor chosen for a file, by extension. */
enum class Syntax {
    Smali, Xml, Plain;

    companion object {
        /**
         * A name without a dot maps to Plain. Matching ignores case, so "A.XML" gives Xml.
         */
        fun forName(name: String): Syntax = when (name.substringAfterLast('.', "").lowercase()) {
            "smali" -> Smali
            "xml" -> Xml
            else -> Plain
        }
    }
}
