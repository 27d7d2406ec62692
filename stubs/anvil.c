/*
 * Stand-in for the JNI engine `anvil` (libanvil.so), which is not in this tree.
 * Each export of app.anvil.core.Native hands its arguments on to the static method of the same
 * name in app.anvil.stub.Engine (stubs/Engine.kt), which does the work on the JVM; an exception
 * thrown there reaches the Kotlin caller unchanged.
 */
#include <jni.h>

static jclass engine(JNIEnv *env, const char *name, const char *sig, jmethodID *m) {
    jclass c = (*env)->FindClass(env, "app/anvil/stub/Engine");
    *m = c ? (*env)->GetStaticMethodID(env, c, name, sig) : NULL;
    return *m ? c : NULL; /* NULL leaves the Java exception pending */
}

#define S jstring
#define EXPORT(ret, kind, name, sig, params, ...)                                              \
    JNIEXPORT ret JNICALL Java_app_anvil_core_Native_##name(JNIEnv *env, jobject self params) { \
        jmethodID m;                                                                           \
        jclass c = engine(env, #name, sig, &m);                                                \
        if (!c) return (ret) 0;                                                                \
        return (ret) (*env)->CallStatic##kind##Method(env, c, m __VA_ARGS__);                  \
    }
#define VOID_EXPORT(name, sig, params, ...)                                                     \
    JNIEXPORT void JNICALL Java_app_anvil_core_Native_##name(JNIEnv *env, jobject self params) { \
        jmethodID m;                                                                           \
        jclass c = engine(env, #name, sig, &m);                                                \
        if (c) (*env)->CallStaticVoidMethod(env, c, m __VA_ARGS__);                            \
    }
#define A(...) , __VA_ARGS__

VOID_EXPORT(nativeInit, "()V", )
EXPORT(jstring, Object, fsList, "(Ljava/lang/String;)Ljava/lang/String;", A(S p), , p)
EXPORT(jbyteArray, Object, fsRead, "(Ljava/lang/String;)[B", A(S p), , p)
VOID_EXPORT(fsWrite, "(Ljava/lang/String;[B)V", A(S p, jbyteArray data), , p, data)
EXPORT(jboolean, Boolean, fsExists, "(Ljava/lang/String;)Z", A(S p), , p)
EXPORT(jboolean, Boolean, fsDelete, "(Ljava/lang/String;Z)Z", A(S p, jboolean r), , p, r)
EXPORT(jboolean, Boolean, fsMkdirs, "(Ljava/lang/String;)Z", A(S p), , p)
EXPORT(jboolean, Boolean, fsCopy, "(Ljava/lang/String;Ljava/lang/String;)Z", A(S a, S b), , a, b)
EXPORT(jboolean, Boolean, fsRename, "(Ljava/lang/String;Ljava/lang/String;)Z", A(S a, S b), , a, b)
EXPORT(jboolean, Boolean, fsInit, "(Ljava/lang/String;)Z", A(S p), , p)
EXPORT(jstring, Object, searchTree, "(Ljava/lang/String;Ljava/lang/String;ZZI)Ljava/lang/String;",
       A(S root, S pattern, jboolean regex, jboolean cs, jint max), , root, pattern, regex, cs, max)
EXPORT(jstring, Object, apkEntries, "(Ljava/lang/String;)Ljava/lang/String;", A(S p), , p)
EXPORT(jstring, Object, apkDexNames, "(Ljava/lang/String;)Ljava/lang/String;", A(S p), , p)
EXPORT(jstring, Object, dexClasses, "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;", A(S p, S d), , p, d)
EXPORT(jstring, Object, apkManifest, "(Ljava/lang/String;)Ljava/lang/String;", A(S p), , p)
EXPORT(jstring, Object, apkResources, "(Ljava/lang/String;)Ljava/lang/String;", A(S p), , p)
EXPORT(jstring, Object, apkSignature, "(Ljava/lang/String;)Ljava/lang/String;", A(S p), , p)
EXPORT(jbyteArray, Object, encodeManifest, "(Ljava/lang/String;)[B", A(S xml), , xml)
VOID_EXPORT(apkReplaceEntry, "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;[B)V",
            A(S in, S out, S entry, jbyteArray data), , in, out, entry, data)
EXPORT(jstring, Object, dexDisassembleClass, "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;",
       A(S p, S d, S desc), , p, d, desc)
VOID_EXPORT(dexRebuildClass, "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V",
            A(S in, S out, S d, S desc, S smali), , in, out, d, desc, smali)
EXPORT(jstring, Object, signDebug, "(Ljava/lang/String;Ljava/lang/String;IILjava/lang/String;)Ljava/lang/String;",
       A(S in, S out, jint schemes, jint minSdk, S keyDir), , in, out, schemes, minSdk, keyDir)
