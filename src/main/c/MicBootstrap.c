#include <jni.h>

/*
 * MicBootstrap.nativeBootstrap: all module set-up. On this host (Kroll on Rhino) that is the
 * registration of the module's Rhino bindings, which micGeneratedBindings.init() does.
 */
JNIEXPORT void JNICALL Java_jp_co_fenvinia_al_mic_MicBootstrap_nativeBootstrap(JNIEnv *env, jobject self)
{
	jclass bindings = (*env)->FindClass(env, "jp/co/fenvinia/al/mic/micGeneratedBindings");
	jmethodID init = (*env)->GetStaticMethodID(env, bindings, "init", "()V");
	(*env)->CallStaticVoidMethod(env, bindings, init);
}
