/*
 * Stand-in for the native library "voiceMatch" that the shake screens load (System.loadLibrary).
 * It backs the JNI classes voice.decoder.VoicePattern, VoicePatternCache and VoiceMatcher:
 * a pattern is the sound signature that voice.decoder.VoiceRecognizer makes (per 64 ms frame, one
 * byte per band: the strongest FFT bin in each of 4 bands), passed around as base64; the matcher
 * keeps added patterns with their flags and finds the one a pattern matches. Each Java object's
 * native state lives behind its `long nativeObj` field. Built by the Maven build with gcc.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define BANDS 4        /* bytes per frame */
#define TOLERANCE 1    /* two band bytes match when their FFT bins differ by at most this */
#define MATCH 80       /* a match needs more than this share (0-100) of the pattern's bytes */
#define MIN_FRAMES 16  /* about one second: shorter patterns match nothing */

typedef struct {
	unsigned char *bytes;
	int len;
} Pattern;

typedef struct {
	Pattern *patterns;
	short *flags;
	int count;
} Matcher;

static const char B64[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

static int b64value(char c) {
	const char *p = c ? strchr(B64, c) : NULL;
	return p ? (int) (p - B64) : -1;
}

/* Decodes base64, skipping anything that isn't a base64 digit; returns the byte count. */
static int b64decode(const char *in, unsigned char *out) {
	int bits = 0, nbits = 0, len = 0;
	for (; *in; in++) {
		int v = b64value(*in);
		if (v < 0) {
			continue;
		}
		bits = (bits << 6) | v;
		nbits += 6;
		if (nbits >= 8) {
			nbits -= 8;
			out[len++] = (unsigned char) ((bits >> nbits) & 0xff);
		}
	}
	return len;
}

static void b64encode(const unsigned char *in, int len, char *out) {
	int i, o = 0;
	for (i = 0; i < len; i += 3) {
		int n = in[i] << 16 | (i + 1 < len ? in[i + 1] << 8 : 0) | (i + 2 < len ? in[i + 2] : 0);
		out[o++] = B64[(n >> 18) & 63];
		out[o++] = B64[(n >> 12) & 63];
		out[o++] = i + 1 < len ? B64[(n >> 6) & 63] : '=';
		out[o++] = i + 2 < len ? B64[n & 63] : '=';
	}
	out[o] = 0;
}

static jlong getNative(JNIEnv *env, jobject obj) {
	jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), "nativeObj", "J");
	return (*env)->GetLongField(env, obj, f);
}

static void setNative(JNIEnv *env, jobject obj, void *p) {
	jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), "nativeObj", "J");
	(*env)->SetLongField(env, obj, f, (jlong) (intptr_t) p);
}

static Pattern *patternOf(JNIEnv *env, jobject obj) {
	return obj ? (Pattern *) (intptr_t) getNative(env, obj) : NULL;
}

static void appendBase64(JNIEnv *env, Pattern *p, jstring base64) {
	const char *s = (*env)->GetStringUTFChars(env, base64, NULL);
	p->bytes = realloc(p->bytes, p->len + strlen(s) * 3 / 4 + 3);
	p->len += b64decode(s, p->bytes + p->len);
	(*env)->ReleaseStringUTFChars(env, base64, s);
}

static void freePattern(Pattern *p) {
	if (p) {
		free(p->bytes);
		free(p);
	}
}

/* ---- VoicePattern ---- */

JNIEXPORT void JNICALL Java_voice_decoder_VoicePattern_init(JNIEnv *env, jobject obj, jstring base64) {
	Pattern *p = calloc(1, sizeof(Pattern));
	if (base64) {
		appendBase64(env, p, base64);
	}
	setNative(env, obj, p);
}

JNIEXPORT jstring JNICALL Java_voice_decoder_VoicePattern_toBase64(JNIEnv *env, jobject obj) {
	Pattern *p = patternOf(env, obj);
	int len = p ? p->len : 0;
	char *out = malloc(len / 3 * 4 + 5);
	jstring s;
	b64encode(p ? p->bytes : NULL, len, out);
	s = (*env)->NewStringUTF(env, out);
	free(out);
	return s;
}

JNIEXPORT void JNICALL Java_voice_decoder_VoicePattern_destory(JNIEnv *env, jobject obj) {
	freePattern(patternOf(env, obj));
	setNative(env, obj, NULL);
}

/* ---- VoicePatternCache: a pattern put together from its peaks as they come ---- */

JNIEXPORT void JNICALL Java_voice_decoder_VoicePatternCache_init(JNIEnv *env, jobject obj) {
	setNative(env, obj, calloc(1, sizeof(Pattern)));
}

JNIEXPORT void JNICALL Java_voice_decoder_VoicePatternCache_addPatternPeak(JNIEnv *env, jobject obj, jstring peak) {
	Pattern *p = patternOf(env, obj);
	if (p && peak) {
		appendBase64(env, p, peak);
	}
}

JNIEXPORT void JNICALL Java_voice_decoder_VoicePatternCache_destory(JNIEnv *env, jobject obj) {
	freePattern(patternOf(env, obj));
	setNative(env, obj, NULL);
}

/* ---- VoiceMatcher ---- */

static Matcher *matcherOf(JNIEnv *env, jobject obj) {
	return (Matcher *) (intptr_t) getNative(env, obj);
}

static void add(Matcher *m, short flag, const Pattern *p) {
	if (!m || !p) {
		return;
	}
	m->patterns = realloc(m->patterns, (m->count + 1) * sizeof(Pattern));
	m->flags = realloc(m->flags, (m->count + 1) * sizeof(short));
	m->patterns[m->count].len = p->len;
	m->patterns[m->count].bytes = malloc(p->len + 1);
	memcpy(m->patterns[m->count].bytes, p->bytes, p->len);
	m->flags[m->count] = flag;
	m->count++;
}

JNIEXPORT void JNICALL Java_voice_decoder_VoiceMatcher_init(JNIEnv *env, jobject obj) {
	setNative(env, obj, calloc(1, sizeof(Matcher)));
}

JNIEXPORT void JNICALL Java_voice_decoder_VoiceMatcher_addVoicePattern(JNIEnv *env, jobject obj, jshort flag, jobject pattern) {
	add(matcherOf(env, obj), flag, patternOf(env, pattern));
}

/* Adds all that the recogniser has recorded so far. */
JNIEXPORT void JNICALL Java_voice_decoder_VoiceMatcher_addVoicePatternSource(JNIEnv *env, jobject obj, jshort flag, jobject recognizer) {
	jmethodID get;
	jobject pattern;
	if (!recognizer) {
		return;
	}
	get = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, recognizer), "getVoicePattern", "(I)Lvoice/decoder/VoicePattern;");
	pattern = (*env)->CallObjectMethod(env, recognizer, get, (jint) 0x7fff);
	if ((*env)->ExceptionCheck(env) || !pattern) {
		return;
	}
	add(matcherOf(env, obj), flag, patternOf(env, pattern));
	Java_voice_decoder_VoicePattern_destory(env, pattern);
}

JNIEXPORT void JNICALL Java_voice_decoder_VoiceMatcher_addVoicePatternCacheSource(JNIEnv *env, jobject obj, jshort flag, jobject cache) {
	add(matcherOf(env, obj), flag, patternOf(env, cache));
}

/* The most bytes of the query that match the stored pattern at one frame offset; the offset in *at. */
static int bestMatches(const Pattern *query, const Pattern *stored, int *at) {
	int frames = query->len / BANDS, storedFrames = stored->len / BANDS;
	int best = 0, offset, f, b;
	*at = 0;
	for (offset = 0; offset + frames <= storedFrames; offset++) {
		int matches = 0;
		for (f = 0; f < frames; f++) {
			for (b = 0; b < BANDS; b++) {
				int d = query->bytes[f * BANDS + b] - stored->bytes[(offset + f) * BANDS + b];
				if (d >= -TOLERANCE && d <= TOLERANCE) {
					matches++;
				}
			}
		}
		if (matches > best) {
			best = matches;
			*at = offset;
		}
	}
	return best;
}

/*
 * True when the pattern matches a stored one: flag[0] is that one's flag and completePos[0] the
 * frame of the stored pattern where the query ends.
 */
JNIEXPORT jboolean JNICALL Java_voice_decoder_VoiceMatcher_matchPattern(JNIEnv *env, jobject obj, jobject pattern,
		jshortArray flag, jintArray completePos) {
	Matcher *m = matcherOf(env, obj);
	Pattern *query = patternOf(env, pattern);
	int i, bestScore = 0, bestIndex = -1, bestEnd = 0;
	if (!m || !query || query->len / BANDS < MIN_FRAMES) {
		return JNI_FALSE;
	}
	for (i = 0; i < m->count; i++) {
		int at, score = 100 * bestMatches(query, &m->patterns[i], &at) / (query->len / BANDS * BANDS);
		if (score > bestScore) {
			bestScore = score;
			bestIndex = i;
			bestEnd = at + query->len / BANDS;
		}
	}
	if (bestIndex < 0 || bestScore <= MATCH) {
		return JNI_FALSE;
	}
	if (flag && (*env)->GetArrayLength(env, flag) > 0) {
		(*env)->SetShortArrayRegion(env, flag, 0, 1, &m->flags[bestIndex]);
	}
	if (completePos && (*env)->GetArrayLength(env, completePos) > 0) {
		jint end = bestEnd;
		(*env)->SetIntArrayRegion(env, completePos, 0, 1, &end);
	}
	return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_voice_decoder_VoiceMatcher_version(JNIEnv *env, jobject obj) {
	return 1;
}

JNIEXPORT void JNICALL Java_voice_decoder_VoiceMatcher_destory(JNIEnv *env, jobject obj) {
	Matcher *m = matcherOf(env, obj);
	int i;
	if (m) {
		for (i = 0; i < m->count; i++) {
			free(m->patterns[i].bytes);
		}
		free(m->patterns);
		free(m->flags);
		free(m);
	}
	setNative(env, obj, NULL);
}
