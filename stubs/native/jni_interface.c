/*
 * Stand-in for the native layer behind uk.co.welnovel.nre.jni.JniInterface: hands out the URLs of
 * the stand-in server (stubs/java/standin/server) and stand-in credentials. The server's address is
 * read at each call from the Java system property "nre.standin.url", else the environment variable
 * NRE_STANDIN_URL, else http://127.0.0.1:8089. It holds none of the real values and decodes nothing.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define DEFAULT_URL "http://127.0.0.1:8089"
#define USERNAME "standin-user"
#define PASSWORD "standin-pass"
#define TPA_USERNAME "standin-tpa"
#define TPA_PASSWORD "standin-tpa-pass"

/* Paths by ServiceType ordinal: RealtimeJourneyPlanner, Alerting, CyclePolicy,
 * ExterndedJourneyPlanner, Handoff, HandoffXml, LogHandoff, JourneyPlanner,
 * StaffLiveDepartureBoard, TPA. */
static const char *SERVICE_PATHS[] = {
	"/webservices", "/webservices/tpa", "/cycle", "/ejp",
	"/json/handoff/selectedvendors", "/json/handoff/generatehandoffxml",
	"/json/handoff/updatehandoffstatus", "/webservices", "/LDBSVWS/ldbsv4.asmx", "/webservices/tpa"
};

/* Paths by JsonServiceType ordinal: Theme, NearestPostcode, StationInfo, TFL, Twitter. The app
 * fills the %s with String.format. */
static const char *JSON_PATHS[] = {
	"/theme.json", "/find/nearestPostcode/wsg84/%s/%s", "/stationInfo?crs=%s",
	"/tfl/linestatus.xml", "/twitterInfo/Result.json"
};

#define COUNT(a) ((int) (sizeof(a) / sizeof((a)[0])))

/* Writes the server's base URL (no trailing slash) into buf. */
static void base_url(JNIEnv *env, char *buf, size_t size) {
	const char *value = NULL;
	jstring property = NULL;
	jclass system = (*env)->FindClass(env, "java/lang/System");
	if (system != NULL) {
		jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty",
				"(Ljava/lang/String;)Ljava/lang/String;");
		if (get != NULL) {
			property = (jstring) (*env)->CallStaticObjectMethod(env, system, get,
					(*env)->NewStringUTF(env, "nre.standin.url"));
		}
	}
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionClear(env);
		property = NULL;
	}
	if (property != NULL) {
		value = (*env)->GetStringUTFChars(env, property, NULL);
	}
	if (value == NULL || *value == '\0') {
		if (value != NULL) {
			(*env)->ReleaseStringUTFChars(env, property, value);
			property = NULL;
		}
		value = getenv("NRE_STANDIN_URL");
	}
	snprintf(buf, size, "%s", (value != NULL && *value != '\0') ? value : DEFAULT_URL);
	if (property != NULL) {
		(*env)->ReleaseStringUTFChars(env, property, value);
	}
	size_t length = strlen(buf);
	while (length > 0 && buf[length - 1] == '/') {
		buf[--length] = '\0';
	}
}

static jstring url_for(JNIEnv *env, const char *path) {
	char buf[1024];
	base_url(env, buf, sizeof(buf));
	strncat(buf, path, sizeof(buf) - strlen(buf) - 1);
	return (*env)->NewStringUTF(env, buf);
}

JNIEXPORT jstring JNICALL Java_uk_co_welnovel_nre_jni_JniInterface_nativeGetServiceUrl(JNIEnv *env, jclass cls, jint type) {
	return (type >= 0 && type < COUNT(SERVICE_PATHS)) ? url_for(env, SERVICE_PATHS[type]) : NULL;
}

JNIEXPORT jstring JNICALL Java_uk_co_welnovel_nre_jni_JniInterface_nativeGetServiceUsername(JNIEnv *env, jclass cls, jint type) {
	return (*env)->NewStringUTF(env, type == 9 ? TPA_USERNAME : USERNAME);
}

JNIEXPORT jstring JNICALL Java_uk_co_welnovel_nre_jni_JniInterface_nativeGetServicePassword(JNIEnv *env, jclass cls, jint type) {
	return (*env)->NewStringUTF(env, type == 9 ? TPA_PASSWORD : PASSWORD);
}

JNIEXPORT jstring JNICALL Java_uk_co_welnovel_nre_jni_JniInterface_nativeGetJsonServiceUrl(JNIEnv *env, jclass cls, jint type) {
	return (type >= 0 && type < COUNT(JSON_PATHS)) ? url_for(env, JSON_PATHS[type]) : NULL;
}

JNIEXPORT jstring JNICALL Java_uk_co_welnovel_nre_jni_JniInterface_nativeGetJsonServiceUsername(JNIEnv *env, jclass cls, jint type) {
	return (*env)->NewStringUTF(env, USERNAME);
}

JNIEXPORT jstring JNICALL Java_uk_co_welnovel_nre_jni_JniInterface_nativeGetJsonServicePassword(JNIEnv *env, jclass cls, jint type) {
	return (*env)->NewStringUTF(env, PASSWORD);
}

JNIEXPORT jstring JNICALL Java_uk_co_welnovel_nre_jni_JniInterface_nativeGetPlusBikeInformationURL(JNIEnv *env, jclass cls) {
	return url_for(env, "/find/stationsInformation?stationCrsList={station_code}&filters=interchange");
}

JNIEXPORT jstring JNICALL Java_uk_co_welnovel_nre_jni_JniInterface_nativeGetDarwinAccessToken(JNIEnv *env, jclass cls) {
	return (*env)->NewStringUTF(env, "standin-token");
}

JNIEXPORT jstring JNICALL Java_uk_co_welnovel_nre_jni_JniInterface_nativeGetStationInformationUrl(JNIEnv *env, jclass cls) {
	return url_for(env, "/stationInfo?crs={station_code}");
}

JNIEXPORT jstring JNICALL Java_uk_co_welnovel_nre_jni_JniInterface_nativeGetTflCyclePolicyUrl(JNIEnv *env, jclass cls) {
	return url_for(env, "/tflcyclepolicy.html");
}

JNIEXPORT jstring JNICALL Java_uk_co_welnovel_nre_jni_JniInterface_nativeGetStcUrl(JNIEnv *env, jclass cls) {
	return url_for(env, "/stc.html");
}
