/*
 * Stand-in for the speech recogniser library LoqASRJNIWrapper (an engine that cannot be had, not
 * rebuilt here). It holds only the natives of the com.galrator.asr binding that CLASR reaches:
 * - ini files held in memory: "[section]" lines and "key" = "value" entries (quotes optional);
 * - a session keeps its parameter override, whose [rp] "path" entry is the folder of the ROs; a
 *   session whose RO folder is missing is refused;
 * - an instance keeps its parameters, events, callbacks and ROs. Its own plain RO format is one
 *   phrase a line, "text|NLP value|confidence". Recog reads the registered audio source (at most
 *   RECOG_SECONDS of 16 kHz 16-bit audio), sends start and end events to the registered event
 *   listener, and makes one hypothesis for each phrase of the added ROs, in order, as many as the
 *   "NumOfHypothesys" parameter allows (1 when unset). Each hypothesis has one interpretation, an
 *   INT element when its NLP value is a whole number, else a STRING element.
 * Texts handed back as byte arrays end in one NUL byte. What it is handed is logged through
 * android.util.Log under the tag "LoqASR".
 */
#include <jni.h>
#include <ctype.h>
#include <stdint.h>
#include <dirent.h>
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <time.h>

#define RECOG_SECONDS 3
#define SAMPLE_RATE 16000
#define FRAME_SAMPLES 160
#define MAX_PARAMS 32
#define MAX_ROS 16
#define MAX_PHRASES 256
#define TEXT_LEN 256

/* ---------------------------------------------------------------- ini files */

typedef struct entry
{
	char *key;
	char *value;
	struct entry *next;
} entry;

typedef struct section
{
	char *desc;
	entry *entries;
	struct section *next;
} section;

typedef struct ini
{
	section *sections;
} ini;

static char *dup_trim(const char *start, size_t len)
{
	while (len > 0 && isspace((unsigned char)*start)) { start++; len--; }
	while (len > 0 && isspace((unsigned char)start[len - 1])) len--;
	if (len >= 2 && start[0] == '"' && start[len - 1] == '"') { start++; len -= 2; }
	char *s = malloc(len + 1);
	memcpy(s, start, len);
	s[len] = 0;
	return s;
}

static entry *entry_new(const char *key, const char *value)
{
	entry *e = calloc(1, sizeof *e);
	e->key = strdup(key);
	e->value = strdup(value);
	return e;
}

static void entry_free(entry *e)
{
	free(e->key);
	free(e->value);
	free(e);
}

static section *section_add(ini *f, const char *desc)
{
	section *s = calloc(1, sizeof *s);
	s->desc = strdup(desc);
	section **tail = &f->sections;
	while (*tail) tail = &(*tail)->next;
	*tail = s;
	return s;
}

static void section_append(section *s, entry *e)
{
	entry **tail = &s->entries;
	while (*tail) tail = &(*tail)->next;
	*tail = e;
}

static void ini_parse(ini *f, const char *text)
{
	section *cur = NULL;
	while (*text)
	{
		const char *end = text + strcspn(text, "\r\n");
		const char *p = text;
		while (p < end && isspace((unsigned char)*p)) p++;
		if (p < end && *p == '[')
		{
			const char *close = memchr(p, ']', end - p);
			if (close)
			{
				char *desc = dup_trim(p + 1, close - p - 1);
				cur = section_add(f, desc);
				free(desc);
			}
		}
		else if (p < end && *p != ';' && *p != '#')
		{
			const char *eq = memchr(p, '=', end - p);
			if (eq && cur)
			{
				char *key = dup_trim(p, eq - p);
				char *value = dup_trim(eq + 1, end - eq - 1);
				section_append(cur, entry_new(key, value));
				free(key);
				free(value);
			}
		}
		text = end;
		while (*text == '\r' || *text == '\n') text++;
	}
}

static section *ini_find(ini *f, const char *desc)
{
	for (section *s = f ? f->sections : NULL; s; s = s->next)
		if (desc == NULL || strcasecmp(s->desc, desc) == 0)
			return s;
	return NULL;
}

static const char *ini_query(ini *f, const char *desc, const char *key)
{
	section *s = ini_find(f, desc);
	for (entry *e = s ? s->entries : NULL; e; e = e->next)
		if (strcasecmp(e->key, key) == 0)
			return e->value;
	return NULL;
}

static char *ini_to_string(ini *f)
{
	size_t size = 1;
	for (section *s = f->sections; s; s = s->next)
	{
		size += strlen(s->desc) + 4;
		for (entry *e = s->entries; e; e = e->next)
			size += strlen(e->key) + strlen(e->value) + 10;
	}
	char *out = malloc(size), *p = out;
	*p = 0;
	for (section *s = f->sections; s; s = s->next)
	{
		p += sprintf(p, "[%s]\n", s->desc);
		for (entry *e = s->entries; e; e = e->next)
			p += sprintf(p, "\"%s\" = \"%s\"\n", e->key, e->value);
	}
	return out;
}

static void ini_free(ini *f)
{
	section *s = f->sections;
	while (s)
	{
		section *next = s->next;
		entry *e = s->entries;
		while (e)
		{
			entry *en = e->next;
			entry_free(e);
			e = en;
		}
		free(s->desc);
		free(s);
		s = next;
	}
	free(f);
}

/* ---------------------------------------------------------------- JNI helpers */

static char *jdup(JNIEnv *env, jstring s)
{
	if (s == NULL)
		return NULL;
	const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
	char *copy = strdup(chars);
	(*env)->ReleaseStringUTFChars(env, s, chars);
	return copy;
}

/* A text as a byte array ending in one NUL byte. */
static jbyteArray jbytes(JNIEnv *env, const char *text)
{
	jsize len = (jsize)strlen(text) + 1;
	jbyteArray a = (*env)->NewByteArray(env, len);
	(*env)->SetByteArrayRegion(env, a, 0, len, (const jbyte *)text);
	return a;
}

static void log_asr(JNIEnv *env, const char *format, const char *arg)
{
	char line[2300];
	snprintf(line, sizeof line, format, arg);
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	jstring tag = (*env)->NewStringUTF(env, "LoqASR"), msg = (*env)->NewStringUTF(env, line);
	(*env)->CallStaticIntMethod(env, log, info, tag, msg);
	(*env)->DeleteLocalRef(env, msg);
	(*env)->DeleteLocalRef(env, tag);
}

static void throw_asr(JNIEnv *env, const char *message)
{
	jclass cls = (*env)->FindClass(env, "com/galrator/asr/ASRException");
	jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "(Ljava/lang/String;)V");
	jobject ex = (*env)->NewObject(env, cls, ctor, (*env)->NewStringUTF(env, message));
	(*env)->Throw(env, (jthrowable)ex);
}

#define INI(h) ((ini *)(intptr_t)(h))
#define SEC(h) ((section *)(intptr_t)(h))
#define ENT(h) ((entry *)(intptr_t)(h))
#define HANDLE(p) ((jlong)(intptr_t)(p))

/* ---------------------------------------------------------------- ASR, ASRConfiguration */

JNIEXPORT jlong JNICALL Java_com_galrator_asr_ASR_CGetJVM(JNIEnv *env, jobject self)
{
	JavaVM *vm = NULL;
	(*env)->GetJavaVM(env, &vm);
	return HANDLE(vm);
}

/* The folders of <configuration folder>/languages, joined with ";". */
JNIEXPORT jstring JNICALL Java_com_galrator_asr_ASR_00024ASRConfiguration_CGetInstalledLanguages(JNIEnv *env, jobject self)
{
	jfieldID fid = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "m_szConfigurationFile", "Ljava/lang/String;");
	char *file = jdup(env, (jstring)(*env)->GetObjectField(env, self, fid));
	char dir[1024] = "", list[2048] = "";
	if (file)
	{
		char *slash = strrchr(file, '/');
		snprintf(dir, sizeof dir, "%.*s/languages", slash ? (int)(slash - file) : 1, slash ? file : ".");
		free(file);
	}
	DIR *d = opendir(dir);
	struct dirent *de;
	while (d && (de = readdir(d)) != NULL)
	{
		if (de->d_name[0] == '.')
			continue;
		if (strlen(list) + strlen(de->d_name) + 2 < sizeof list)
		{
			strcat(list, de->d_name);
			strcat(list, ";");
		}
	}
	if (d)
		closedir(d);
	return (*env)->NewStringUTF(env, list);
}

JNIEXPORT jstring JNICALL Java_com_galrator_asr_ASR_00024ASRConfiguration_CGetInstanceParameters(JNIEnv *env, jobject self)
{
	return (*env)->NewStringUTF(env, "AudioMode;Encoding;Codepage;EpdMode;NumOfHypothesys");
}

JNIEXPORT jstring JNICALL Java_com_galrator_asr_ASR_00024ASRConfiguration_CGetVersionString(JNIEnv *env, jobject self)
{
	return (*env)->NewStringUTF(env, "1.0.0 stand-in");
}

JNIEXPORT jint JNICALL Java_com_galrator_asr_ASR_00024ASRConfiguration_CGetVersionNumber(JNIEnv *env, jobject self)
{
	return 0x01000000;
}

/* ---------------------------------------------------------------- ASRIniFile */

JNIEXPORT jlong JNICALL Java_com_galrator_asr_ASRIniFile_CCreateIniFile(JNIEnv *env, jobject self, jstring path)
{
	ini *f = calloc(1, sizeof *f);
	char *name = jdup(env, path);
	if (name)
	{
		FILE *in = fopen(name, "rb");
		free(name);
		if (!in)
		{
			free(f);
			throw_asr(env, "cannot read the ini file");
			return 0;
		}
		fseek(in, 0, SEEK_END);
		long size = ftell(in);
		fseek(in, 0, SEEK_SET);
		char *text = calloc(1, size + 1);
		size_t got = fread(text, 1, size, in);
		text[got] = 0;
		fclose(in);
		ini_parse(f, text);
		free(text);
	}
	return HANDLE(f);
}

JNIEXPORT void JNICALL Java_com_galrator_asr_ASRIniFile_CDestroyIniFile(JNIEnv *env, jobject self, jlong h)
{
	if (h)
		ini_free(INI(h));
}

JNIEXPORT jlong JNICALL Java_com_galrator_asr_ASRIniFile_CGetFirstSection(JNIEnv *env, jobject self, jlong h, jstring desc)
{
	char *d = jdup(env, desc);
	section *s = ini_find(INI(h), d);
	free(d);
	return HANDLE(s);
}

JNIEXPORT jstring JNICALL Java_com_galrator_asr_ASRIniFile_CIniFileToString(JNIEnv *env, jobject self, jlong h)
{
	char *text = ini_to_string(INI(h));
	jstring s = (*env)->NewStringUTF(env, text);
	free(text);
	return s;
}

JNIEXPORT jstring JNICALL Java_com_galrator_asr_ASRIniFile_CQuery(JNIEnv *env, jobject self, jlong h, jstring desc,
		jint sectionIdx, jstring key, jint entryIdx)
{
	char *d = jdup(env, desc), *k = jdup(env, key);
	const char *value = ini_query(INI(h), d, k);
	free(d);
	free(k);
	return value ? (*env)->NewStringUTF(env, value) : NULL;
}

JNIEXPORT void JNICALL Java_com_galrator_asr_ASRIniFile_00024ASRSection_CInsertEntry(JNIEnv *env, jobject self, jlong hs, jlong he)
{
	section_append(SEC(hs), ENT(he));
}

JNIEXPORT void JNICALL Java_com_galrator_asr_ASRIniFile_00024ASRSection_CRemoveEntry(JNIEnv *env, jobject self, jlong hs, jstring key)
{
	char *k = jdup(env, key);
	entry **link = &SEC(hs)->entries;
	while (*link)
	{
		if (strcasecmp((*link)->key, k) == 0)
		{
			entry *gone = *link;
			*link = gone->next;
			entry_free(gone);
		}
		else
			link = &(*link)->next;
	}
	free(k);
}

JNIEXPORT jlong JNICALL Java_com_galrator_asr_ASRIniFile_00024ASRSection_00024ASREntry_CCreateEntry(JNIEnv *env, jobject self,
		jstring key, jstring value)
{
	char *k = jdup(env, key), *v = jdup(env, value);
	entry *e = entry_new(k, v);
	free(k);
	free(v);
	return HANDLE(e);
}

JNIEXPORT void JNICALL Java_com_galrator_asr_ASRIniFile_00024ASRSection_00024ASREntry_CDestroyEntry(JNIEnv *env, jobject self, jlong h)
{
	if (h)
		entry_free(ENT(h));
}

/* ---------------------------------------------------------------- sessions and instances */

typedef struct session
{
	ini *override;
} session;

typedef struct phrase
{
	char text[TEXT_LEN];
	char nlp[TEXT_LEN];
	float confidence;
} phrase;

typedef struct ro
{
	char id[TEXT_LEN];
	int first, count; /* its phrases in the instance's list */
} ro;

typedef struct instance
{
	session *s;
	int id;
	char state[16];
	char *keys[MAX_PARAMS], *values[MAX_PARAMS];
	int nparams;
	int events_enabled;
	jobject manager;
	int audio_callbacks, event_callbacks;
	ro ros[MAX_ROS];
	int nros;
	phrase phrases[MAX_PHRASES];
	int nphrases;
	/* the results of the last Recog */
	int hypos[MAX_PHRASES];
	int nhypos;
	int selected;
	float snr;
	int cpu_ms, speech_start, speech_end;
} instance;

#define INST(h) ((instance *)(intptr_t)(h))

static int instance_count = 0;

JNIEXPORT jlong JNICALL Java_com_galrator_asr_ASR_00024ASRSession_CNewSession(JNIEnv *env, jobject self, jstring file,
		jstring override, jstring options)
{
	session *s = calloc(1, sizeof *s);
	s->override = calloc(1, sizeof(ini));
	char *text = jdup(env, override);
	if (text)
		ini_parse(s->override, text);
	free(text);
	const char *rp = ini_query(s->override, "rp", "path");
	log_asr(env, "NewSession(rp path %s)", rp);
	DIR *d = rp ? opendir(rp) : NULL;
	if (!d)
	{
		ini_free(s->override);
		free(s);
		throw_asr(env, "the RO folder is missing");
		return 0;
	}
	closedir(d);
	return HANDLE(s);
}

JNIEXPORT void JNICALL Java_com_galrator_asr_ASR_00024ASRSession_CDestroySession(JNIEnv *env, jobject self, jlong h)
{
	if (!h)
		return;
	session *s = (session *)(intptr_t)h;
	log_asr(env, "DestroySession%s", "()");
	ini_free(s->override);
	free(s);
}

JNIEXPORT jlong JNICALL Java_com_galrator_asr_ASR_00024ASRSession_00024ASRInstance_CNewInstance(JNIEnv *env, jobject self, jlong hs)
{
	instance *in = calloc(1, sizeof *in);
	in->s = (session *)(intptr_t)hs;
	in->id = ++instance_count;
	strcpy(in->state, "IDLE");
	return HANDLE(in);
}

JNIEXPORT void JNICALL Java_com_galrator_asr_ASR_00024ASRSession_00024ASRInstance_CDestroyInstance(JNIEnv *env, jobject self, jlong h)
{
	instance *in = INST(h);
	if (!in)
		return;
	log_asr(env, "DestroyInstance%s", "()");
	for (int i = 0; i < in->nparams; i++)
	{
		free(in->keys[i]);
		free(in->values[i]);
	}
	if (in->manager)
		(*env)->DeleteGlobalRef(env, in->manager);
	free(in);
}

JNIEXPORT jstring JNICALL Java_com_galrator_asr_ASR_00024ASRSession_00024ASRInstance_CGetId(JNIEnv *env, jobject self, jlong h)
{
	char id[32];
	snprintf(id, sizeof id, "instance-%d", INST(h)->id);
	return (*env)->NewStringUTF(env, id);
}

JNIEXPORT jstring JNICALL Java_com_galrator_asr_ASR_00024ASRSession_00024ASRInstance_CGetState(JNIEnv *env, jobject self, jlong h)
{
	return (*env)->NewStringUTF(env, INST(h)->state);
}

static const char *param(instance *in, const char *key)
{
	for (int i = 0; i < in->nparams; i++)
		if (strcasecmp(in->keys[i], key) == 0)
			return in->values[i];
	return NULL;
}

JNIEXPORT void JNICALL Java_com_galrator_asr_ASR_00024ASRSession_00024ASRInstance_CSetParameter(JNIEnv *env, jobject self, jlong h,
		jstring key, jstring value)
{
	instance *in = INST(h);
	char *k = jdup(env, key), *v = jdup(env, value);
	for (int i = 0; i < in->nparams; i++)
		if (strcasecmp(in->keys[i], k) == 0)
		{
			free(in->values[i]);
			in->values[i] = v;
			free(k);
			return;
		}
	if (in->nparams == MAX_PARAMS)
	{
		free(k);
		free(v);
		throw_asr(env, "too many parameters");
		return;
	}
	in->keys[in->nparams] = k;
	in->values[in->nparams++] = v;
}

JNIEXPORT jstring JNICALL Java_com_galrator_asr_ASR_00024ASRSession_00024ASRInstance_CGetParameter(JNIEnv *env, jobject self, jlong h,
		jstring key)
{
	char *k = jdup(env, key);
	const char *value = param(INST(h), k);
	if (value == NULL && strcasecmp(k, "Encoding") == 0)
		value = "UTF-8";
	free(k);
	return value ? (*env)->NewStringUTF(env, value) : NULL;
}

JNIEXPORT jint JNICALL Java_com_galrator_asr_ASR_00024ASRSession_00024ASRInstance_CGetSamplingFrequency(JNIEnv *env, jobject self, jlong h)
{
	return SAMPLE_RATE;
}

/* A null event name stands for every event. */
JNIEXPORT void JNICALL Java_com_galrator_asr_ASR_00024ASRSession_00024ASRInstance_CEnableEvent(JNIEnv *env, jobject self, jlong h,
		jstring event, jboolean enable)
{
	INST(h)->events_enabled = enable ? 1 : 0;
}

JNIEXPORT void JNICALL Java_com_galrator_asr_ASR_00024ASRSession_00024ASRInstance_CRegisterCallbackUserData(JNIEnv *env, jobject self,
		jlong h, jobject manager)
{
	INST(h)->manager = (*env)->NewGlobalRef(env, manager);
}

JNIEXPORT void JNICALL Java_com_galrator_asr_ASR_00024ASRSession_00024ASRInstance_CUnregisterCallbackUserData(JNIEnv *env, jobject self, jlong h)
{
	instance *in = INST(h);
	if (in->manager)
		(*env)->DeleteGlobalRef(env, in->manager);
	in->manager = NULL;
}

JNIEXPORT void JNICALL Java_com_galrator_asr_ASR_00024ASRSession_00024ASRInstance_CRegisterEventListenerCallbacks(JNIEnv *env, jobject self, jlong h)
{
	INST(h)->event_callbacks = 1;
}

JNIEXPORT void JNICALL Java_com_galrator_asr_ASR_00024ASRSession_00024ASRInstance_CUnregisterEventListenerCallbacks(JNIEnv *env, jobject self, jlong h)
{
	INST(h)->event_callbacks = 0;
}

JNIEXPORT void JNICALL Java_com_galrator_asr_ASR_00024ASRSession_00024ASRInstance_CRegisterAudioSourceCallbacks(JNIEnv *env, jobject self, jlong h)
{
	INST(h)->audio_callbacks = 1;
}

JNIEXPORT void JNICALL Java_com_galrator_asr_ASR_00024ASRSession_00024ASRInstance_CUnregisterAudioSourceCallbacks(JNIEnv *env, jobject self, jlong h)
{
	INST(h)->audio_callbacks = 0;
}

JNIEXPORT void JNICALL Java_com_galrator_asr_ASR_00024ASRSession_00024ASRInstance_CClearROs(JNIEnv *env, jobject self, jlong h)
{
	log_asr(env, "ClearROs%s", "()");
	INST(h)->nros = 0;
	INST(h)->nphrases = 0;
}

/* Loads <[rp] path>/<id>: one "text|NLP value|confidence" a line. */
JNIEXPORT void JNICALL Java_com_galrator_asr_ASR_00024ASRSession_00024ASRInstance_CAddRO(JNIEnv *env, jobject self, jlong h,
		jstring id, jbyteArray rule, jfloat weight)
{
	instance *in = INST(h);
	char *name = jdup(env, id);
	log_asr(env, "AddRO(%s)", name);
	const char *dir = ini_query(in->s ? in->s->override : NULL, "rp", "path");
	char path[2048], message[2300];
	snprintf(path, sizeof path, "%s/%s", dir ? dir : ".", name);
	FILE *f = (in->nros < MAX_ROS) ? fopen(path, "r") : NULL;
	if (!f)
	{
		snprintf(message, sizeof message, "RO '%s' not found (%s)", name, path);
		free(name);
		throw_asr(env, message);
		return;
	}
	ro *r = &in->ros[in->nros++];
	snprintf(r->id, sizeof r->id, "%s", name);
	r->first = in->nphrases;
	char line[3 * TEXT_LEN];
	while (in->nphrases < MAX_PHRASES && fgets(line, sizeof line, f))
	{
		char *bar1 = strchr(line, '|');
		char *bar2 = bar1 ? strchr(bar1 + 1, '|') : NULL;
		if (!bar2)
			continue;
		phrase *p = &in->phrases[in->nphrases++];
		char *t = dup_trim(line, bar1 - line), *n = dup_trim(bar1 + 1, bar2 - bar1 - 1);
		snprintf(p->text, sizeof p->text, "%s", t);
		snprintf(p->nlp, sizeof p->nlp, "%s", n);
		free(t);
		free(n);
		p->confidence = strtof(bar2 + 1, NULL);
	}
	r->count = in->nphrases - r->first;
	fclose(f);
	free(name);
}

JNIEXPORT void JNICALL Java_com_galrator_asr_ASR_00024ASRSession_00024ASRInstance_CSetRecogMode(JNIEnv *env, jobject self, jlong h,
		jstring runMode, jstring mode)
{
}

static jobject manager_get(JNIEnv *env, instance *in, const char *getter, const char *type)
{
	jclass cls = (*env)->GetObjectClass(env, in->manager);
	jmethodID m = (*env)->GetMethodID(env, cls, getter, type);
	return (*env)->CallObjectMethod(env, in->manager, m);
}

static void send_event(JNIEnv *env, instance *in, jobject event)
{
	if (!in->manager || !in->event_callbacks || !in->events_enabled)
		return;
	jobject listener = manager_get(env, in, "GetEventListener", "()Lcom/galrator/asr/ASREventListener;");
	if (!listener)
		return;
	jclass cls = (*env)->FindClass(env, "com/galrator/asr/ASREventListener");
	jmethodID m = (*env)->GetMethodID(env, cls, "OnEventCallback", "(Lcom/galrator/asr/ASREvent;)V");
	(*env)->CallVoidMethod(env, listener, m, event);
}

static void call_source(JNIEnv *env, jobject source, const char *name)
{
	jclass cls = (*env)->FindClass(env, "com/galrator/asr/ASRAudioSource");
	(*env)->CallVoidMethod(env, source, (*env)->GetMethodID(env, cls, name, "()V"));
}

/* Reads the source; keeps per-frame energies for the SNR and the speech limits. */
static int read_audio(JNIEnv *env, instance *in, double *energies, int max_frames, int *stopped)
{
	*stopped = 0;
	if (!in->manager || !in->audio_callbacks)
		return 0;
	jobject source = manager_get(env, in, "GetAudioSource", "()Lcom/galrator/asr/ASRAudioSource;");
	if (!source)
		return 0;
	jclass cls = (*env)->FindClass(env, "com/galrator/asr/ASRAudioSource");
	jmethodID get = (*env)->GetMethodID(env, cls, "GetSampleBuffer", "()[B");
	call_source(env, source, "Start");
	long total = 0, limit = (long)RECOG_SECONDS * SAMPLE_RATE * 2;
	int frames = 0, in_frame = 0;
	double acc = 0;
	while (total < limit)
	{
		jbyteArray buf = (jbyteArray)(*env)->CallObjectMethod(env, source, get);
		if ((*env)->ExceptionCheck(env) || buf == NULL)
		{
			*stopped = 1;
			break;
		}
		jsize len = (*env)->GetArrayLength(env, buf);
		jbyte *bytes = (*env)->GetByteArrayElements(env, buf, NULL);
		for (jsize i = 0; i + 1 < len; i += 2)
		{
			short sample = (short)((bytes[i] & 0xff) | (bytes[i + 1] << 8));
			acc += (double)sample * sample;
			if (++in_frame == FRAME_SAMPLES)
			{
				if (frames < max_frames)
					energies[frames++] = acc / FRAME_SAMPLES;
				acc = 0;
				in_frame = 0;
			}
		}
		(*env)->ReleaseByteArrayElements(env, buf, bytes, JNI_ABORT);
		(*env)->DeleteLocalRef(env, buf);
		total += len;
	}
	call_source(env, source, "Stop");
	return frames;
}

static int cmp_double(const void *a, const void *b)
{
	double x = *(const double *)a, y = *(const double *)b;
	return x < y ? -1 : x > y;
}

/* SNR in dB: the mean energy of the loudest tenth of the frames over that of the quietest tenth. */
static void measure(instance *in, double *energies, int frames)
{
	in->snr = 0;
	in->speech_start = in->speech_end = 0;
	if (frames == 0)
		return;
	double *sorted = malloc(frames * sizeof *sorted);
	memcpy(sorted, energies, frames * sizeof *sorted);
	qsort(sorted, frames, sizeof *sorted, cmp_double);
	int tenth = frames / 10 > 0 ? frames / 10 : 1;
	double noise = 0, signal = 0;
	for (int i = 0; i < tenth; i++)
	{
		noise += sorted[i];
		signal += sorted[frames - 1 - i];
	}
	free(sorted);
	if (signal > 0)
		in->snr = (float)(10.0 * log10(signal / (noise > 0 ? noise : 1.0)));
	double threshold = (signal / tenth + noise / tenth) / 2;
	in->speech_start = -1;
	for (int i = 0; i < frames; i++)
		if (energies[i] > threshold)
		{
			if (in->speech_start < 0)
				in->speech_start = i;
			in->speech_end = i;
		}
	if (in->speech_start < 0)
		in->speech_start = 0;
}

static jobject new_event(JNIEnv *env, const char *cls_name, const char *sig, const char *desc, const char *op, int stopped)
{
	jclass cls = (*env)->FindClass(env, cls_name);
	jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", sig);
	jstring d = (*env)->NewStringUTF(env, desc), s = (*env)->NewStringUTF(env, "RECOGNIZER"), o = (*env)->NewStringUTF(env, op);
	if (stopped < 0)
		return (*env)->NewObject(env, cls, ctor, d, s, o);
	return (*env)->NewObject(env, cls, ctor, d, s, o, stopped ? JNI_TRUE : JNI_FALSE, NULL);
}

JNIEXPORT jstring JNICALL Java_com_galrator_asr_ASR_00024ASRSession_00024ASRInstance_CRecog(JNIEnv *env, jobject self, jlong h,
		jstring runMode)
{
	instance *in = INST(h);
	clock_t begin = clock();
	strcpy(in->state, "RECOGNIZING");
	in->nhypos = 0;
	send_event(env, in, new_event(env, "com/galrator/asr/ASRStartEvent",
			"(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V", "START", "RECOG", -1));

	int max_frames = RECOG_SECONDS * SAMPLE_RATE / FRAME_SAMPLES + 1, stopped;
	double *energies = malloc(max_frames * sizeof *energies);
	int frames = read_audio(env, in, energies, max_frames, &stopped);
	if ((*env)->ExceptionCheck(env))
		(*env)->ExceptionClear(env);
	measure(in, energies, frames);
	free(energies);

	send_event(env, in, new_event(env, "com/galrator/asr/ASREndEvent",
			"(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;ZLcom/galrator/asr/ASRException;)V", "END", "RECOG", stopped));

	const char *n = param(in, "NumOfHypothesys");
	int wanted = n ? atoi(n) : 1;
	for (int i = 0; i < in->nphrases && in->nhypos < wanted; i++)
		in->hypos[in->nhypos++] = i;
	in->cpu_ms = (int)((clock() - begin) * 1000 / CLOCKS_PER_SEC);
	strcpy(in->state, "IDLE");
	char id[32];
	snprintf(id, sizeof id, "recog-%d", in->id);
	return (*env)->NewStringUTF(env, id);
}

/* ---------------------------------------------------------------- results */

static phrase *hypo(instance *in, int idx)
{
	return &in->phrases[in->hypos[idx]];
}

static const char *hypo_ro(instance *in, int idx)
{
	int p = in->hypos[idx];
	for (int i = 0; i < in->nros; i++)
		if (p >= in->ros[i].first && p < in->ros[i].first + in->ros[i].count)
			return in->ros[i].id;
	return "";
}

#define RECRES(name) Java_com_galrator_asr_ASR_00024ASRSession_00024ASRInstance_00024ASRRecRes_##name
#define HYPO(name) Java_com_galrator_asr_ASR_00024ASRSession_00024ASRInstance_00024ASRRecRes_00024ASRHypo_##name
#define NLPRES(name) Java_com_galrator_asr_ASR_00024ASRSession_00024ASRInstance_00024ASRNLPRes_##name
#define INTPR(name) Java_com_galrator_asr_ASR_00024ASRSession_00024ASRInstance_00024ASRNLPRes_00024ASRNLPIntpr_##name
#define ELE(name) Java_com_galrator_asr_ASR_00024ASRSession_00024ASRInstance_00024ASRNLPRes_00024ASRNLPIntpr_00024ASRNLPEle_##name

JNIEXPORT jint JNICALL RECRES(CGetNumOfHypothesis)(JNIEnv *env, jobject self, jlong h)
{
	return INST(h)->nhypos;
}

JNIEXPORT jstring JNICALL RECRES(CGetROIdentifier)(JNIEnv *env, jobject self, jlong h)
{
	return (*env)->NewStringUTF(env, hypo_ro(INST(h), 0));
}

JNIEXPORT jbyteArray JNICALL RECRES(CGetRORule)(JNIEnv *env, jobject self, jlong h)
{
	return jbytes(env, "main");
}

JNIEXPORT jint JNICALL RECRES(CGetCPUTime)(JNIEnv *env, jobject self, jlong h)
{
	return INST(h)->cpu_ms;
}

JNIEXPORT jint JNICALL RECRES(CGetSpeechStartPt)(JNIEnv *env, jobject self, jlong h, jstring format)
{
	return INST(h)->speech_start;
}

JNIEXPORT jint JNICALL RECRES(CGetSpeechEndPt)(JNIEnv *env, jobject self, jlong h, jstring format)
{
	return INST(h)->speech_end;
}

JNIEXPORT jstring JNICALL RECRES(CGetRejectionAdvice)(JNIEnv *env, jobject self, jlong h)
{
	return (*env)->NewStringUTF(env, hypo(INST(h), 0)->confidence < 0.3f ? "TRUE" : "FALSE");
}

JNIEXPORT jfloat JNICALL RECRES(CGetSNR)(JNIEnv *env, jobject self, jlong h)
{
	return INST(h)->snr;
}

JNIEXPORT jstring JNICALL HYPO(CGetROIdentifier)(JNIEnv *env, jobject self, jlong h, jint idx)
{
	return (*env)->NewStringUTF(env, hypo_ro(INST(h), idx));
}

JNIEXPORT jbyteArray JNICALL HYPO(CGetRORule)(JNIEnv *env, jobject self, jlong h, jint idx)
{
	return jbytes(env, "main");
}

JNIEXPORT jbyteArray JNICALL HYPO(CGetText)(JNIEnv *env, jobject self, jlong h, jint idx)
{
	return jbytes(env, hypo(INST(h), idx)->text);
}

JNIEXPORT jfloat JNICALL HYPO(CGetAcouScore)(JNIEnv *env, jobject self, jlong h, jint idx)
{
	return hypo(INST(h), idx)->confidence * 100.0f;
}

JNIEXPORT jfloat JNICALL HYPO(CGetConfidence)(JNIEnv *env, jobject self, jlong h, jint idx)
{
	return hypo(INST(h), idx)->confidence;
}

JNIEXPORT jint JNICALL NLPRES(CComputeInterpretations)(JNIEnv *env, jobject self, jlong h, jint idx)
{
	INST(h)->selected = idx;
	return 1;
}

JNIEXPORT void JNICALL NLPRES(CReleaseInterpretations)(JNIEnv *env, jobject self, jlong h)
{
}

JNIEXPORT void JNICALL INTPR(CSelectInterpretation)(JNIEnv *env, jobject self, jlong h, jint idx)
{
}

static int is_int(const char *s)
{
	char *end;
	if (*s == 0)
		return 0;
	strtol(s, &end, 10);
	return *end == 0;
}

JNIEXPORT jstring JNICALL INTPR(CGetEleType)(JNIEnv *env, jobject self, jlong h, jlong ele)
{
	return (*env)->NewStringUTF(env, is_int(hypo(INST(h), INST(h)->selected)->nlp) ? "INT" : "STRING");
}

JNIEXPORT jfloat JNICALL INTPR(CGetEleConfidence)(JNIEnv *env, jobject self, jlong h, jlong ele)
{
	return hypo(INST(h), INST(h)->selected)->confidence;
}

JNIEXPORT jbyteArray JNICALL INTPR(CGetEleName)(JNIEnv *env, jobject self, jlong h, jlong ele)
{
	return jbytes(env, "value");
}

JNIEXPORT jint JNICALL INTPR(CGetEleNumOfSons)(JNIEnv *env, jobject self, jlong h, jlong ele)
{
	return 0;
}

JNIEXPORT jint JNICALL INTPR(CGetIntValue)(JNIEnv *env, jobject self, jlong h, jlong ele)
{
	return (jint)strtol(hypo(INST(h), INST(h)->selected)->nlp, NULL, 10);
}

JNIEXPORT jbyteArray JNICALL INTPR(CGetStringValue)(JNIEnv *env, jobject self, jlong h, jlong ele)
{
	return jbytes(env, hypo(INST(h), INST(h)->selected)->nlp);
}

JNIEXPORT jbyteArray JNICALL ELE(CToBuf)(JNIEnv *env, jobject self, jlong h, jlong ele, jstring format)
{
	char text[TEXT_LEN + 16];
	snprintf(text, sizeof text, "value = %s", hypo(INST(h), INST(h)->selected)->nlp);
	return jbytes(env, text);
}
