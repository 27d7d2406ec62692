package app.anvil.ui.icons

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.unit.dp

internal fun strokeIcon(name: String, vararg paths: String): ImageVector {
    // A 24dp size with a 24x24 viewport maps each path unit to 1dp.
    val b = ImageVector.Builder(name, 24.dp, 24.dp, 24f, 24f)
    for (d in paths) {
        // Paths are stroked with no fill, so closed shapes draw as outlines.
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

internal fun filledIcon(name: String, vararg paths: String): ImageVector {
    val b = ImageVector.Builder(name, 24.dp, 24.dp, 24f, 24f)
    // Fill only, with no stroke.
    for (d in paths) b.addPath(pathData = addPathNodes(d), fill = SolidColor(Color.Black))
    return b.build()
}

/** Picks an icon by file extension; directories get the folder icon. */
fun iconForFile(name: String, isDir: Boolean): ImageVector {
    if (isDir) return AnvilIcons.folder
    // When there is no dot, the extension is empty and the name gets the file icon. Only the last
    // extension counts, so "a.tar.gz" gives "gz". Lowercasing makes "X.PNG" match "png".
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
