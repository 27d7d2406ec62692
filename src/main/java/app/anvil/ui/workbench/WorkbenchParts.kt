/*
 * Stateless composables and snackbar helpers that render a parsed APK. They cover the header text
 * drawn from the view model's state, one row per dex class or archive entry, and the signature
 * report's verdict, certificates and issues. Each piece takes only the data it draws plus
 * callbacks, so selection, signing and back navigation stay with the caller. The snackbar helpers
 * suspend until their message is dismissed.
 */
package app.anvil.ui.workbench

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.anvil.core.ApkEntry
import app.anvil.core.DexClass
import app.anvil.core.SignatureReport
import app.anvil.core.SignerCert
import app.anvil.data.humanSize
import app.anvil.ui.icons.AnvilIcons
import app.anvil.ui.theme.Mono

// Pieces of WorkbenchScreen: its top bar, result snackbars, and the rows of each tab.

@Composable
internal fun TopBarTitle(vm: WorkbenchViewModel, state: WorkbenchState) {
    // The second line reports the file's state: once the view model marks an edit, it shows a
    // fixed label instead of the path.
    Column {
        Text(state.apkName, style = MaterialTheme.typography.titleMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
        Text(
            if (vm.edited) "working copy · edited" else state.apkPath,
            style = Mono.small, color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 1, overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * The auto-mirrored arrow flips in right-to-left layouts.
 */
@Composable
internal fun TopBarNavigation(onBack: () -> Unit) {
    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Rounded.ArrowBack, "Back") }
}

@Composable
internal fun TopBarActions(onSign: () -> Unit) {
    IconButton(onClick = onSign) { Icon(AnvilIcons.shield, "Sign") }
}

/**
 * showSnackbar suspends until the message goes away, so callers must run this from a coroutine.
 */
internal suspend fun SnackbarHostState.showRebuildResult(ok: Boolean) {
    showSnackbar(if (ok) "Class rebuilt into the working copy" else "Rebuild failed")
}

internal suspend fun SnackbarHostState.showPatchResult(ok: Boolean) {
    showSnackbar(if (ok) "Manifest written to the working copy" else "Manifest patch failed")
}

@Composable
internal fun TextContent(text: String, scroll: ScrollState) {
    // Long lines scroll sideways instead of wrapping; the caller owns the ScrollState, so the
    // caller decides how long the position lasts.
    Text(text, style = Mono.small, modifier = Modifier.horizontalScroll(scroll).padding(12.dp))
}

@Composable
internal fun DexClassRow(cls: DexClass, onSelect: (DexClass) -> Unit) {
    // The whole row is clickable and hands the class itself to onSelect.
    Row(
        Modifier.fillMaxWidth().clickable { onSelect(cls) }.padding(horizontal = 12.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the names the spare width, which keeps the method count at the right
        // edge.
        Column(Modifier.weight(1f)) {
            Text(cls.simpleName, style = MaterialTheme.typography.bodyMedium)
            Text(cls.packageName, style = Mono.small, color = MaterialTheme.colorScheme.outline)
        }
        Text("${cls.methodCount} methods", style = Mono.small, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
    HorizontalDivider()
}

@Composable
internal fun FileEntryRow(entry: ApkEntry) {
    // Entry rows are not clickable; they only list the name and size.
    Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp)) {
        Text(entry.name, style = Mono.small, modifier = Modifier.weight(1f), maxLines = 1, overflow = TextOverflow.Ellipsis)
        // Stored entries show the word stored; others show ratio times 100 rounded to a whole
        // percent, so 0.42 prints 42%.
        Text(
            humanSize(entry.uncompSize) + if (entry.stored) "  stored" else "  %.0f%%".format(entry.ratio * 100),
            style = Mono.small, color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

@Composable
internal fun SignatureHeader(report: SignatureReport) {
    Column(Modifier.padding(bottom = 8.dp)) {
        // Colour marks the verdict: tertiary when verified, error otherwise.
        Text(if (report.verified) "Verified" else "Not verified", style = MaterialTheme.typography.titleMedium,
            color = if (report.verified) MaterialTheme.colorScheme.tertiary else MaterialTheme.colorScheme.error)
        // schemes is shown as the report gives it, for example "v2, v3" or "unsigned".
        Text("Schemes: ${report.schemes}", style = MaterialTheme.typography.bodyMedium)
    }
}

@Composable
internal fun CertificateItem(cert: SignerCert) {
    // Six labelled lines per certificate; the key algorithm and size share one line, and validity
    // is shown as a range.
    Column(Modifier.padding(vertical = 8.dp)) {
        CertRow("Subject", cert.subject)
        CertRow("Issuer", cert.issuer)
        CertRow("Serial", cert.serial)
        CertRow("Key", "${cert.keyAlgorithm} ${cert.keyBits}")
        CertRow("SHA-256", cert.sha256)
        CertRow("Valid", "${cert.notBefore} – ${cert.notAfter}")
    }
    HorizontalDivider()
}

@Composable
internal fun SignatureIssues(report: SignatureReport) {
    // Errors are drawn before warnings whatever their order in the report; with neither, only the
    // padded empty column remains.
    Column(Modifier.padding(vertical = 8.dp)) {
        report.errors.forEach { Text("Error: $it", style = Mono.small, color = MaterialTheme.colorScheme.error) }
        report.warnings.forEach { Text("Warning: $it", style = Mono.small, color = MaterialTheme.colorScheme.tertiary) }
    }
}
