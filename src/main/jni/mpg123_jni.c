/*
 * JNI glue of com.bc.avm.audio.speed.rate.changer.Mpg123Decoder on libmpg123.
 * The Java handle is a pointer to a Decoder struct below. Samples are signed 16 bit,
 * interleaved, at the file's own rate and channel count.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <stdio.h>
#include <mpg123.h>

#define JNI(name) Java_com_bc_avm_audio_speed_rate_changer_Mpg123Decoder_##name

typedef struct {
	mpg123_handle *mh;
	long rate;
	int channels;
	int encoding;
} Decoder;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	mpg123_init();
	return JNI_VERSION_1_6;
}

/* Opens the file at a sample offset; throws IllegalArgumentException when it cannot. */
static Decoder *open_at(JNIEnv *env, jstring path, jlong off)
{
	const char *file = (*env)->GetStringUTFChars(env, path, NULL);
	Decoder *d = calloc(1, sizeof(Decoder));
	int err = MPG123_OK;
	d->mh = mpg123_new(NULL, &err);
	if (d->mh == NULL
			|| mpg123_open_fixed(d->mh, file, MPG123_MONO | MPG123_STEREO, MPG123_ENC_SIGNED_16) != MPG123_OK
			|| mpg123_getformat(d->mh, &d->rate, &d->channels, &d->encoding) != MPG123_OK
			|| (off > 0 && mpg123_seek(d->mh, (off_t) off, SEEK_SET) < 0)) {
		char message[512];
		snprintf(message, sizeof(message), "cannot decode %s: %s", file,
				d->mh ? mpg123_strerror(d->mh) : mpg123_plain_strerror(err));
		(*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalArgumentException"), message);
		mpg123_delete(d->mh);
		free(d);
		d = NULL;
	}
	(*env)->ReleaseStringUTFChars(env, path, file);
	return d;
}

JNIEXPORT jlong JNICALL JNI(openFile)(JNIEnv *env, jobject obj, jstring path)
{
	return (jlong) (intptr_t) open_at(env, path, 0);
}

JNIEXPORT jlong JNICALL JNI(getFileInfo)(JNIEnv *env, jobject obj, jstring path, jlong off)
{
	return (jlong) (intptr_t) open_at(env, path, off);
}

/* Decodes up to len shorts into buf[off..]; returns the shorts read, 0 at the end, -1 on error. */
JNIEXPORT jint JNICALL JNI(readSamples)(JNIEnv *env, jobject obj, jlong handle, jshortArray buf, jint off, jint len)
{
	Decoder *d = (Decoder *) (intptr_t) handle;
	jshort *samples = (*env)->GetShortArrayElements(env, buf, NULL);
	size_t done = 0;
	int err;
	do {
		err = mpg123_read(d->mh, (unsigned char *) (samples + off), (size_t) len * sizeof(jshort), &done);
	} while (err == MPG123_NEW_FORMAT && done == 0);
	(*env)->ReleaseShortArrayElements(env, buf, samples, 0);
	if (done == 0 && err != MPG123_OK && err != MPG123_DONE) {
		return -1;
	}
	return (jint) (done / sizeof(jshort));
}

/* Skips len shorts (len / channels samples per channel); returns the shorts skipped. */
JNIEXPORT jint JNICALL JNI(skipSamples)(JNIEnv *env, jobject obj, jlong handle, jint len)
{
	Decoder *d = (Decoder *) (intptr_t) handle;
	off_t from = mpg123_tell(d->mh);
	off_t to = mpg123_seek(d->mh, len / d->channels, SEEK_CUR);
	return to < 0 ? 0 : (jint) ((to - from) * d->channels);
}

JNIEXPORT jint JNICALL JNI(getNumChannels)(JNIEnv *env, jobject obj, jlong handle)
{
	return ((Decoder *) (intptr_t) handle)->channels;
}

JNIEXPORT jint JNICALL JNI(getRate)(JNIEnv *env, jobject obj, jlong handle)
{
	return (jint) ((Decoder *) (intptr_t) handle)->rate;
}

JNIEXPORT jint JNICALL JNI(getEncoding)(JNIEnv *env, jobject obj, jlong handle)
{
	return ((Decoder *) (intptr_t) handle)->encoding;
}

/* The MPEG frame that holds the given second. */
JNIEXPORT jint JNICALL JNI(getTimeFrame)(JNIEnv *env, jobject obj, jlong handle, jint seconds)
{
	return (jint) mpg123_timeframe(((Decoder *) (intptr_t) handle)->mh, (double) seconds);
}

/* Length in seconds. */
JNIEXPORT jfloat JNICALL JNI(getLength)(JNIEnv *env, jobject obj, jlong handle)
{
	Decoder *d = (Decoder *) (intptr_t) handle;
	off_t samples = mpg123_length(d->mh);
	return samples < 0 ? 0 : (jfloat) samples / d->rate;
}

/* Seeks in samples per channel with mpg123_seek's whence (SEEK_SET, SEEK_CUR, SEEK_END counting back
 * from the end); returns the new position. */
JNIEXPORT jlong JNICALL JNI(seek)(JNIEnv *env, jobject obj, jlong handle, jlong off, jlong whence)
{
	return (jlong) mpg123_seek(((Decoder *) (intptr_t) handle)->mh, (off_t) off, (int) whence);
}

JNIEXPORT void JNICALL JNI(closeFile)(JNIEnv *env, jobject obj, jlong handle)
{
	Decoder *d = (Decoder *) (intptr_t) handle;
	mpg123_close(d->mh);
	mpg123_delete(d->mh);
	free(d);
}
