/*
 * Stand-in for the native motion processor library (libmotion-processor-interface.so) that
 * com.tellalio.matlab.MotionProcessorInterface loads; the real library is not part of this project.
 * It does the plain work the app relies on: steps from accelerometer peaks, a detail (cadence,
 * speed, distance) per second of sensor time, accepted GPS locations and the elevation gain.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>
#include <string.h>

#define DETAIL_INTERVAL_MS 1000.0
#define STEP_THRESHOLD 1.12      /* g (the app feeds g units), smoothed acceleration magnitude */
#define STEP_HYSTERESIS 0.05
#define MIN_STEP_INTERVAL_MS 250.0
#define MAX_LOCATION_ACCURACY 50.0f
#define DEFAULT_SAMPLE_RATE 50

typedef struct { double time; float spm; float speed; float distance; } Detail;
typedef struct { jlong time; jdouble lat; jdouble lng; jfloat accuracy; } Location;

static Detail *details; static int detail_count, detail_cap;
static Location *locations; static int location_count, location_cap;
static double smoothed, last_step_time = -1e18, window_start = -1, total_steps, window_steps, distance;
static int above;
static double walking_stride = 0.7, running_stride = 1.0;
static float elevation_gain, last_altitude; static int has_altitude;
static jboolean manual_tracking;

static void reset_state(void) {
    free(details); free(locations);
    details = NULL; locations = NULL;
    detail_count = detail_cap = location_count = location_cap = 0;
    smoothed = 1.0; last_step_time = -1e18; window_start = -1;
    total_steps = window_steps = distance = 0; above = 0;
    elevation_gain = 0; has_altitude = 0; manual_tracking = JNI_FALSE;
}

JNIEXPORT jstring JNICALL Java_com_tellalio_matlab_MotionProcessorInterface_nativeInit(JNIEnv *env, jclass cls, jstring configuration) {
    reset_state();
    return (*env)->NewStringUTF(env, "motion-processor stand-in");
}

JNIEXPORT jint JNICALL Java_com_tellalio_matlab_MotionProcessorInterface_nativeAddInput(JNIEnv *env, jclass cls, jint type, jdouble t, jfloat x, jfloat y, jfloat z) {
    double magnitude = sqrt((double) x * x + (double) y * y + (double) z * z);
    smoothed = 0.8 * smoothed + 0.2 * magnitude;
    if (window_start < 0) window_start = t;
    if (!above && smoothed > STEP_THRESHOLD) {
        above = 1;
        if (t - last_step_time >= MIN_STEP_INTERVAL_MS) {
            last_step_time = t;
            total_steps += 1; window_steps += 1;
        }
    } else if (above && smoothed < STEP_THRESHOLD - STEP_HYSTERESIS) {
        above = 0;
    }
    if (t - window_start < DETAIL_INTERVAL_MS) return 0;
    double seconds = (t - window_start) / 1000.0;
    double spm = window_steps * 60.0 / seconds;
    double stride = spm > 140 ? running_stride : walking_stride;
    double covered = window_steps * stride;
    distance += covered;
    if (detail_count == detail_cap) {
        detail_cap = detail_cap ? detail_cap * 2 : 64;
        details = realloc(details, sizeof(Detail) * detail_cap);
    }
    details[detail_count++] = (Detail) { t, (float) spm, (float) (covered / seconds), (float) distance };
    window_start = t; window_steps = 0;
    return DEFAULT_SAMPLE_RATE;
}

/* The app (MotionMonitorService) hands a fix over as time, longitude, latitude, horizontal accuracy, altitude,
 * altitude uncertainty and speed; MotionProcessorInterface passes the values on in that order. */
JNIEXPORT void JNICALL Java_com_tellalio_matlab_MotionProcessorInterface_nativeAddLocation(JNIEnv *env, jclass cls, jlong time, jdouble lng, jdouble lat, jfloat accuracy, jfloat altitude, jfloat altitude_uncertainty, jfloat speed) {
    if (accuracy <= 0 || accuracy > MAX_LOCATION_ACCURACY) return;
    if (has_altitude && altitude > last_altitude) elevation_gain += altitude - last_altitude;
    last_altitude = altitude; has_altitude = 1;
    if (location_count == location_cap) {
        location_cap = location_cap ? location_cap * 2 : 64;
        locations = realloc(locations, sizeof(Location) * location_cap);
    }
    locations[location_count++] = (Location) { time, lat, lng, accuracy };
}

JNIEXPORT void JNICALL Java_com_tellalio_matlab_MotionProcessorInterface_nativeSetUserData(JNIEnv *env, jclass cls, jdouble age, jboolean male, jdouble height, jdouble weight, jboolean athlete, jboolean manualStride, jdouble runningStride, jdouble walkingStride) {
    if (runningStride > 0) running_stride = runningStride;
    if (walkingStride > 0) walking_stride = walkingStride;
}

JNIEXPORT jint JNICALL Java_com_tellalio_matlab_MotionProcessorInterface_nativeStepCounterDetailDataCount(JNIEnv *env, jclass cls) { return detail_count; }
JNIEXPORT jint JNICALL Java_com_tellalio_matlab_MotionProcessorInterface_nativeStepCounterDetailDataIndexOffset(JNIEnv *env, jclass cls) { return 0; }
JNIEXPORT jint JNICALL Java_com_tellalio_matlab_MotionProcessorInterface_nativeLocationDataCount(JNIEnv *env, jclass cls) { return location_count; }
JNIEXPORT jint JNICALL Java_com_tellalio_matlab_MotionProcessorInterface_nativeLocationDataIndexOffset(JNIEnv *env, jclass cls) { return 0; }

JNIEXPORT jobject JNICALL Java_com_tellalio_matlab_MotionProcessorInterface_nativeGetStepCounterDetailDataAtEffectiveIndex(JNIEnv *env, jclass cls, jint i, jlong timeOffset, jfloat distanceOffset) {
    jclass type = (*env)->FindClass(env, "com/tellalio/matlab/MotionProcessorStepCounterDetail");
    jmethodID init = (*env)->GetMethodID(env, type, "<init>", "(JFFF)V");
    Detail d = details[i];
    return (*env)->NewObject(env, type, init, (jlong) d.time + timeOffset, d.spm, d.speed, d.distance - distanceOffset);
}

JNIEXPORT jobject JNICALL Java_com_tellalio_matlab_MotionProcessorInterface_nativeGetLocationDataAtEffectiveIndex(JNIEnv *env, jclass cls, jint i) {
    jclass type = (*env)->FindClass(env, "com/tellalio/matlab/MotionProcessorLocation");
    jmethodID init = (*env)->GetMethodID(env, type, "<init>", "(JDDF)V");
    Location l = locations[i];
    return (*env)->NewObject(env, type, init, l.time, l.lat, l.lng, l.accuracy);
}

JNIEXPORT jfloat JNICALL Java_com_tellalio_matlab_MotionProcessorInterface_nativeGetCumulativeElevationGain(JNIEnv *env, jclass cls, jfloat offset) { return elevation_gain - offset; }
JNIEXPORT jdouble JNICALL Java_com_tellalio_matlab_MotionProcessorInterface_nativeGetTotalSteps(JNIEnv *env, jclass cls, jdouble offset) { return total_steps - offset; }
JNIEXPORT jfloat JNICALL Java_com_tellalio_matlab_MotionProcessorInterface_nativeGetGPSDesiredAccuracy(JNIEnv *env, jclass cls) { return 10.0f; }
JNIEXPORT jboolean JNICALL Java_com_tellalio_matlab_MotionProcessorInterface_nativeGetGPSManualTracking(JNIEnv *env, jclass cls) { return manual_tracking; }
JNIEXPORT void JNICALL Java_com_tellalio_matlab_MotionProcessorInterface_nativeSetGPSManualTracking(JNIEnv *env, jclass cls, jboolean enabled) { manual_tracking = enabled; }
