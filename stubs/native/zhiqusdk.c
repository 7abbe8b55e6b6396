/*
 * Stand-in for the native library zhiqusdk (com.teltario.sdk.utils): signs API requests and
 * response bodies with SHA-256.
 *
 * getAPISignature: sig = time + ":" + hex(SHA-256(method + "\n" + url + "\n" + time + "\n" + body)),
 * with time = utils.getTime(context) in decimal and the strings as UTF-8; returns [url, sig].
 * getSignature(s): hex(SHA-256(s as UTF-8)), lower case.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <string.h>

typedef struct {
    uint32_t h[8];
    uint8_t buf[64];
    uint64_t len;
    size_t n;
} Sha256;

static const uint32_t K[64] = {
    0x428a2f98, 0x71374491, 0xb5c0fbcf, 0xe9b5dba5, 0x3956c25b, 0x59f111f1, 0x923f82a4, 0xab1c5ed5,
    0xd807aa98, 0x12835b01, 0x243185be, 0x550c7dc3, 0x72be5d74, 0x80deb1fe, 0x9bdc06a7, 0xc19bf174,
    0xe49b69c1, 0xefbe4786, 0x0fc19dc6, 0x240ca1cc, 0x2de92c6f, 0x4a7484aa, 0x5cb0a9dc, 0x76f988da,
    0x983e5152, 0xa831c66d, 0xb00327c8, 0xbf597fc7, 0xc6e00bf3, 0xd5a79147, 0x06ca6351, 0x14292967,
    0x27b70a85, 0x2e1b2138, 0x4d2c6dfc, 0x53380d13, 0x650a7354, 0x766a0abb, 0x81c2c92e, 0x92722c85,
    0xa2bfe8a1, 0xa81a664b, 0xc24b8b70, 0xc76c51a3, 0xd192e819, 0xd6990624, 0xf40e3585, 0x106aa070,
    0x19a4c116, 0x1e376c08, 0x2748774c, 0x34b0bcb5, 0x391c0cb3, 0x4ed8aa4a, 0x5b9cca4f, 0x682e6ff3,
    0x748f82ee, 0x78a5636f, 0x84c87814, 0x8cc70208, 0x90befffa, 0xa4506ceb, 0xbef9a3f7, 0xc67178f2
};

#define ROR(x, r) (((x) >> (r)) | ((x) << (32 - (r))))

static void sha_block(Sha256 *s, const uint8_t *p) {
    uint32_t w[64], a, b, c, d, e, f, g, h, t1, t2;
    int i;
    for (i = 0; i < 16; i++) {
        w[i] = (uint32_t) p[i * 4] << 24 | (uint32_t) p[i * 4 + 1] << 16 | (uint32_t) p[i * 4 + 2] << 8 | p[i * 4 + 3];
    }
    for (i = 16; i < 64; i++) {
        uint32_t s0 = ROR(w[i - 15], 7) ^ ROR(w[i - 15], 18) ^ (w[i - 15] >> 3);
        uint32_t s1 = ROR(w[i - 2], 17) ^ ROR(w[i - 2], 19) ^ (w[i - 2] >> 10);
        w[i] = w[i - 16] + s0 + w[i - 7] + s1;
    }
    a = s->h[0]; b = s->h[1]; c = s->h[2]; d = s->h[3];
    e = s->h[4]; f = s->h[5]; g = s->h[6]; h = s->h[7];
    for (i = 0; i < 64; i++) {
        t1 = h + (ROR(e, 6) ^ ROR(e, 11) ^ ROR(e, 25)) + ((e & f) ^ (~e & g)) + K[i] + w[i];
        t2 = (ROR(a, 2) ^ ROR(a, 13) ^ ROR(a, 22)) + ((a & b) ^ (a & c) ^ (b & c));
        h = g; g = f; f = e; e = d + t1;
        d = c; c = b; b = a; a = t1 + t2;
    }
    s->h[0] += a; s->h[1] += b; s->h[2] += c; s->h[3] += d;
    s->h[4] += e; s->h[5] += f; s->h[6] += g; s->h[7] += h;
}

static void sha_init(Sha256 *s) {
    static const uint32_t iv[8] = {
        0x6a09e667, 0xbb67ae85, 0x3c6ef372, 0xa54ff53a, 0x510e527f, 0x9b05688c, 0x1f83d9ab, 0x5be0cd19
    };
    memcpy(s->h, iv, sizeof(iv));
    s->len = 0;
    s->n = 0;
}

static void sha_update(Sha256 *s, const uint8_t *p, size_t len) {
    s->len += len;
    while (len > 0) {
        size_t k = 64 - s->n < len ? 64 - s->n : len;
        memcpy(s->buf + s->n, p, k);
        s->n += k;
        p += k;
        len -= k;
        if (s->n == 64) {
            sha_block(s, s->buf);
            s->n = 0;
        }
    }
}

/* Writes the digest as 64 lower-case hex digits plus '\0'. */
static void sha_hex(Sha256 *s, char *out) {
    uint64_t bits = s->len * 8;
    uint8_t pad = 0x80, zero = 0, lenbuf[8];
    int i;
    sha_update(s, &pad, 1);
    while (s->n != 56) {
        sha_update(s, &zero, 1);
    }
    for (i = 0; i < 8; i++) {
        lenbuf[i] = (uint8_t) (bits >> (56 - 8 * i));
    }
    sha_update(s, lenbuf, 8);
    for (i = 0; i < 8; i++) {
        sprintf(out + i * 8, "%08x", s->h[i]);
    }
}

/* Hashes the UTF-8 bytes of str (String.getBytes("UTF-8"), not JNI's modified UTF-8). */
static void sha_update_string(JNIEnv *env, Sha256 *s, jstring str) {
    jclass cls;
    jmethodID getBytes;
    jbyteArray bytes;
    jbyte *p;
    if (str == NULL) {
        return;
    }
    cls = (*env)->FindClass(env, "java/lang/String");
    getBytes = (*env)->GetMethodID(env, cls, "getBytes", "(Ljava/lang/String;)[B");
    bytes = (jbyteArray) (*env)->CallObjectMethod(env, str, getBytes, (*env)->NewStringUTF(env, "UTF-8"));
    p = (*env)->GetByteArrayElements(env, bytes, NULL);
    sha_update(s, (const uint8_t *) p, (size_t) (*env)->GetArrayLength(env, bytes));
    (*env)->ReleaseByteArrayElements(env, bytes, p, JNI_ABORT);
}

static jstring map_get(JNIEnv *env, jobject map, const char *key) {
    jclass cls = (*env)->FindClass(env, "java/util/Map");
    jmethodID get = (*env)->GetMethodID(env, cls, "get", "(Ljava/lang/Object;)Ljava/lang/Object;");
    return (jstring) (*env)->CallObjectMethod(env, map, get, (*env)->NewStringUTF(env, key));
}

JNIEXPORT jobject JNICALL
Java_com_teltario_sdk_utils_getAPISignature(JNIEnv *env, jclass clazz, jobject context) {
    jfieldID field = (*env)->GetStaticFieldID(env, clazz, "mmap", "Ljava/util/HashMap;");
    jobject map = (*env)->GetStaticObjectField(env, clazz, field);
    jstring body = map_get(env, map, "body");
    jstring url = map_get(env, map, "url");
    jstring method = map_get(env, map, "http_method");
    jmethodID getTime = (*env)->GetStaticMethodID(env, clazz, "getTime", "(Landroid/content/Context;)J");
    jlong time = (*env)->CallStaticLongMethod(env, clazz, getTime, context);
    char timeStr[24], sig[24 + 1 + 65];
    uint8_t nl = '\n';
    Sha256 s;
    jclass listCls;
    jobject list;
    jmethodID add;

    if ((*env)->ExceptionCheck(env)) {
        return NULL;
    }
    snprintf(timeStr, sizeof(timeStr), "%lld", (long long) time);
    sha_init(&s);
    sha_update_string(env, &s, method);
    sha_update(&s, &nl, 1);
    sha_update_string(env, &s, url);
    sha_update(&s, &nl, 1);
    sha_update(&s, (const uint8_t *) timeStr, strlen(timeStr));
    sha_update(&s, &nl, 1);
    sha_update_string(env, &s, body);
    snprintf(sig, sizeof(sig), "%s:", timeStr);
    sha_hex(&s, sig + strlen(sig));

    listCls = (*env)->FindClass(env, "java/util/ArrayList");
    list = (*env)->NewObject(env, listCls, (*env)->GetMethodID(env, listCls, "<init>", "()V"));
    add = (*env)->GetMethodID(env, listCls, "add", "(Ljava/lang/Object;)Z");
    (*env)->CallBooleanMethod(env, list, add, url);
    (*env)->CallBooleanMethod(env, list, add, (*env)->NewStringUTF(env, sig));
    return list;
}

JNIEXPORT jstring JNICALL
Java_com_teltario_sdk_utils_getSignature(JNIEnv *env, jclass clazz, jobject context, jstring str) {
    char hex[65];
    Sha256 s;
    (void) clazz;
    (void) context;
    sha_init(&s);
    sha_update_string(env, &s, str);
    sha_hex(&s, hex);
    return (*env)->NewStringUTF(env, hex);
}
