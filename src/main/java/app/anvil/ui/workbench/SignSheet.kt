/*
 * Lets the user pick APK signature schemes, signs a copy of an APK through a native call, then
 * offers a normal or root install of the signed file. SignSheet keeps the scheme toggles and a
 * phase value. Pressing Sign sets the phase to Working and launches signInto, whose Done or Error
 * result replaces the phase and chooses which block the sheet shows. signInto runs on the IO
 * dispatcher and turns any thrown failure into an Error holding its message. installApk hands the
 * file to the system installer through a FileProvider URI, while rootInstall runs pm install under
 * su.
 */
package app.anvil.ui.workbench

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import app.anvil.core.Native
import app.anvil.core.RootController
import app.anvil.ui.icons.AnvilIcons
import app.anvil.ui.theme.Mono
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SignSheet(
    apkPath: String,
    apkName: String,
    onDismiss: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // All three schemes start enabled. The remembered state survives recomposition but resets when
    // the sheet leaves composition.
    var v1 by remember { mutableStateOf(true) }
    var v2 by remember { mutableStateOf(true) }
    var v3 by remember { mutableStateOf(true) }
    // Starts in Config; the when below shows one block per phase.
    var phase by remember { mutableStateOf<SignPhase>(SignPhase.Config) }

    ModalBottomSheet(
        onDismissRequest = onDismiss,
    ) {
        Column(
            Modifier
                .padding(horizontal = 20.dp)
                .padding(bottom = 28.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(AnvilIcons.shield, null, tint = MaterialTheme.colorScheme.tertiary)
                Spacer(Modifier.width(10.dp))
                Text("Sign & install", style = MaterialTheme.typography.titleLarge)
            }
            Text(
                apkName,
                style = Mono.small,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(top = 2.dp, bottom = 12.dp)
            )

            // Copying the delegated phase into a local val lets the Done and Error branches smart
            // cast and read their fields.
            when (val state = phase) {
                is SignPhase.Config -> {
                    SchemeToggle("v1 — JAR signing", "Required below Android 7", v1) { v1 = it }
                    SchemeToggle("v2 — APK Signature Scheme", "Android 7+", v2) { v2 = it }
                    SchemeToggle("v3 — key rotation capable", "Android 9+", v3) { v3 = it }
                    Spacer(Modifier.height(8.dp))
                    // The root hint is read from RootController.rooted each time this text
                    // composes.
                    Text(
                        "Signed with Anvil's persistent debug key" +
                            if (RootController.rooted) " · root install available" else "",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.outline
                    )
                    Spacer(Modifier.height(16.dp))
                    // With every switch off the scheme mask would be 0, so Sign stays disabled
                    // until at least one scheme is on.
                    val enabled = v1 || v2 || v3
                    Button(onClick = {
                        phase = SignPhase.Working
                        scope.launch {
                            phase = signInto(context, apkPath, apkName, v1, v2, v3)
                        }
                    }, enabled = enabled, modifier = Modifier.fillMaxWidth()) {
                        Text("Sign")
                    }
                }

                SignPhase.Working -> {
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .padding(vertical = 20.dp),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        CircularProgressIndicator(Modifier.size(22.dp), strokeWidth = 2.dp)
                        Spacer(Modifier.width(12.dp))
                        Text("Signing…", style = MaterialTheme.typography.bodyMedium)
                    }
                }

                is SignPhase.Done -> {
                    Text(
                        "Signed",
                        style = MaterialTheme.typography.titleMedium,
                        color = MaterialTheme.colorScheme.tertiary,
                        fontWeight = FontWeight.SemiBold
                    )
                    // Shows only the first 24 characters of the digest string that signDebug
                    // returned.
                    Text(
                        "cert ${state.sha256.take(24)}…",
                        style = Mono.small,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    Spacer(Modifier.height(16.dp))
                    Button(
                        onClick = { installApk(context, state.outPath) },
                        modifier = Modifier.fillMaxWidth()
                    ) { Text("Install") }
                    if (RootController.rooted) {
                        Spacer(Modifier.height(8.dp))
                        // Launched on Dispatchers.IO because rootInstall blocks until the su
                        // process exits. Nothing in the sheet reports the outcome.
                        OutlinedButton(
                            onClick = { scope.launch(Dispatchers.IO) { rootInstall(context, state.outPath) } },
                            modifier = Modifier.fillMaxWidth()
                        ) { Text("Install silently (root)") }
                    }
                }

                is SignPhase.Error -> {
                    Text(
                        "Failed",
                        style = MaterialTheme.typography.titleMedium,
                        color = MaterialTheme.colorScheme.error
                    )
                    Text(
                        state.message,
                        style = Mono.small,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    Spacer(Modifier.height(12.dp))
                    // Returns to the toggles with their previous values kept, since v1..v3 are
                    // separate state from phase.
                    TextButton(onClick = { phase = SignPhase.Config }) { Text("Back") }
                }
            }
        }
    }
}

/**
 * One labelled switch row. The title and subtitle column takes the remaining width, and the
 * checked value is owned by the caller, which updates it in onCheckedChange.
 */
@Composable
private fun SchemeToggle(
    title: String,
    subtitle: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
) {
    Row(
        Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(Modifier.weight(1f)) {
            Text(title, style = MaterialTheme.typography.bodyMedium)
            Text(
                subtitle,
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.outline
            )
        }
        Switch(checked = checked, onCheckedChange = onCheckedChange)
    }
}

/**
 * Builds the output path, makes the key and output directories, and calls Native.signDebug. It
 * returns Done with the output path and the returned digest, or Error if any step throws.
 */
private suspend fun signInto(
    context: Context,
    apkPath: String,
    apkName: String,
    v1: Boolean, v2: Boolean, v3: Boolean,
): SignPhase = withContext(Dispatchers.IO) {
    runCatching {
        // mkdirs on an existing directory is harmless, so repeated signing reuses the same staging
        // folder.
        val staged = File(context.cacheDir, "staged").also { it.mkdirs() }
        // A trailing .apk is dropped before the suffix is added, so "app.apk" and "app" both give
        // "app-signed.apk".
        val outName = "${apkName.removeSuffix(".apk")}-signed.apk"
        val out = File(staged, outName)
        // Kept under filesDir rather than cacheDir so the key directory passed to the native
        // signer is not removed when the cache is cleared.
        val keyDir = File(context.filesDir, "keys").also { it.mkdirs() }

        // Bit mask of the enabled signature schemes: v1 = 1, v2 = 2, v3 = 4
        val schemes = (if (v1) 1 else 0) or (if (v2) 2 else 0) or (if (v3) 4 else 0)
        // With only v1 and v3 on, schemes is 1 or 4 = 5. minSdk is always passed as 1.
        val sha256 = Native.signDebug(
            inPath = apkPath,
            outPath = out.absolutePath,
            schemes = schemes,
            minSdk = 1,
            keyDir = keyDir.absolutePath
        )
        SignPhase.Done(out.absolutePath, sha256)
    }.getOrElse { SignPhase.Error(it.message ?: "signing failed") }
}

/**
 * The authority must match a FileProvider declared by the app whose paths cover the staged output;
 * otherwise getUriForFile throws and the click fails.
 */
private fun installApk(context: Context, path: String) {
    val uri = FileProvider.getUriForFile(
        context,
        "${context.packageName}.files",
        File(path)
    )
    val intent = Intent(Intent.ACTION_VIEW).apply {
        setDataAndType(uri, "application/vnd.android.package-archive")
        // NEW_TASK is needed because the context may not be an Activity. The read grant lets the
        // installer open the content URI.
        addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_GRANT_READ_URI_PERMISSION
        )
    }
    context.startActivity(intent)
}

private fun rootInstall(context: Context, path: String) {
    // Blocks the calling thread, a worker, until pm exits; failures are ignored.
    runCatching {
        // Wraps the path in single quotes and rewrites each embedded quote as '\'' so the shell
        // sees one argument; a'b becomes 'a'\''b'.
        val quoted = "'" + path.replace("'", "'\\''") + "'"
        // The -r flag lets pm replace an already installed package.
        ProcessBuilder("su", "-c", "pm install -r $quoted")
            .start()
            .waitFor()
    }
}
