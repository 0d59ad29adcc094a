/*
 * Stand-in for the native VR SDK (libvrsdk, a renderer and device runtime not in this project):
 * PhoneController's three natives. It keeps the start/stop state and gives the identity pose
 * (w, x, y, z) while started; before start or after stop the pose is all zeros.
 */
#include <jni.h>

static volatile int g_started = 0;

JNIEXPORT jfloatArray JNICALL
Java_com_huawei_vrframework_PhoneController_getPhoneControllerPose(JNIEnv *env, jclass clazz)
{
    jfloat pose[4] = {g_started ? 1.0f : 0.0f, 0.0f, 0.0f, 0.0f};
    jfloatArray result = (*env)->NewFloatArray(env, 4);
    if (result != NULL) {
        (*env)->SetFloatArrayRegion(env, result, 0, 4, pose);
    }
    return result;
}

JNIEXPORT void JNICALL
Java_com_huawei_vrframework_PhoneController_phoneControllerStart(JNIEnv *env, jclass clazz)
{
    g_started = 1;
}

JNIEXPORT void JNICALL
Java_com_huawei_vrframework_PhoneController_phoneControllerStop(JNIEnv *env, jclass clazz)
{
    g_started = 0;
}
