/*
 * Stand-in for the native JPEG encoder library "native-jpeg" that RoxSaverJPEG loads (the app's own
 * native library is not in the project): JNI code built by the Maven build against Debian's libjpeg.
 *
 * writeHeader starts a baseline JPEG of width x height and writes its first bytes; the image then
 * comes in tiles of tileWidth x tileHeight, row by row: readChunkInSwappedOrder reads the tile from
 * the bound framebuffer through android.opengl.GLES20.glReadPixels (the GL device the Java code uses;
 * where that leaves the buffer as it is, the tile reads as black), turns its rows from GL's bottom-up
 * order to top-down and, once a row of tiles is complete, encodes it; writeEOF ends the JPEG. All
 * bytes go to the given OutputStream through the given byte array. One export at a time.
 */
#include <jni.h>
#include <setjmp.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <jpeglib.h>

#define GL_RGBA 0x1908
#define GL_UNSIGNED_BYTE 0x1401

typedef struct {
    struct jpeg_destination_mgr pub;
    JNIEnv *env;
    jobject out;
    jbyteArray buffer;
    JOCTET *bytes;
    size_t size;
} java_destination;

typedef struct {
    struct jpeg_error_mgr pub;
    jmp_buf jump;
} java_error;

static struct jpeg_compress_struct cinfo;
static java_destination destination;
static java_error error;
static int started;
static int width, height, tile_width, tile_height, columns, tile_index;
static unsigned char *tile;
static unsigned char *band;

/* Writes what the encoder has put into the buffer so far to the Java stream. */
static void flush_bytes(void) {
    size_t count = destination.size - destination.pub.free_in_buffer;
    JNIEnv *env = destination.env;
    if (count > 0 && !(*env)->ExceptionCheck(env)) {
        jclass stream = (*env)->GetObjectClass(env, destination.out);
        jmethodID write = (*env)->GetMethodID(env, stream, "write", "([BII)V");
        (*env)->SetByteArrayRegion(env, destination.buffer, 0, (jsize)count, (const jbyte *)destination.bytes);
        (*env)->CallVoidMethod(env, destination.out, write, destination.buffer, 0, (jint)count);
        (*env)->DeleteLocalRef(env, stream);
    }
    destination.pub.next_output_byte = destination.bytes;
    destination.pub.free_in_buffer = destination.size;
}

static void init_destination(j_compress_ptr c) {
    destination.pub.next_output_byte = destination.bytes;
    destination.pub.free_in_buffer = destination.size;
}

static boolean empty_output_buffer(j_compress_ptr c) {
    destination.pub.free_in_buffer = 0;
    flush_bytes();
    return TRUE;
}

static void term_destination(j_compress_ptr c) {
    flush_bytes();
}

static void error_exit(j_common_ptr c) {
    longjmp(error.jump, 1);
}

/* Every call writes to the stream and byte array it is given. */
static void bind_stream(JNIEnv *env, jobject out, jbyteArray buffer) {
    destination.env = env;
    destination.out = out;
    destination.buffer = buffer;
}

static void release(void) {
    if (started) jpeg_destroy_compress(&cinfo);
    started = 0;
    free(tile);
    free(band);
    free(destination.bytes);
    tile = band = NULL;
    destination.bytes = NULL;
}

/* Ends the export with an IOException carrying libjpeg's message. */
static void throw_error(JNIEnv *env) {
    char message[JMSG_LENGTH_MAX];
    (*cinfo.err->format_message)((j_common_ptr)&cinfo, message);
    release();
    if (!(*env)->ExceptionCheck(env)) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/io/IOException"), message);
    }
}

JNIEXPORT void JNICALL Java_ly_img_android_pesdk_backend_operator_rox_saver_RoxSaverJPEG_writeHeader(
        JNIEnv *env, jobject self, jobject out, jbyteArray buffer,
        jint image_width, jint image_height, jint tile_w, jint tile_h, jint quality) {
    release();
    width = image_width;
    height = image_height;
    tile_width = tile_w;
    tile_height = tile_h;
    columns = (width + tile_width - 1) / tile_width;
    tile_index = 0;
    tile = malloc((size_t)tile_width * tile_height * 4);
    band = calloc((size_t)columns * tile_width * tile_height, 3);
    destination.size = (size_t)(*env)->GetArrayLength(env, buffer);
    destination.bytes = malloc(destination.size);
    bind_stream(env, out, buffer);

    cinfo.err = jpeg_std_error(&error.pub);
    error.pub.error_exit = error_exit;
    if (setjmp(error.jump)) {
        throw_error(env);
        return;
    }
    jpeg_create_compress(&cinfo);
    started = 1;
    destination.pub.init_destination = init_destination;
    destination.pub.empty_output_buffer = empty_output_buffer;
    destination.pub.term_destination = term_destination;
    cinfo.dest = &destination.pub;
    cinfo.image_width = (JDIMENSION)width;
    cinfo.image_height = (JDIMENSION)height;
    cinfo.input_components = 3;
    cinfo.in_color_space = JCS_RGB;
    jpeg_set_defaults(&cinfo);
    jpeg_set_quality(&cinfo, quality, TRUE);
    jpeg_start_compress(&cinfo, TRUE);
    flush_bytes();
}

JNIEXPORT void JNICALL Java_ly_img_android_pesdk_backend_operator_rox_saver_RoxSaverJPEG_readChunkInSwappedOrder(
        JNIEnv *env, jobject self, jobject out, jbyteArray buffer) {
    if (!started) return;
    bind_stream(env, out, buffer);
    if (setjmp(error.jump)) {
        throw_error(env);
        return;
    }
    size_t tile_bytes = (size_t)tile_width * tile_height * 4;
    memset(tile, 0, tile_bytes);
    jclass gl = (*env)->FindClass(env, "android/opengl/GLES20");
    jmethodID read_pixels = (*env)->GetStaticMethodID(env, gl, "glReadPixels", "(IIIIIILjava/nio/Buffer;)V");
    jobject pixels = (*env)->NewDirectByteBuffer(env, tile, (jlong)tile_bytes);
    (*env)->CallStaticVoidMethod(env, gl, read_pixels, 0, 0, tile_width, tile_height, GL_RGBA, GL_UNSIGNED_BYTE, pixels);
    (*env)->DeleteLocalRef(env, pixels);
    (*env)->DeleteLocalRef(env, gl);
    if ((*env)->ExceptionCheck(env)) return;

    int column = tile_index % columns;
    int band_top = tile_index / columns * tile_height;
    tile_index++;
    /* GL rows start at the bottom: the last row read is the top row of the tile. */
    for (int y = 0; y < tile_height; y++) {
        unsigned char *source = tile + (size_t)(tile_height - 1 - y) * tile_width * 4;
        unsigned char *target = band + ((size_t)y * columns * tile_width + (size_t)column * tile_width) * 3;
        for (int x = 0; x < tile_width; x++, source += 4, target += 3) {
            target[0] = source[0];
            target[1] = source[1];
            target[2] = source[2];
        }
    }
    if (column == columns - 1 && band_top < height) {
        int rows = height - band_top < tile_height ? height - band_top : tile_height;
        for (int y = 0; y < rows; y++) {
            JSAMPROW row = band + (size_t)y * columns * tile_width * 3;
            jpeg_write_scanlines(&cinfo, &row, 1);
        }
    }
    flush_bytes();
}

JNIEXPORT void JNICALL Java_ly_img_android_pesdk_backend_operator_rox_saver_RoxSaverJPEG_writeEOF(
        JNIEnv *env, jobject self, jobject out, jbyteArray buffer) {
    if (!started) return;
    bind_stream(env, out, buffer);
    if (setjmp(error.jump)) {
        throw_error(env);
        return;
    }
    jpeg_finish_compress(&cinfo);
    release();
}
