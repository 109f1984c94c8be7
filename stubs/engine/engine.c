/*
 * Stand-in for the game engine, the native library that ew5Activity loads, which is not part
 * of this repository.
 * It implements every native method of ew5Activity, ecRender and ecGLSurfaceView and does
 * nothing else than print one line "engine: <method> <arguments>" through System.out.println,
 * so that a run or a test can see what the engine received.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *format, ...) {
    char line[2048];
    va_list args;
    va_start(args, format);
    vsnprintf(line, sizeof line, format, args);
    va_end(args);

    jclass system = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, system,
            (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
    jclass printStream = (*env)->FindClass(env, "java/io/PrintStream");
    jmethodID println = (*env)->GetMethodID(env, printStream, "println", "(Ljava/lang/String;)V");
    jstring text = (*env)->NewStringUTF(env, line);
    (*env)->CallVoidMethod(env, out, println, text);
    (*env)->DeleteLocalRef(env, text);
    (*env)->DeleteLocalRef(env, printStream);
    (*env)->DeleteLocalRef(env, out);
    (*env)->DeleteLocalRef(env, system);
}

/* Says the method's name and its two string arguments (null as "null"). */
static void saySS(JNIEnv *env, const char *method, jstring first, jstring second) {
    const char *a = first ? (*env)->GetStringUTFChars(env, first, NULL) : "null";
    const char *b = second ? (*env)->GetStringUTFChars(env, second, NULL) : "null";
    say(env, "engine: %s %s %s", method, a, b);
    if (first) (*env)->ReleaseStringUTFChars(env, first, a);
    if (second) (*env)->ReleaseStringUTFChars(env, second, b);
}

#define EW5(name) Java_com_lanmerix_ew5_ew5Activity_##name

JNIEXPORT void JNICALL EW5(nativePause)(JNIEnv *env, jclass cls) {
    say(env, "engine: nativePause");
}

JNIEXPORT void JNICALL EW5(nativeResume)(JNIEnv *env, jclass cls) {
    say(env, "engine: nativeResume");
}

JNIEXPORT void JNICALL EW5(nativeDone)(JNIEnv *env, jclass cls) {
    say(env, "engine: nativeDone");
}

JNIEXPORT void JNICALL EW5(MouseScrollWheel)(JNIEnv *env, jclass cls, jfloat scroll) {
    say(env, "engine: MouseScrollWheel %g", scroll);
}

JNIEXPORT void JNICALL EW5(DeviceBackKey)(JNIEnv *env, jclass cls) {
    say(env, "engine: DeviceBackKey");
}

JNIEXPORT void JNICALL EW5(PurchaseSuccess)(JNIEnv *env, jclass cls, jint status, jstring orderNo) {
    const char *order = orderNo ? (*env)->GetStringUTFChars(env, orderNo, NULL) : "null";
    say(env, "engine: PurchaseSuccess %d %s", status, order);
    if (orderNo) (*env)->ReleaseStringUTFChars(env, orderNo, order);
}

JNIEXPORT void JNICALL EW5(nativeSetPaths)(JNIEnv *env, jclass cls, jobject context,
        jobject assetManager, jstring apkPath, jstring zipName) {
    saySS(env, "nativeSetPaths", apkPath, zipName);
}

JNIEXPORT void JNICALL EW5(EditBoxChanged)(JNIEnv *env, jclass cls, jstring text) {
    const char *chars = text ? (*env)->GetStringUTFChars(env, text, NULL) : "null";
    say(env, "engine: EditBoxChanged %s", chars);
    if (text) (*env)->ReleaseStringUTFChars(env, text, chars);
}

JNIEXPORT void JNICALL EW5(nativeGameLoginSuccess)(JNIEnv *env, jclass cls, jstring playerInfo,
        jstring nickName) {
    saySS(env, "nativeGameLoginSuccess", playerInfo, nickName);
}

JNIEXPORT void JNICALL Java_com_lanmerix_ew5_ecRender_nativeResize(JNIEnv *env, jclass cls,
        jint width, jint height) {
    say(env, "engine: nativeResize %d %d", width, height);
}

JNIEXPORT void JNICALL Java_com_lanmerix_ew5_ecRender_nativeRender(JNIEnv *env, jclass cls) {
    say(env, "engine: nativeRender");
}

JNIEXPORT void JNICALL Java_com_lanmerix_ew5_ecGLSurfaceView_nativeTouch(JNIEnv *env, jclass cls,
        jint action, jint pointerId, jfloat x, jfloat y) {
    say(env, "engine: nativeTouch %d %d %g %g", action, pointerId, x, y);
}
