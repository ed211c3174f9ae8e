/*
 * libbuzzplayercore: a plain stand-in for the app's native engine (its decoder and renderer, its
 * SMB/FTP/AFP/UPnP clients and media server, and its archivers), built by build-android.sh.
 * It holds JNI functions only for the natives the Java code calls, and answers as an engine that
 * decodes, renders and reaches nothing:
 * - player: a play session lasts from nativePlay until nativeDone or the next nativePlay, and
 *   reports its loading done as it starts; the answers belong to the newest session (one that a
 *   closed screen left open answers nothing); it keeps the state it is told (pause, seek, stream indexes, repeat mode, rate,
 *   balance, boost) and answers the queries from it; no frames, no sound, duration unknown (0);
 *   a transcode makes nothing until nativeDone;
 * - thumbnails: no frame;
 * - network: no servers found, listings fail with a connection error ("1"), folder operations,
 *   uploads and copies fail with 1; the media server serves nothing;
 * - callback registrations succeed;
 * - archives really are extracted: these natives hand on to stubs.buzzplayercore.Archives.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <string.h>

#define FN(ret, cls, name) JNIEXPORT ret JNICALL Java_com_zendatia_BUZZPlayer_##cls##_##name

#define FAILED 1 /* the error code the callers show as a connection error */

/* ---- engine ---- */

FN(void, BUZZPlayer, nativeOnCreate)(JNIEnv *env, jobject self) {}
FN(void, BUZZPlayer, nativeOnDestroy)(JNIEnv *env, jobject self) {}
FN(void, BUZZPlayer, nativeSetCacheDir)(JNIEnv *env, jobject self, jstring dir) {}
FN(void, BUZZPlayer, nativeSetSAMBAConfigFile)(JNIEnv *env, jobject self, jstring path) {}

FN(jint, BUZZPlayer, nativeGetThumbnail)(JNIEnv *env, jobject self, jstring path, jint at,
		jbyteArray frame, jintArray dims) { return -1; }

FN(jint, UPNPDiscoverThread, nativeInitJavaCallbacks)(JNIEnv *env, jobject self) { return 0; }
FN(jint, PlayerDoneThread, nativeInitJavaCallbacks)(JNIEnv *env, jobject self) { return 0; }
FN(jint, InternalSubtitleThread, nativeInitJavaCallbacks)(JNIEnv *env, jobject self) { return 0; }
FN(jint, RenderThread, nativeRenderInitJavaCallbacks)(JNIEnv *env, jobject self) { return 0; }

/* ---- player (BUZZMediaPlayer) ---- */

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t done_cond = PTHREAD_COND_INITIALIZER;
/* nativeInit starts session number `inits`; nativeDone ends every session up to it, also one
 * whose nativePlay has not begun yet, and a nativePlay ends every older one. `playing` is the
 * number of the session that plays (0: none); only the newest one answers as playing. */
static long inits, done_upto, playing;
static int paused, repeat_mode, streams[3], balance = 50;
static double position, boost = 1;
static float rate = 1;
static const double duration = 0; /* nothing decoded: length unknown */
static const float rate_steps[] = {0.5f, 1.0f, 1.5f, 2.0f, 3.0f, 4.0f};
#define NSTEPS (int)(sizeof rate_steps / sizeof rate_steps[0])

#define LOCKED(stmt) do { pthread_mutex_lock(&lock); stmt; pthread_mutex_unlock(&lock); } while (0)

/* Called as (w, h, repeat, languageMode, videoIndex, audioIndex, subtitleIndex, videoLangs,
 * audioLangs, subtitleLangs); the declared parameter names differ. */
FN(void, BUZZMediaPlayer, nativeInit)(JNIEnv *env, jobject self, jint w, jint h, jint repeat,
		jint langMode, jint v, jint a, jint s, jstring vl, jstring al, jstring sl) {
	LOCKED(inits++; paused = 0; repeat_mode = repeat; streams[0] = v; streams[1] = a;
		streams[2] = s; rate = 1; position = 0);
}

/* Blocks for the whole session; 0 is the normal end. With nothing to open or buffer, the loading
 * is reported done at once, as the engine reports it once the media is open. */
FN(jint, BUZZMediaPlayer, nativePlay)(JNIEnv *env, jobject self, jstring url, jint startSec) {
	jmethodID progress = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), "updateLoadingProgress", "(I)V");
	if (progress)
		(*env)->CallVoidMethod(env, self, progress, 100);
	pthread_mutex_lock(&lock);
	long session = inits;
	if (done_upto < session - 1) {
		done_upto = session - 1;
		pthread_cond_broadcast(&done_cond);
	}
	playing = session;
	paused = 0;
	position = startSec;
	while (done_upto < session)
		pthread_cond_wait(&done_cond, &lock);
	if (playing == session) {
		playing = 0;
		paused = 0;
	}
	pthread_mutex_unlock(&lock);
	return 0;
}

/* No picture to scale to the new surface size. */
FN(void, BUZZMediaPlayer, nativeResize)(JNIEnv *env, jobject self, jint w, jint h) {}

static int transcoding;

/* Also ends a transcode, which then reports its end as the engine does. */
FN(void, BUZZMediaPlayer, nativeDone)(JNIEnv *env, jobject self) {
	int was_transcoding;
	LOCKED(done_upto = inits; pthread_cond_broadcast(&done_cond); was_transcoding = transcoding; transcoding = 0);
	if (was_transcoding) {
		jmethodID done = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), "transcodingHasDone", "()V");
		if (done)
			(*env)->CallVoidMethod(env, self, done);
	}
}

FN(void, BUZZMediaPlayer, nativePause)(JNIEnv *env, jobject self) { LOCKED(paused = playing != 0); }
FN(void, BUZZMediaPlayer, nativeResume)(JNIEnv *env, jobject self) { LOCKED(paused = 0); }

/* Reads one int of the state under the lock. */
static jint get(int *field) {
	jint v;
	LOCKED(v = *field);
	return v;
}

FN(jint, BUZZMediaPlayer, nativeIsPaused)(JNIEnv *env, jobject self) { return get(&paused); }

/* Not while paused: the callers refresh the time labels only while this is non-zero. */
FN(jint, BUZZMediaPlayer, nativeIsPlaying)(JNIEnv *env, jobject self) {
	jint v;
	LOCKED(v = playing && playing == inits && !paused);
	return v;
}

FN(void, BUZZMediaPlayer, nativeSeek)(JNIEnv *env, jobject self, jdouble fraction) {
	LOCKED(position = fraction * duration);
}

FN(jdouble, BUZZMediaPlayer, nativePlayTime)(JNIEnv *env, jobject self) {
	jdouble v;
	LOCKED(v = position);
	return v;
}

FN(jdouble, BUZZMediaPlayer, nativeRemainTime)(JNIEnv *env, jobject self) {
	jdouble v;
	LOCKED(v = duration > position ? duration - position : 0);
	return v;
}

/* type: 0 video, 1 audio, 2 subtitle */
FN(void, BUZZMediaPlayer, nativeSetStreamIndex)(JNIEnv *env, jobject self, jint type, jint index) {
	if (type >= 0 && type < 3)
		LOCKED(streams[type] = index);
}
FN(jint, BUZZMediaPlayer, nativeVideoStreamIndex)(JNIEnv *env, jobject self) { return get(&streams[0]); }
FN(jint, BUZZMediaPlayer, nativeAudioStreamIndex)(JNIEnv *env, jobject self) { return get(&streams[1]); }
FN(jint, BUZZMediaPlayer, nativeSubtitleStreamIndex)(JNIEnv *env, jobject self) { return get(&streams[2]); }

FN(jint, BUZZMediaPlayer, nativeSetRepeateMode)(JNIEnv *env, jobject self, jint mode) {
	LOCKED(repeat_mode = mode);
	return mode;
}

FN(void, BUZZMediaPlayer, nativeVolumeBalance)(JNIEnv *env, jobject self, jint percent) {
	LOCKED(balance = percent);
}
FN(void, BUZZMediaPlayer, nativeSoundBoost)(JNIEnv *env, jobject self, jdouble level) {
	LOCKED(boost = level);
}

FN(jfloat, BUZZMediaPlayer, nativeGetPlaybackRate)(JNIEnv *env, jobject self) {
	jfloat v;
	LOCKED(v = rate);
	return v;
}

FN(jfloat, BUZZMediaPlayer, nativeMakePlaybackRate)(JNIEnv *env, jobject self, jfloat r) {
	LOCKED(rate = r);
	return r;
}

/* The next step above the current rate, as the player's gestures step it. */
FN(jfloat, BUZZMediaPlayer, nativeMakePlaybackRateFaster)(JNIEnv *env, jobject self) {
	jfloat v;
	pthread_mutex_lock(&lock);
	int i = 0;
	while (i < NSTEPS - 1 && rate_steps[i] <= rate)
		i++;
	v = rate = rate_steps[i];
	pthread_mutex_unlock(&lock);
	return v;
}

FN(jfloat, BUZZMediaPlayer, nativeMakePlaybackRateSlower)(JNIEnv *env, jobject self) {
	jfloat v;
	pthread_mutex_lock(&lock);
	int i = NSTEPS - 1;
	while (i > 0 && rate_steps[i] >= rate)
		i--;
	v = rate = rate_steps[i];
	pthread_mutex_unlock(&lock);
	return v;
}

/* No picture: aspect scale 1 (unchanged), size unknown. */
FN(jdouble, BUZZMediaPlayer, nativeGetScreenAspect)(JNIEnv *env, jobject self) { return 1.0; }
FN(jint, BUZZMediaPlayer, nativeVideoSize)(JNIEnv *env, jobject self) { return 0; }
FN(jstring, BUZZMediaPlayer, nativeGetCodecName)(JNIEnv *env, jobject self, jstring url) { return NULL; }

/* Encoder output from Java has nowhere to go. */
FN(void, BUZZMediaPlayer, nativeAACEncodeThreadCallback)(JNIEnv *env, jobject self, jbyteArray data,
		jlong timestamp, jint size) {}
FN(void, BUZZMediaPlayer, nativeH264EncodeThreadCallback)(JNIEnv *env, jobject self, jbyteArray data,
		jlong timestamp, jint keyFrame) {}

/* The transcoder starts and makes nothing (no playlist, no segments, so no startCastingForFile)
 * until nativeDone ends it. */
FN(jint, BUZZMediaPlayer, nativeTranscode)(JNIEnv *env, jobject self, jstring in, jstring out) {
	LOCKED(transcoding = 1);
	return 0;
}

FN(jint, BUZZMediaPlayer, nativeIsWaitingForTranscodingFile)(JNIEnv *env, jobject self, jstring url,
		jdouble time) { return 0; }

/* ---- network browsing and file operations ---- */

FN(jstring, BUZZNetworkItemsHelper, getSMBServers)(JNIEnv *env, jobject self) {
	return (*env)->NewStringUTF(env, "");
}

#define LISTING(name) FN(jstring, BUZZNetworkItemsHelper, name)(JNIEnv *env, jobject self, \
		jstring url, jstring user, jstring pass) { return (*env)->NewStringUTF(env, "1"); }
LISTING(getSMBItemsFromShares)
LISTING(getFTPItemsFromShares)
LISTING(getAFPItemsFromShares)

#define CREATE(name) FN(jint, BUZZNetworkItemsHelper, name)(JNIEnv *env, jobject self, \
		jstring url, jstring user, jstring pass) { return FAILED; }
#define DELETE(name) FN(jint, BUZZNetworkItemsHelper, name)(JNIEnv *env, jobject self, \
		jstring url, jstring user, jstring pass, jint isDir) { return FAILED; }
#define RENAME(name) FN(jint, BUZZNetworkItemsHelper, name)(JNIEnv *env, jobject self, \
		jstring url, jstring newName, jstring user, jstring pass, jint isDir) { return FAILED; }
CREATE(nativeCreateSambaFolder) CREATE(nativeCreateFtpFolder) CREATE(nativeCreateAfpFolder)
DELETE(nativeDeleteSambaItem) DELETE(nativeDeleteFtpItem) DELETE(nativeDeleteAfpItem)
RENAME(nativeRenameSambaItem) RENAME(nativeRenameFtpItem) RENAME(nativeRenameAfpItem)

#define UPLOAD(name) FN(jint, SMBServerContentBrowser, name)(JNIEnv *env, jobject self, \
		jstring remoteUrl, jstring localPath) { return FAILED; }
UPLOAD(nativeUploadSMBItem) UPLOAD(nativeUploadAFPItem) UPLOAD(nativeUploadFTPItem)

/* Copies fail before any byte, so updateDownloadProgress is never called. */
FN(jint, BUZZFileCopier, nativeCopySMBItem)(JNIEnv *env, jobject self, jstring src, jstring dest,
		jint isFolder, jint showProgress) { return FAILED; }
FN(jint, BUZZFileCopier, nativeCopyAFPItem)(JNIEnv *env, jobject self, jstring src, jstring dest,
		jint isFolder, jint showProgress) { return FAILED; }
FN(jint, BUZZFileCopier, nativeCopyFTPItem)(JNIEnv *env, jobject self, jstring src, jstring dest,
		jlong size, jint isFolder, jint showProgress) { return FAILED; }

/* "upnp://" starts discovery, which finds no server and returns at once; any other url is a
 * listing, which fails with a connection error. */
FN(jstring, UPNPDiscoverThread, nativeBrowse)(JNIEnv *env, jclass cls, jstring url) {
	const char *u = (*env)->GetStringUTFChars(env, url, NULL);
	int discovery = u && strcmp(u, "upnp://") == 0;
	if (u)
		(*env)->ReleaseStringUTFChars(env, url, u);
	return (*env)->NewStringUTF(env, discovery ? "" : "1");
}
FN(void, UPNPDiscoverThread, nativeStop)(JNIEnv *env, jclass cls) {}

FN(void, HTTPService, nativeStartMediaServer)(JNIEnv *env, jobject self, jstring root, jstring name,
		jint port) {}
FN(void, HTTPService, nativeStopMediaServer)(JNIEnv *env, jobject self) {}

/* ---- archives: handed on to stubs.buzzplayercore.Archives ---- */

/* FindClass from a native method uses the loader of the class that declares it (under
 * Robolectric the sandbox loader, which also holds the stand-in class). */
static jint archives(JNIEnv *env, const char *name, const char *sig, ...) {
	jclass cls = (*env)->FindClass(env, "stubs/buzzplayercore/Archives");
	if (!cls)
		return -1;
	jmethodID m = (*env)->GetStaticMethodID(env, cls, name, sig);
	if (!m)
		return -1;
	va_list ap;
	va_start(ap, sig);
	jint r = (*env)->CallStaticIntMethodV(env, cls, m, ap);
	va_end(ap);
	return r;
}

FN(jint, decompress_Untar, nativeUntarFile)(JNIEnv *env, jclass c, jstring archive, jstring outDir) {
	return archives(env, "untar", "(Ljava/lang/String;Ljava/lang/String;)I", archive, outDir);
}

FN(jint, decompress_LZMAExtractor, nativeChDir)(JNIEnv *env, jclass c, jstring dir) {
	return archives(env, "chDir", "(Ljava/lang/String;)I", dir);
}

FN(jint, decompress_LZMAExtractor, nativeDo7zExtractEntry)(JNIEnv *env, jclass c, jstring archive,
		jstring entry, jstring outDir) {
	return archives(env, "extract7z", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)I",
		archive, entry, outDir);
}

FN(jint, decompress_Unrar, nativeUnrarOpenFile)(JNIEnv *env, jclass c, jstring archive) {
	return archives(env, "rarOpen", "(Ljava/lang/String;)I", archive);
}

FN(jint, decompress_Unrar, nativeUnrarFileTo)(JNIEnv *env, jclass c, jstring outDir, jobject comments) {
	return archives(env, "rarExtractTo", "(Ljava/lang/String;)I", outDir);
}

FN(jint, decompress_Unrar, nativeUnrarCloseFile)(JNIEnv *env, jclass c) {
	return archives(env, "rarClose", "()I");
}
