/*
 * Stand-in for ZBar's own JNI library, libzbarjni.so, which ships only for Android's libc: our own
 * glue between the Java classes of net.sourceforge.zbar and Debian's libzbar, for the natives that
 * the extension reaches. Each Java object holds one reference to its native peer and drops it in
 * destroy.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <zbar.h>

static jfieldID image_peer, scanner_peer, set_peer, symbol_peer;

#define PEER(obj, field) ((void *) (intptr_t) (*env)->GetLongField(env, obj, field))
#define HANDLE(ptr) ((jlong) (intptr_t) (ptr))
#define PTR(handle) ((void *) (intptr_t) (handle))

static unsigned long fourcc(JNIEnv *env, jstring format)
{
    const char *chars = (*env)->GetStringUTFChars(env, format, NULL);
    unsigned long code = zbar_fourcc_parse(chars);
    (*env)->ReleaseStringUTFChars(env, format, chars);
    return code;
}

/* Image */

JNIEXPORT void JNICALL Java_net_sourceforge_zbar_Image_init(JNIEnv *env, jclass cls)
{
    image_peer = (*env)->GetFieldID(env, cls, "peer", "J");
}

JNIEXPORT jlong JNICALL Java_net_sourceforge_zbar_Image_create(JNIEnv *env, jobject obj)
{
    return HANDLE(zbar_image_create());
}

JNIEXPORT void JNICALL Java_net_sourceforge_zbar_Image_destroy(JNIEnv *env, jobject obj, jlong peer)
{
    zbar_image_destroy(PTR(peer));
}

JNIEXPORT jlong JNICALL Java_net_sourceforge_zbar_Image_convert(JNIEnv *env, jobject obj, jlong peer, jstring format)
{
    return HANDLE(zbar_image_convert(PTR(peer), fourcc(env, format)));
}

JNIEXPORT void JNICALL Java_net_sourceforge_zbar_Image_setFormat(JNIEnv *env, jobject obj, jstring format)
{
    zbar_image_set_format(PEER(obj, image_peer), fourcc(env, format));
}

JNIEXPORT void JNICALL Java_net_sourceforge_zbar_Image_setSize__II(JNIEnv *env, jobject obj, jint width, jint height)
{
    zbar_image_set_size(PEER(obj, image_peer), width, height);
}

/* The image keeps its own copy of the data, freed with it. */
JNIEXPORT void JNICALL Java_net_sourceforge_zbar_Image_setData___3B(JNIEnv *env, jobject obj, jbyteArray data)
{
    jsize length = (*env)->GetArrayLength(env, data);
    jbyte *copy = malloc(length);
    (*env)->GetByteArrayRegion(env, data, 0, length, copy);
    zbar_image_set_data(PEER(obj, image_peer), copy, length, zbar_image_free_data);
}

JNIEXPORT void JNICALL Java_net_sourceforge_zbar_Image_setData___3I(JNIEnv *env, jobject obj, jintArray data)
{
    jsize length = (*env)->GetArrayLength(env, data);
    jint *copy = malloc(length * sizeof(jint));
    (*env)->GetIntArrayRegion(env, data, 0, length, copy);
    zbar_image_set_data(PEER(obj, image_peer), copy, length * sizeof(jint), zbar_image_free_data);
}

/* ImageScanner */

JNIEXPORT void JNICALL Java_net_sourceforge_zbar_ImageScanner_init(JNIEnv *env, jclass cls)
{
    scanner_peer = (*env)->GetFieldID(env, cls, "peer", "J");
}

JNIEXPORT jlong JNICALL Java_net_sourceforge_zbar_ImageScanner_create(JNIEnv *env, jobject obj)
{
    return HANDLE(zbar_image_scanner_create());
}

JNIEXPORT void JNICALL Java_net_sourceforge_zbar_ImageScanner_destroy(JNIEnv *env, jobject obj, jlong peer)
{
    zbar_image_scanner_destroy(PTR(peer));
}

JNIEXPORT void JNICALL Java_net_sourceforge_zbar_ImageScanner_setConfig(JNIEnv *env, jobject obj, jint symbology, jint config, jint value)
{
    if (zbar_image_scanner_set_config(PEER(obj, scanner_peer), symbology, config, value)) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalArgumentException"), "unsupported scanner option");
    }
}

JNIEXPORT jint JNICALL Java_net_sourceforge_zbar_ImageScanner_scanImage(JNIEnv *env, jobject obj, jobject image)
{
    return zbar_scan_image(PEER(obj, scanner_peer), PEER(image, image_peer));
}

JNIEXPORT jlong JNICALL Java_net_sourceforge_zbar_ImageScanner_getResults(JNIEnv *env, jobject obj, jlong peer)
{
    zbar_symbol_set_t *symbols = (zbar_symbol_set_t *) zbar_image_scanner_get_results(PTR(peer));
    if (symbols) {
        zbar_symbol_set_ref(symbols, 1);
    }
    return HANDLE(symbols);
}

/* SymbolSet */

JNIEXPORT void JNICALL Java_net_sourceforge_zbar_SymbolSet_init(JNIEnv *env, jclass cls)
{
    set_peer = (*env)->GetFieldID(env, cls, "peer", "J");
}

JNIEXPORT void JNICALL Java_net_sourceforge_zbar_SymbolSet_destroy(JNIEnv *env, jobject obj, jlong peer)
{
    zbar_symbol_set_ref(PTR(peer), -1);
}

JNIEXPORT jint JNICALL Java_net_sourceforge_zbar_SymbolSet_size(JNIEnv *env, jobject obj)
{
    const zbar_symbol_set_t *symbols = PEER(obj, set_peer);
    return symbols ? zbar_symbol_set_get_size(symbols) : 0;
}

static jlong symbol_handle(const zbar_symbol_t *symbol)
{
    if (symbol) {
        zbar_symbol_ref((zbar_symbol_t *) symbol, 1);
    }
    return HANDLE(symbol);
}

JNIEXPORT jlong JNICALL Java_net_sourceforge_zbar_SymbolSet_firstSymbol(JNIEnv *env, jobject obj, jlong peer)
{
    return peer ? symbol_handle(zbar_symbol_set_first_symbol(PTR(peer))) : 0;
}

/* Symbol */

JNIEXPORT void JNICALL Java_net_sourceforge_zbar_Symbol_init(JNIEnv *env, jclass cls)
{
    symbol_peer = (*env)->GetFieldID(env, cls, "peer", "J");
}

JNIEXPORT void JNICALL Java_net_sourceforge_zbar_Symbol_destroy(JNIEnv *env, jobject obj, jlong peer)
{
    zbar_symbol_ref(PTR(peer), -1);
}

JNIEXPORT jlong JNICALL Java_net_sourceforge_zbar_Symbol_next(JNIEnv *env, jobject obj)
{
    return symbol_handle(zbar_symbol_next(PEER(obj, symbol_peer)));
}

JNIEXPORT jint JNICALL Java_net_sourceforge_zbar_Symbol_getType(JNIEnv *env, jobject obj, jlong peer)
{
    return zbar_symbol_get_type(PTR(peer));
}

JNIEXPORT jstring JNICALL Java_net_sourceforge_zbar_Symbol_getData(JNIEnv *env, jobject obj)
{
    return (*env)->NewStringUTF(env, zbar_symbol_get_data(PEER(obj, symbol_peer)));
}

JNIEXPORT jint JNICALL Java_net_sourceforge_zbar_Symbol_getLocationSize(JNIEnv *env, jobject obj, jlong peer)
{
    return zbar_symbol_get_loc_size(PTR(peer));
}

JNIEXPORT jint JNICALL Java_net_sourceforge_zbar_Symbol_getLocationX(JNIEnv *env, jobject obj, jlong peer, jint index)
{
    return zbar_symbol_get_loc_x(PTR(peer), index);
}

JNIEXPORT jint JNICALL Java_net_sourceforge_zbar_Symbol_getLocationY(JNIEnv *env, jobject obj, jlong peer, jint index)
{
    return zbar_symbol_get_loc_y(PTR(peer), index);
}

JNIEXPORT jint JNICALL Java_net_sourceforge_zbar_Symbol_getOrientation(JNIEnv *env, jobject obj)
{
    return zbar_symbol_get_orientation(PEER(obj, symbol_peer));
}
