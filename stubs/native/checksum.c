/*
 * Stand-in for the app's native libchecksum (the real library is a binary that cannot be had).
 * It exports the two JNI methods that com.bellano.api.BaseApi declares:
 *   checksum(secret, params)  -> lower-case hex MD5 of  secret + "&" + k1=v1&k2=v2...  (keys sorted)
 *   apkSignature(context, a)  -> lower-case hex MD5 of  package name + ":" + a
 * The digest is taken with java.security.MessageDigest through JNI. The backend stand-in in
 * stubs/server checks "_at" with the same rule.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static jstring md5_hex(JNIEnv *env, jstring text) {
    jclass strCls = (*env)->FindClass(env, "java/lang/String");
    jmethodID getBytes = (*env)->GetMethodID(env, strCls, "getBytes", "(Ljava/lang/String;)[B");
    jbyteArray bytes = (jbyteArray)(*env)->CallObjectMethod(env, text, getBytes, (*env)->NewStringUTF(env, "UTF-8"));
    jclass mdCls = (*env)->FindClass(env, "java/security/MessageDigest");
    jmethodID getInstance = (*env)->GetStaticMethodID(env, mdCls, "getInstance", "(Ljava/lang/String;)Ljava/security/MessageDigest;");
    jobject md = (*env)->CallStaticObjectMethod(env, mdCls, getInstance, (*env)->NewStringUTF(env, "MD5"));
    if ((*env)->ExceptionCheck(env)) return NULL;
    jmethodID digest = (*env)->GetMethodID(env, mdCls, "digest", "([B)[B");
    jbyteArray out = (jbyteArray)(*env)->CallObjectMethod(env, md, digest, bytes);
    jsize n = (*env)->GetArrayLength(env, out);
    jbyte *d = (*env)->GetByteArrayElements(env, out, NULL);
    char hex[2 * 64 + 1];
    for (jsize i = 0; i < n && i < 64; i++) sprintf(hex + 2 * i, "%02x", (unsigned char)d[i]);
    hex[2 * n] = 0;
    (*env)->ReleaseByteArrayElements(env, out, d, JNI_ABORT);
    return (*env)->NewStringUTF(env, hex);
}

static jobject call_obj(JNIEnv *env, jobject o, const char *cls, const char *name, const char *sig) {
    jclass c = (*env)->FindClass(env, cls);
    return (*env)->CallObjectMethod(env, o, (*env)->GetMethodID(env, c, name, sig));
}

JNIEXPORT jstring JNICALL Java_com_bellano_api_BaseApi_checksum(JNIEnv *env, jobject self, jstring secret, jobject params) {
    jclass sbCls = (*env)->FindClass(env, "java/lang/StringBuilder");
    jmethodID sbInit = (*env)->GetMethodID(env, sbCls, "<init>", "()V");
    jmethodID append = (*env)->GetMethodID(env, sbCls, "append", "(Ljava/lang/Object;)Ljava/lang/StringBuilder;");
    jobject sb = (*env)->NewObject(env, sbCls, sbInit);
    (*env)->CallObjectMethod(env, sb, append, secret == NULL ? (*env)->NewStringUTF(env, "") : secret);
    if (params != NULL) {
        jclass treeCls = (*env)->FindClass(env, "java/util/TreeMap");
        jobject sorted = (*env)->NewObject(env, treeCls, (*env)->GetMethodID(env, treeCls, "<init>", "(Ljava/util/Map;)V"), params);
        if ((*env)->ExceptionCheck(env)) return NULL;
        jobject it = call_obj(env, call_obj(env, sorted, "java/util/Map", "entrySet", "()Ljava/util/Set;"),
                              "java/util/Set", "iterator", "()Ljava/util/Iterator;");
        jclass itCls = (*env)->FindClass(env, "java/util/Iterator");
        jmethodID hasNext = (*env)->GetMethodID(env, itCls, "hasNext", "()Z");
        jmethodID next = (*env)->GetMethodID(env, itCls, "next", "()Ljava/lang/Object;");
        jclass entryCls = (*env)->FindClass(env, "java/util/Map$Entry");
        jmethodID getKey = (*env)->GetMethodID(env, entryCls, "getKey", "()Ljava/lang/Object;");
        jmethodID getValue = (*env)->GetMethodID(env, entryCls, "getValue", "()Ljava/lang/Object;");
        jstring amp = (*env)->NewStringUTF(env, "&"), eq = (*env)->NewStringUTF(env, "="), empty = (*env)->NewStringUTF(env, "");
        while ((*env)->CallBooleanMethod(env, it, hasNext)) {
            jobject e = (*env)->CallObjectMethod(env, it, next);
            jobject v = (*env)->CallObjectMethod(env, e, getValue);
            (*env)->CallObjectMethod(env, sb, append, amp);
            (*env)->CallObjectMethod(env, sb, append, (*env)->CallObjectMethod(env, e, getKey));
            (*env)->CallObjectMethod(env, sb, append, eq);
            (*env)->CallObjectMethod(env, sb, append, v == NULL ? empty : v);
            (*env)->DeleteLocalRef(env, e);
            if (v != NULL) (*env)->DeleteLocalRef(env, v);
        }
    }
    return md5_hex(env, (jstring)call_obj(env, sb, "java/lang/Object", "toString", "()Ljava/lang/String;"));
}

JNIEXPORT jstring JNICALL Java_com_bellano_api_BaseApi_apkSignature(JNIEnv *env, jobject self, jobject context, jstring a) {
    jobject pkg = call_obj(env, context, "android/content/Context", "getPackageName", "()Ljava/lang/String;");
    if ((*env)->ExceptionCheck(env)) return NULL;
    jclass strCls = (*env)->FindClass(env, "java/lang/String");
    jmethodID concat = (*env)->GetMethodID(env, strCls, "concat", "(Ljava/lang/String;)Ljava/lang/String;");
    jobject s = (*env)->CallObjectMethod(env, pkg, concat, (*env)->NewStringUTF(env, ":"));
    s = (*env)->CallObjectMethod(env, s, concat, a == NULL ? (*env)->NewStringUTF(env, "") : a);
    return md5_hex(env, (jstring)s);
}
