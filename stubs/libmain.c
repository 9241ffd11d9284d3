/* Stand-in for libmain, the native game library (engine and renderer), which is not in this
 * repository: only the JNI member that the Java side calls, reporting that it was reached. */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_com_talbedex_vera20k_MainActivity_nativeActivityDestroy(JNIEnv *env, jclass type) {
    fputs("libmain stand-in: nativeActivityDestroy\n", stderr);
}
