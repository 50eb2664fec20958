/*
 * Stand-in for libvideo.so, the native video codec library behind com.jalvatra.video.Video
 * (H.263/H.264 encoder sending RTP, decoder receiving it). Here the "encoder" keeps the last
 * NV21 camera frame it is given, and the "decoder" hands out ARGB frames of the size it reports:
 * the last sent frame in grey (a call to oneself sees its own camera), else moving colour bars.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

static int s_width, s_height, s_sending, s_frames;
static unsigned char *s_luma;
static int r_width = 176, r_height = 144, r_running, r_tick;

JNIEXPORT jint JNICALL Java_com_jalvatra_video_Video_senderInit(JNIEnv *env, jclass cls, jstring server, jint port,
        jint width, jint height, jint fps, jint codec, jint bitrate, jint payload, jboolean multiplexOff, jint participants) {
    if (server == NULL || port <= 0 || width <= 0 || height <= 0 || fps <= 0 || codec < 1 || codec > 3)
        return -1;
    free(s_luma);
    s_luma = calloc((size_t) width * height, 1);
    if (s_luma == NULL)
        return -1;
    s_width = width;
    s_height = height;
    s_frames = 0;
    s_sending = 1;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_jalvatra_video_Video_writeFrame(JNIEnv *env, jclass cls, jbyteArray frame, jint length, jboolean save) {
    int size = s_width * s_height;
    if (!s_sending || frame == NULL || length < size * 3 / 2 || (*env)->GetArrayLength(env, frame) < size)
        return -1;
    (*env)->GetByteArrayRegion(env, frame, 0, size, (jbyte *) s_luma);
    return ++s_frames;
}

JNIEXPORT void JNICALL Java_com_jalvatra_video_Video_senderFree(JNIEnv *env, jclass cls) {
    s_sending = 0;
    free(s_luma);
    s_luma = NULL;
}

JNIEXPORT jint JNICALL Java_com_jalvatra_video_Video_receiverInit(JNIEnv *env, jclass cls, jint codec, jint flags) {
    if (codec < 1 || codec > 3)
        return -1;
    r_running = 1;
    r_tick = 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_jalvatra_video_Video_receiverGetWidth(JNIEnv *env, jclass cls) {
    return s_sending && s_frames > 0 ? s_width : r_width;
}

JNIEXPORT jint JNICALL Java_com_jalvatra_video_Video_receiverGetHeight(JNIEnv *env, jclass cls) {
    return s_sending && s_frames > 0 ? s_height : r_height;
}

JNIEXPORT jint JNICALL Java_com_jalvatra_video_Video_readFrame(JNIEnv *env, jclass cls, jintArray pixels, jboolean save) {
    static const jint bars[] = {0xffffffff, 0xffffff00, 0xff00ffff, 0xff00ff00, 0xffff00ff, 0xffff0000, 0xff0000ff, 0xff000000};
    int w = Java_com_jalvatra_video_Video_receiverGetWidth(env, cls);
    int h = Java_com_jalvatra_video_Video_receiverGetHeight(env, cls);
    int n = w * h, i;
    jint *argb;
    if (!r_running || pixels == NULL || (*env)->GetArrayLength(env, pixels) < n)
        return -1;
    usleep(1000000 / 15); /* a decoder hands out frames at the stream's rate, about 15 fps */
    argb = malloc((size_t) n * sizeof(jint));
    if (argb == NULL)
        return -1;
    for (i = 0; i < n; i++) {
        if (s_sending && s_frames > 0) {
            jint y = s_luma[i];
            argb[i] = 0xff000000 | (y << 16) | (y << 8) | y;
        } else {
            argb[i] = bars[((i % w) * 8 / w + r_tick / 15) % 8];
        }
    }
    r_tick++;
    (*env)->SetIntArrayRegion(env, pixels, 0, n, argb);
    free(argb);
    return n;
}

JNIEXPORT void JNICALL Java_com_jalvatra_video_Video_receiverStop(JNIEnv *env, jclass cls) {
    r_running = 0;
}

JNIEXPORT void JNICALL Java_com_jalvatra_video_Video_receiverFree(JNIEnv *env, jclass cls) {
    r_running = 0;
}
