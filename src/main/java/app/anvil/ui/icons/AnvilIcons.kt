/*
 * Builds a set of 24dp vector icons from SVG path strings, each created once as a lazy property of
 * a single object. Outline icons go through strokeIcon and solid ones through filledIcon; both
 * turn each path string into one path of an ImageVector. iconForFile then maps a file name and a
 * directory flag to one of these icons, so the file list and other screens share the same
 * instances.
 */
package app.anvil.ui.icons

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.unit.dp

/** 24dp vector icons, each built on first use. */
object AnvilIcons {
    /**
     * Kotlin's default lazy is synchronized, so the builder runs at most once even if several
     * threads read the property first at the same moment.
     */
    val folder: ImageVector by lazy {
        strokeIcon(
            "Folder",
            "M3 7.5A1.5 1.5 0 0 1 4.5 6H9l2 2h8.5A1.5 1.5 0 0 1 21 9.5v9A1.5 1.5 0 0 1 19.5 20h-15A1.5 1.5 0 0 1 3 18.5z",
        )
    }
    val file: ImageVector by lazy {
        strokeIcon(
            "File",
            "M14 3H7a1.5 1.5 0 0 0-1.5 1.5v15A1.5 1.5 0 0 0 7 21h10a1.5 1.5 0 0 0 1.5-1.5V7.5z",
            "M14 3v4.5h4.5",
        )
    }
    val apk: ImageVector by lazy {
        strokeIcon("Apk", "M7 11h10v6.5a1.5 1.5 0 0 1-1.5 1.5h-7A1.5 1.5 0 0 1 7 17.5z", "M7 10.2a5 5 0 0 1 10 0", "M9.4 4.6l1.2 2.1", "M14.6 4.6l-1.2 2.1")
    }
    val archive: ImageVector by lazy { strokeIcon("Archive", "M3.5 7.5h17v12h-17z", "M3.5 7.5l2-3h13l2 3", "M10 11h4") }
    val dex: ImageVector by lazy {
        strokeIcon("Dex", "M7.5 7.5h9v9h-9z", "M10 3.5v4", "M14 3.5v4", "M10 16.5v4", "M14 16.5v4", "M3.5 10h4", "M3.5 14h4", "M16.5 10h4", "M16.5 14h4")
    }
    val code: ImageVector by lazy { strokeIcon("Code", "M9 7l-5 5 5 5", "M15 7l5 5-5 5") }
    val image: ImageVector by lazy { strokeIcon("Image", "M4 5h16v14H4z", "M4 16l4.5-4.5 3.5 3.5 3-3 4.5 4.5", "M9.2 9.2a1.2 1.2 0 1 1-2.4 0 1.2 1.2 0 0 1 2.4 0") }
    val hex: ImageVector by lazy { strokeIcon("Hex", "M9 4L7 20", "M17 4l-2 16", "M4 9h16", "M3.5 15h16") }

    /**
     * The hex screen's back button reuses this arrow rather than defining its own.
     */
    val up: ImageVector by lazy { strokeIcon("Up", "M12 19.5V5", "M5.5 11.5L12 5l6.5 6.5") }
    val home: ImageVector by lazy { strokeIcon("Home", "M4 11l8-7 8 7", "M6.5 9.5V20h11V9.5") }

    val copy: ImageVector by lazy { strokeIcon("Copy", "M9 9h10v12H9z", "M5.5 15.5V3h10") }
    val move: ImageVector by lazy { strokeIcon("Move", "M3.5 12h13", "M12.5 7.5L17 12l-4.5 4.5", "M20.5 5v14") }
    val trash: ImageVector by lazy { strokeIcon("Trash", "M4 7h16", "M9 7V4.5h6V7", "M6.5 7l1 13h9l1-13") }
    val search: ImageVector by lazy { strokeIcon("Search", "M11 4a7 7 0 1 0 0 14 7 7 0 0 0 0-14", "M16.2 16.2L21 21") }
    val sort: ImageVector by lazy { strokeIcon("Sort", "M4 7h13", "M4 12h9", "M4 17h5") }
    val hidden: ImageVector by lazy { strokeIcon("Hidden", "M3 3l18 18", "M10.6 6.3A9.5 9.5 0 0 1 21 12a15 15 0 0 1-3 3.7", "M6.4 7.4A15 15 0 0 0 3 12a9.5 9.5 0 0 0 12.6 4.4") }
    val refresh: ImageVector by lazy { strokeIcon("Refresh", "M20 12a8 8 0 1 1-2.4-5.7", "M20.5 4v4.5H16") }
    val check: ImageVector by lazy { strokeIcon("Check", "M5 13l4 4L19 7") }
    val close: ImageVector by lazy { strokeIcon("Close", "M6 6l12 12", "M18 6L6 18") }
    val plus: ImageVector by lazy { strokeIcon("Plus", "M12 5v14", "M5 12h14") }
    val edit: ImageVector by lazy { strokeIcon("Edit", "M4 20h4l10-10-4-4L4 16z", "M14.5 5.5l4 4") }
    /**
     * Each dot is drawn as two half-circle arcs of radius 1.6, so it needs a fill rather than a
     * stroke. The centres are (12, 6.8), (12, 12) and (12, 17.2), giving a gap of 2 between dots.
     */
    val more: ImageVector by lazy { filledIcon("More", "M12 5.2a1.6 1.6 0 1 1 0 3.2 1.6 1.6 0 0 1 0-3.2z", "M12 10.4a1.6 1.6 0 1 1 0 3.2 1.6 1.6 0 0 1 0-3.2z", "M12 15.6a1.6 1.6 0 1 1 0 3.2 1.6 1.6 0 0 1 0-3.2z") }

    val shield: ImageVector by lazy { strokeIcon("Shield", "M12 3l7.5 3v6c0 4.3-3.2 6.9-7.5 9.5C7.7 18.9 4.5 16.3 4.5 12V6z", "M9 12l2.2 2.2L15.5 10") }
    val terminal: ImageVector by lazy { strokeIcon("Terminal", "M4 5h16v14H4z", "M8 10l2.6 2L8 14", "M13 14.2h3.6") }
    /**
     * Uses the same outline path as shield, with an upward arrow in place of the check mark.
     */
    val root: ImageVector by lazy {
        strokeIcon("Root", "M12 3l7.5 3v6c0 4.3-3.2 6.9-7.5 9.5C7.7 18.9 4.5 16.3 4.5 12V6z", "M12 8.5v7", "M8.8 11.2L12 8.5l3.2 2.7")
    }
    val anvil: ImageVector by lazy { filledIcon("Anvil", "M3 9h12l4 2-4 2h-3v2l3 5H6l3-5v-2H3z") }

    // Placeholders, one solid shape each: an almond, a disc and a square.
    val eye: ImageVector by lazy { filledIcon("Eye", "M2 12Q12 2 22 12Q12 22 2 12z") }
    val noElevation: ImageVector by lazy { filledIcon("NoElevation", "M12 5a7 7 0 1 0 0 14 7 7 0 0 0 0-14z") }
    val selectAll: ImageVector by lazy { filledIcon("SelectAll", "M4 4h16v16H4z") }
}

/**
 * Draws each path string as its own open outline: black stroke, width 1.8 and rounded caps and
 * joins, with no fill. This suits single segments such as "M12 5v14" that a fill alone would not
 * show.
 */
internal fun strokeIcon(name: String, vararg paths: String): ImageVector {
    // The arguments are the name, the 24dp default width and height, and a 24×24 viewport, so one
    // path unit equals one dp at default size.
    val b = ImageVector.Builder(name, 24.dp, 24.dp, 24f, 24f)
    for (d in paths) {
        // Paths are added in argument order, and later ones paint over earlier ones where they
        // overlap.
        b.addPath(
            pathData = addPathNodes(d),
            stroke = SolidColor(Color.Black),
            strokeLineWidth = 1.8f,
            strokeLineCap = StrokeCap.Round,
            strokeLineJoin = StrokeJoin.Round,
        )
    }
    return b.build()
}

/**
 * Fills each path in black with no stroke, so only closed shapes render visibly.
 */
internal fun filledIcon(name: String, vararg paths: String): ImageVector {
    val b = ImageVector.Builder(name, 24.dp, 24.dp, 24f, 24f)
    for (d in paths) b.addPath(pathData = addPathNodes(d), fill = SolidColor(Color.Black))
    return b.build()
}

/** Picks an icon by file extension; directories get the folder icon. */
fun iconForFile(name: String, isDir: Boolean): ImageVector {
    // Checked before the extension, so a directory named "backup.zip" still gets the folder icon.
    if (isDir) return AnvilIcons.folder
    // Only the text after the last dot counts, compared in lower case. "Classes.DEX" gives "dex",
    // and "a.tar.gz" gives "gz", which maps to archive. A name with no dot or a trailing dot gives
    // "", which falls to the file icon.
    return when (name.substringAfterLast('.', "").lowercase()) {
        "dex", "odex", "vdex", "oat", "art" -> AnvilIcons.dex
        "apk", "apks", "xapk", "aab" -> AnvilIcons.apk
        "zip", "jar", "aar", "7z", "rar", "tar", "gz", "xz" -> AnvilIcons.archive
        "kt", "java", "smali", "py", "js", "ts", "rs", "c", "cpp", "h", "go", "sh", "json", "xml", "yml", "yaml", "html", "css", "gradle" -> AnvilIcons.code
        "png", "jpg", "jpeg", "gif", "webp", "bmp", "ico", "svg" -> AnvilIcons.image
        "so", "bin", "dat", "img", "arsc" -> AnvilIcons.hex
        else -> AnvilIcons.file
    }
}
