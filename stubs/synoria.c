/*
 * Stand-in for the Synoria navigation engine (libsynoria.so), which draws the map and runs the
 * UI and is not rebuilt here. It holds only the CTopWnd natives that the Java side calls; each
 * logs its name and arguments through android.util.Log under the tag "SynoriaEngine", the three
 * IsAllow... answer true and the others answer 0.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define LINE_MAX_LEN 1024

static void log_line(JNIEnv *env, const char *line)
{
	jclass log = (*env)->FindClass(env, "android/util/Log");
	if (log == NULL)
		return;
	jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	jstring tag = (*env)->NewStringUTF(env, "SynoriaEngine");
	jstring msg = (*env)->NewStringUTF(env, line);
	(*env)->CallStaticIntMethod(env, log, info, tag, msg);
	(*env)->DeleteLocalRef(env, msg);
	(*env)->DeleteLocalRef(env, tag);
	(*env)->DeleteLocalRef(env, log);
}

/* Copies a Java string as UTF-8 into buf ("null" for null). */
static const char *utf(JNIEnv *env, jstring s, char *buf, size_t size)
{
	if (s == NULL)
		return "null";
	const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
	snprintf(buf, size, "%s", chars);
	(*env)->ReleaseStringUTFChars(env, s, chars);
	return buf;
}

#define LOG(...) do { char line[LINE_MAX_LEN]; snprintf(line, sizeof line, __VA_ARGS__); log_line(env, line); } while (0)

JNIEXPORT void JNICALL Java_com_synoria_CTopWnd_HandleInit(JNIEnv *env, jobject self, jstring dir)
{
	char buf[512];
	LOG("HandleInit(%s)", utf(env, dir, buf, sizeof buf));
}

JNIEXPORT void JNICALL Java_com_synoria_CTopWnd_HandleOnSize(JNIEnv *env, jobject self, jint w, jint h)
{
	LOG("HandleOnSize(%d, %d)", w, h);
}

JNIEXPORT void JNICALL Java_com_synoria_CTopWnd_HandleUnInit(JNIEnv *env, jobject self)
{
	LOG("HandleUnInit()");
}

JNIEXPORT void JNICALL Java_com_synoria_CTopWnd_HandleKey(JNIEnv *env, jobject self, jint index, jint code)
{
	LOG("HandleKey(%d, %d)", index, code);
}

JNIEXPORT jint JNICALL Java_com_synoria_CTopWnd_HandleMouse(JNIEnv *env, jobject self, jint what, jint kf, jint x, jint y)
{
	LOG("HandleMouse(%d, %d, %d, %d)", what, kf, x, y);
	return 0;
}

JNIEXPORT jboolean JNICALL Java_com_synoria_CTopWnd_IsAllowZoom(JNIEnv *env, jobject self)
{
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_synoria_CTopWnd_IsAllowPan(JNIEnv *env, jobject self)
{
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_synoria_CTopWnd_IsAllowRotate(JNIEnv *env, jobject self)
{
	return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_synoria_CTopWnd_OnJavaPause(JNIEnv *env, jobject self)
{
	LOG("OnJavaPause()");
}

JNIEXPORT void JNICALL Java_com_synoria_CTopWnd_OnJavaResume(JNIEnv *env, jobject self)
{
	LOG("OnJavaResume()");
}

JNIEXPORT void JNICALL Java_com_synoria_CTopWnd_OnPhoneStateChange(JNIEnv *env, jobject self, jint state)
{
	LOG("OnPhoneStateChange(%d)", state);
}

JNIEXPORT void JNICALL Java_com_synoria_CTopWnd_OnBuyPremiumResult(JNIEnv *env, jobject self, jint category, jint result)
{
	LOG("OnBuyPremiumResult(%d, %d)", category, result);
}

JNIEXPORT void JNICALL Java_com_synoria_CTopWnd_SetGPSData(JNIEnv *env, jobject self, jboolean fixed, jlong time,
		jdouble altitude, jfloat speed, jfloat direction, jfloat accuracy, jdouble longitude, jdouble latitude,
		jboolean hasAltitude, jboolean hasBearing)
{
	LOG("SetGPSData(%s, %lld, %g, %g, %g, %g, %.6f, %.6f, %s, %s)", fixed ? "true" : "false", (long long)time,
		altitude, speed, direction, accuracy, longitude, latitude,
		hasAltitude ? "true" : "false", hasBearing ? "true" : "false");
}

JNIEXPORT void JNICALL Java_com_synoria_CTopWnd_NotifyAvailable(JNIEnv *env, jclass cls)
{
	LOG("NotifyAvailable()");
}

JNIEXPORT void JNICALL Java_com_synoria_CTopWnd_NotifyProcessing(JNIEnv *env, jclass cls)
{
	LOG("NotifyProcessing()");
}

JNIEXPORT void JNICALL Java_com_synoria_CTopWnd_ProcessLASRResult(JNIEnv *env, jclass cls, jfloat score, jint rid,
		jstring sentence, jint eox, jboolean packEnd, jstring category)
{
	char b1[256], b2[512];
	LOG("ProcessLASRResult(%g, %d, \"%s\", %d, %s, \"%s\")", score, rid, utf(env, sentence, b1, sizeof b1), eox,
		packEnd ? "true" : "false", utf(env, category, b2, sizeof b2));
}

JNIEXPORT void JNICALL Java_com_synoria_CTopWnd_ProcessXFASRResult(JNIEnv *env, jclass cls, jint rid, jint errorid, jstring result)
{
	char buf[256];
	LOG("ProcessXFASRResult(%d, %d, \"%s\")", rid, errorid, utf(env, result, buf, sizeof buf));
}

JNIEXPORT void JNICALL Java_com_synoria_CTopWnd_OnTTSFinish(JNIEnv *env, jclass cls)
{
	LOG("OnTTSFinish()");
}

JNIEXPORT void JNICALL Java_com_synoria_CTopWnd_SetupGraphics(JNIEnv *env, jclass cls, jint w, jint h)
{
	LOG("SetupGraphics(%d, %d)", w, h);
}

JNIEXPORT void JNICALL Java_com_synoria_CTopWnd_RenderFrame(JNIEnv *env, jclass cls)
{
	LOG("RenderFrame()");
}
