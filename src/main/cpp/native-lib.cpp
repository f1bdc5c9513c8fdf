#include <jni.h>

// MainActivity.stringFromJNI(): the short text from the app's native library.
extern "C" JNIEXPORT jstring JNICALL
Java_com_alverel_luminancer_MainActivity_stringFromJNI(JNIEnv *env, jobject /* this */) {
    return env->NewStringUTF("Hello from C++");
}
