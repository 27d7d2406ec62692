/*
 * Stand-in for the JNI engine `anvil`, which is not in this tree: the JVM half of stubs/anvil.c,
 * whose exports of app.anvil.core.Native each land in the method of the same name here. The work
 * is handed on to served packages: smali-dexlib2 (dex classes), smali and baksmali (smali <-> class),
 * apksig (signing and verification), Bouncy Castle (the persistent debug key), commons-compress
 * (zip entries), pxb's axml (binary XML), apk-parser (resources.arsc), and the JDK (files, search).
 * Root is a plain stand-in too: a device's privileged helper can't be had here, so fsInit says yes
 * only where `su` grants uid 0, and the file calls work with the process's own rights.
 */
package app.anvil.stub

import app.anvil.core.Native.US
import com.android.apksig.ApkSigner
import com.android.apksig.ApkVerifier
import com.android.tools.smali.baksmali.Adaptors.ClassDefinition
import com.android.tools.smali.baksmali.BaksmaliOptions
import com.android.tools.smali.baksmali.formatter.BaksmaliWriter
import com.android.tools.smali.dexlib2.Opcodes
import com.android.tools.smali.dexlib2.dexbacked.DexBackedDexFile
import com.android.tools.smali.dexlib2.writer.io.MemoryDataStore
import com.android.tools.smali.dexlib2.writer.pool.DexPool
import com.android.tools.smali.smali.Smali
import com.android.tools.smali.smali.SmaliOptions
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream
import org.apache.commons.compress.archivers.zip.ZipFile
import org.bouncycastle.asn1.x500.X500Name
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder
import org.w3c.dom.Element
import net.dongliu.apk.parser.parser.ResourceTableParser
import pxb.android.axml.Axml
import pxb.android.axml.AxmlReader
import pxb.android.axml.AxmlWriter
import pxb.android.axml.NodeVisitor
import java.io.File
import java.io.StringWriter
import java.math.BigInteger
import java.nio.ByteBuffer
import java.nio.file.Files
import java.nio.file.LinkOption
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.MessageDigest
import java.security.PrivateKey
import java.security.cert.X509Certificate
import java.security.interfaces.ECPublicKey
import java.security.interfaces.RSAPublicKey
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.zip.CRC32
import java.util.zip.ZipEntry
import javax.xml.parsers.DocumentBuilderFactory

object Engine {
    private const val ANDROID_NS = "http://schemas.android.com/apk/res/android"

    @JvmStatic fun nativeInit() {}

    // ── File system ──────────────────────────────────────────────────────────

    /** name, kind (0 file, 1 dir, 2 symlink, 3 other), size, mtime (s), mode, link target. */
    @JvmStatic fun fsList(path: String): String {
        val files = File(path).listFiles() ?: throw java.io.IOException("cannot list $path")
        return files.joinToString("\n") { f ->
            val p = f.toPath()
            val link = Files.isSymbolicLink(p)
            val kind = when { link -> 2; f.isDirectory -> 1; f.isFile -> 0; else -> 3 }
            val mode = runCatching { Files.getAttribute(p, "unix:mode", LinkOption.NOFOLLOW_LINKS) as Int }.getOrDefault(0)
            val target = if (link) Files.readSymbolicLink(p).toString() else ""
            listOf(f.name, kind, if (kind == 0) f.length() else 0, f.lastModified() / 1000, mode, target).joinToString("$US")
        }
    }

    @JvmStatic fun fsRead(path: String) = File(path).readBytes()
    @JvmStatic fun fsWrite(path: String, data: ByteArray) = File(path).writeBytes(data)
    @JvmStatic fun fsExists(path: String) = File(path).exists()
    @JvmStatic fun fsDelete(path: String, recursive: Boolean) = if (recursive) File(path).deleteRecursively() else File(path).delete()
    @JvmStatic fun fsMkdirs(path: String) = File(path).mkdirs()
    /** Copies a file or a whole folder; an existing target is left alone and fails the copy. */
    @JvmStatic fun fsCopy(from: String, to: String) = runCatching { File(from).copyRecursively(File(to)) }.getOrDefault(false)
    @JvmStatic fun fsRename(from: String, to: String) =
        runCatching { Files.move(File(from).toPath(), File(to).toPath()); true }.getOrDefault(false)

    /**
     * helperPath is ignored in this stub. The answer comes only from running su and checking for
     * uid 0, with no privileged helper started from that path as it would be on a device.
     */
    @JvmStatic fun fsInit(helperPath: String): Boolean = runCatching {
        val su = ProcessBuilder("su", "-c", "id -u").redirectErrorStream(true).start()
        su.outputStream.close()
        val uid = su.inputStream.bufferedReader().readText().trim()
        su.waitFor() == 0 && uid == "0"
    }.getOrDefault(false)

    // ── Search ───────────────────────────────────────────────────────────────

    /** `FILE\t<path>` for each text file with matches, then `HIT\t<line>\t<text>`; at most [max] hits. */
    @JvmStatic fun searchTree(root: String, pattern: String, regex: Boolean, caseSensitive: Boolean, max: Int): String {
        val re = Regex(if (regex) pattern else Regex.escape(pattern), if (caseSensitive) emptySet() else setOf(RegexOption.IGNORE_CASE))
        val out = StringBuilder()
        var hits = 0
        for (f in File(root).walkTopDown().filter { it.isFile }) {
            if (hits >= max) break
            val bytes = runCatching { f.readBytes() }.getOrNull() ?: continue
            if (bytes.contains(0)) continue // binary
            var header = false
            bytes.decodeToString().lines().forEachIndexed { i, line ->
                if (hits < max && re.containsMatchIn(line)) {
                    if (!header) out.append("FILE\t").append(f.path).append('\n')
                    header = true
                    out.append("HIT\t").append(i + 1).append('\t').append(line).append('\n')
                    hits++
                }
            }
        }
        return out.toString()
    }

    // ── APK reading ──────────────────────────────────────────────────────────

    private fun <T> zip(path: String, block: (ZipFile) -> T): T = ZipFile.builder().setFile(path).get().use(block)

    private fun entry(path: String, name: String): ByteArray = zip(path) { z ->
        val e = z.getEntry(name) ?: throw IllegalArgumentException("no $name in this archive")
        z.getInputStream(e).use { it.readBytes() }
    }

    /** name, compressed size, size, method, data offset. */
    @JvmStatic fun apkEntries(path: String): String = zip(path) { z ->
        z.entriesInPhysicalOrder.toList().joinToString("\n") {
            listOf(it.name, it.compressedSize, it.size, it.method, it.dataOffset).joinToString("$US")
        }
    }

    @JvmStatic fun apkDexNames(path: String): String = zip(path) { z ->
        z.entries.toList().mapNotNull { DEX.matchEntire(it.name) }
            .sortedBy { it.groupValues[1].toIntOrNull() ?: 1 }.joinToString("\n") { it.value }
    }
    private val DEX = Regex("classes(\\d*)\\.dex")

    private fun dex(path: String, dexName: String) = DexBackedDexFile(Opcodes.getDefault(), entry(path, dexName))

    /** descriptor, access flags, direct methods, virtual methods. */
    @JvmStatic fun dexClasses(path: String, dexName: String): String = dex(path, dexName).classes.joinToString("\n") {
        listOf(it.type, it.accessFlags, it.directMethods.count(), it.virtualMethods.count()).joinToString("$US")
    }

    @JvmStatic fun dexDisassembleClass(path: String, dexName: String, descriptor: String): String {
        val cls = dex(path, dexName).classes.firstOrNull { it.type == descriptor }
            ?: throw IllegalArgumentException("no $descriptor in $dexName")
        val text = StringWriter()
        BaksmaliWriter(text).use { ClassDefinition(BaksmaliOptions(), cls).writeTo(it) }
        return text.toString()
    }

    // ── Binary XML and resources ─────────────────────────────────────────────

    /** AndroidManifest.xml as text; typed values read back by [encodeManifest]: true/false, 12, 0x1f, @0x7f010000. */
    @JvmStatic fun apkManifest(path: String): String {
        val axml = Axml().also { AxmlReader(entry(path, "AndroidManifest.xml")).accept(it) }
        val out = StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n")
        val prefixes = axml.nses.associate { it.uri to it.prefix }
        fun print(n: Axml.Node, depth: Int) {
            val pad = "    ".repeat(depth)
            out.append(pad).append('<').append(n.name)
            if (depth == 0) axml.nses.forEach { out.append(" xmlns:").append(it.prefix).append("=\"").append(escape(it.uri)).append('"') }
            for (a in n.attrs) {
                out.append(' ')
                a.ns?.let { out.append(prefixes[it] ?: it).append(':') }
                out.append(a.name).append("=\"").append(escape(typed(a.type, a.value))).append('"')
            }
            if (n.children.isEmpty()) out.append(" />\n") else {
                out.append(">\n")
                n.children.forEach { print(it, depth + 1) }
                out.append(pad).append("</").append(n.name).append(">\n")
            }
        }
        axml.firsts.forEach { print(it, 0) }
        return out.toString()
    }

    private fun typed(type: Int, value: Any?): String = when (type) {
        NodeVisitor.TYPE_REFERENCE -> "@0x%08x".format(value)
        NodeVisitor.TYPE_INT_HEX -> "0x%x".format(value)
        else -> value.toString()
    }

    private fun escape(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;")

    /** Readable XML back to binary XML; android attributes get their ids from android.R.attr. */
    @JvmStatic fun encodeManifest(xml: String): ByteArray {
        val doc = DocumentBuilderFactory.newInstance().apply { isNamespaceAware = true }
            .newDocumentBuilder().parse(xml.byteInputStream())
        val axml = Axml()
        var line = 1
        fun build(e: Element, parent: NodeVisitor) {
            val node = parent.child(e.namespaceURI, e.localName) as Axml.Node
            node.ln = line++
            val attrs = e.attributes
            for (i in 0 until attrs.length) {
                val a = attrs.item(i)
                if (a.nodeName == "xmlns" || a.prefix == "xmlns") {
                    axml.ns(a.localName, a.nodeValue, 1)
                    continue
                }
                val id = if (a.namespaceURI == ANDROID_NS) runCatching { android.R.attr::class.java.getField(a.localName).getInt(null) }
                    .getOrElse { throw IllegalArgumentException("unknown attribute android:${a.localName}") } else -1
                val v = a.nodeValue
                when {
                    v == "true" || v == "false" -> node.attr(a.namespaceURI, a.localName, id, NodeVisitor.TYPE_INT_BOOLEAN, v.toBoolean())
                    v.matches(Regex("@0x[0-9a-fA-F]{8}")) -> node.attr(a.namespaceURI, a.localName, id, NodeVisitor.TYPE_REFERENCE, v.drop(3).toLong(16).toInt())
                    v.matches(Regex("0x[0-9a-fA-F]{1,8}")) -> node.attr(a.namespaceURI, a.localName, id, NodeVisitor.TYPE_INT_HEX, v.drop(2).toLong(16).toInt())
                    v.matches(Regex("-?\\d{1,9}")) -> node.attr(a.namespaceURI, a.localName, id, NodeVisitor.TYPE_FIRST_INT, v.toInt())
                    else -> node.attr(a.namespaceURI, a.localName, id, NodeVisitor.TYPE_STRING, v)
                }
            }
            var c = e.firstChild
            while (c != null) {
                if (c is Element) build(c, node)
                c = c.nextSibling
            }
        }
        build(doc.documentElement, axml)
        return AxmlWriter().also { axml.accept(it) }.toByteArray()
    }

    /** One line per entry, from its default configuration: id, type/name = value. */
    @JvmStatic fun apkResources(path: String): String {
        val table = ResourceTableParser(ByteBuffer.wrap(entry(path, "resources.arsc"))).apply { parse() }.resourceTable
        val out = StringBuilder()
        for (pkgId in 1..0xff) {
            val pkg = table.getPackage(pkgId.toShort()) ?: continue
            for ((typeId, types) in pkg.typesMap.toSortedMap()) {
                val configs = types.sortedBy { if (it.locale.toString().isEmpty() && it.density == 0) 0 else 1 }
                for (i in 0 until (pkg.getTypeSpec(typeId)?.entryFlags?.size ?: 0)) {
                    val e = configs.firstNotNullOfOrNull { it.getResourceEntry(i) } ?: continue
                    val id = (pkgId shl 24) or (typeId.toInt() shl 16) or i
                    out.append("0x%08x %s/%s = %s\n".format(id, types[0].name, e.key, e.toStringValue(table, Locale.ROOT)))
                }
            }
        }
        return out.toString()
    }

    // ── APK writing ──────────────────────────────────────────────────────────

    /** Copies [inPath] to [outPath] entry by entry, with [entry]'s data replaced and its method kept. */
    @JvmStatic fun apkReplaceEntry(inPath: String, outPath: String, entry: String, data: ByteArray) = zip(inPath) { z ->
        if (z.getEntry(entry) == null) throw IllegalArgumentException("no $entry in this archive")
        ZipArchiveOutputStream(File(outPath)).use { out ->
            for (e in z.entriesInPhysicalOrder) {
                if (e.name != entry) { out.addRawArchiveEntry(e, z.getRawInputStream(e)); continue }
                val fresh = ZipArchiveEntry(entry).apply { method = e.method }
                if (e.method == ZipEntry.STORED) {
                    fresh.size = data.size.toLong()
                    fresh.crc = CRC32().apply { update(data) }.value
                }
                out.putArchiveEntry(fresh)
                out.write(data)
                out.closeArchiveEntry()
            }
        }
    }

    /** Assembles [smali] and writes [inPath] to [outPath] with that class in place of [descriptor] in [dexName]. */
    @JvmStatic fun dexRebuildClass(inPath: String, outPath: String, dexName: String, descriptor: String, smali: String) {
        val dir = Files.createTempDirectory("smali").toFile()
        try {
            val source = File(dir, "edit.smali").apply { writeText(smali) }
            val options = SmaliOptions().apply { outputDexFile = File(dir, "edit.dex").path }
            if (!Smali.assemble(options, listOf(source.path))) throw IllegalArgumentException("the smali does not assemble")
            val edited = DexBackedDexFile(Opcodes.getDefault(), File(options.outputDexFile).readBytes()).classes
            val original = dex(inPath, dexName)
            val pool = DexPool(original.opcodes)
            original.classes.filter { it.type != descriptor }.forEach(pool::internClass)
            edited.forEach(pool::internClass)
            val store = MemoryDataStore()
            pool.writeTo(store)
            apkReplaceEntry(inPath, outPath, dexName, store.data)
        } finally {
            dir.deleteRecursively()
        }
    }

    // ── Signing ──────────────────────────────────────────────────────────────

    /** schemes: v1 = 1, v2 = 2, v3 = 4. Returns the signing certificate's SHA-256 in hex. */
    @JvmStatic fun signDebug(inPath: String, outPath: String, schemes: Int, minSdk: Int, keyDir: String): String {
        val (key, cert) = debugKey(File(keyDir))
        ApkSigner.Builder(listOf(ApkSigner.SignerConfig.Builder("anvil", key, listOf(cert)).build()))
            .setInputApk(File(inPath)).setOutputApk(File(outPath)).setMinSdkVersion(minSdk)
            .setV1SigningEnabled(schemes and 1 != 0).setV2SigningEnabled(schemes and 2 != 0).setV3SigningEnabled(schemes and 4 != 0)
            .build().sign()
        return sha256(cert)
    }

    /** The debug key in [dir], made on first use and reused after. */
    private fun debugKey(dir: File): Pair<PrivateKey, X509Certificate> {
        val file = File(dir, "debug.p12")
        val pass = "android".toCharArray()
        val store = KeyStore.getInstance("PKCS12")
        if (file.exists()) file.inputStream().use { store.load(it, pass) } else {
            val pair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
            val name = X500Name("CN=Anvil Debug, O=Anvil")
            val now = System.currentTimeMillis()
            val holder = JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now), Date(now), Date(now + 30L * 365 * 86_400_000), name, pair.public)
                .build(JcaContentSignerBuilder("SHA256withRSA").build(pair.private))
            store.load(null, pass)
            store.setKeyEntry("debug", pair.private, pass, arrayOf(JcaX509CertificateConverter().getCertificate(holder)))
            dir.mkdirs()
            file.outputStream().use { store.store(it, pass) }
        }
        return store.getKey("debug", pass) as PrivateKey to store.getCertificate("debug") as X509Certificate
    }

    private fun sha256(cert: X509Certificate) =
        MessageDigest.getInstance("SHA-256").digest(cert.encoded).joinToString("") { "%02x".format(it) }

    /** V1, V2, V3, VERIFIED (1 or 0); CERT per signer; WARN and ERR lines. */
    @JvmStatic fun apkSignature(path: String): String {
        val r = ApkVerifier.Builder(File(path)).build().verify()
        val day = SimpleDateFormat("yyyy-MM-dd")
        val lines = mutableListOf(
            "V1$US${if (r.isVerifiedUsingV1Scheme) 1 else 0}", "V2$US${if (r.isVerifiedUsingV2Scheme) 1 else 0}",
            "V3$US${if (r.isVerifiedUsingV3Scheme) 1 else 0}", "VERIFIED$US${if (r.isVerified) 1 else 0}",
        )
        for (c in r.signerCertificates) {
            val bits = when (val k = c.publicKey) { is RSAPublicKey -> k.modulus.bitLength(); is ECPublicKey -> k.params.order.bitLength(); else -> 0 }
            lines += listOf("CERT", c.subjectX500Principal.name, c.issuerX500Principal.name, c.serialNumber.toString(16),
                c.publicKey.algorithm, bits, sha256(c), day.format(c.notBefore), day.format(c.notAfter)).joinToString("$US")
        }
        val warnings = r.warnings + r.v1SchemeSigners.flatMap { it.warnings } + r.v2SchemeSigners.flatMap { it.warnings } +
            r.v3SchemeSigners.flatMap { it.warnings }
        warnings.forEach { lines += "WARN$US$it" }
        r.allErrors.forEach { lines += "ERR$US$it" }
        return lines.joinToString("\n")
    }
}
