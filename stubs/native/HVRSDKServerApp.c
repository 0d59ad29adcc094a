/*
 * Stand-in for the server app's native part (libHVRSDKServerApp, the native SDK's server, not in
 * this project): MyService's four natives. It holds a global reference to the service context and
 * the start/stop state; stringFromJNI tells that state.
 */
#include <jni.h>

static jobject g_context = NULL;
static volatile int g_started = 0;

JNIEXPORT jint JNICALL
Java_com_huawei_hvrsdkserverapp_MyService_setServiceContext(JNIEnv *env, jobject thiz, jobject context)
{
    if (g_context != NULL) {
        (*env)->DeleteGlobalRef(env, g_context);
        g_context = NULL;
    }
    if (context == NULL) {
        return -1;
    }
    g_context = (*env)->NewGlobalRef(env, context);
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_huawei_hvrsdkserverapp_MyService_startNative(JNIEnv *env, jobject thiz)
{
    if (g_context == NULL) {
        return -1;
    }
    g_started = 1;
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_huawei_hvrsdkserverapp_MyService_stopNative(JNIEnv *env, jobject thiz)
{
    if (!g_started) {
        return -1;
    }
    g_started = 0;
    return 0;
}

JNIEXPORT jstring JNICALL
Java_com_huawei_hvrsdkserverapp_MyService_stringFromJNI(JNIEnv *env, jobject thiz)
{
    const char *state = g_started ? "started" : "stopped";
    return (*env)->NewStringUTF(env, g_context != NULL ? state : "no context");
}
