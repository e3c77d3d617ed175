/*
 * Stand-in for the board's driver libraries libBtsjDrv.so and libBtsjTest.so, for the tests only:
 * every native method of com.torbetro.drv.BtsjDrv and BtsjTest. It drives no hardware; it keeps
 * what each call is given and answers the matching read from it. The power board's serial calls
 * answer "OK ...", the alarm calls succeed. Built with -DBTSJ_TEST it is libBtsjTest.so, with the
 * methods of BtsjTest only, so that each driver call has one library and one state.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <time.h>

#ifndef BTSJ_TEST
#define MAX_PINS 16

static jlong alarm_seconds;
static jint backlight;
static jint update_progress = -1;
static char pin_names[MAX_PINS][32];
static jint pin_values[MAX_PINS];

static jstring str(JNIEnv *env, const char *s) {
    return (*env)->NewStringUTF(env, s);
}

static jlong local_seconds(jint year, jint mon, jint mday, jint hour, jint min, jint sec) {
    struct tm t;
    memset(&t, 0, sizeof t);
    t.tm_year = year - 1900;
    t.tm_mon = mon - 1;
    t.tm_mday = mday;
    t.tm_hour = hour;
    t.tm_min = min;
    t.tm_sec = sec;
    t.tm_isdst = -1;
    return (jlong) mktime(&t);
}

/* The slot of a GPIO pin by name, taken on first use; -1 when the table is full. */
static int pin_slot(JNIEnv *env, jstring name) {
    const char *s = (*env)->GetStringUTFChars(env, name, NULL);
    int i, slot = -1;
    for (i = 0; i < MAX_PINS && slot < 0; i++) {
        if (pin_names[i][0] == 0) {
            snprintf(pin_names[i], sizeof pin_names[i], "%s", s);
        }
        if (strcmp(pin_names[i], s) == 0) {
            slot = i;
        }
    }
    (*env)->ReleaseStringUTFChars(env, name, s);
    return slot;
}

JNIEXPORT jstring JNICALL Java_com_torbetro_drv_BtsjDrv_GetLibVersion(JNIEnv *env, jclass c) {
    return str(env, "BtsjDrv stand-in 1.0");
}

JNIEXPORT jstring JNICALL Java_com_torbetro_drv_BtsjDrv_setAlarm(JNIEnv *env, jclass c, jint year, jint mon,
        jint mday, jint hour, jint min, jint sec) {
    alarm_seconds = local_seconds(year, mon, mday, hour, min, sec);
    return str(env, "OK");
}

JNIEXPORT jstring JNICALL Java_com_torbetro_drv_BtsjDrv_clearAlarm(JNIEnv *env, jclass c) {
    alarm_seconds = 0;
    return str(env, "OK");
}

JNIEXPORT jstring JNICALL Java_com_torbetro_drv_BtsjDrv_setAlarmOld(JNIEnv *env, jclass c, jstring dev, jint year,
        jint mon, jint mday, jint hour, jint min, jint sec) {
    return Java_com_torbetro_drv_BtsjDrv_setAlarm(env, c, year, mon, mday, hour, min, sec);
}

JNIEXPORT jstring JNICALL Java_com_torbetro_drv_BtsjDrv_clearAlarmOld(JNIEnv *env, jclass c, jstring dev) {
    return Java_com_torbetro_drv_BtsjDrv_clearAlarm(env, c);
}

JNIEXPORT jint JNICALL Java_com_torbetro_drv_BtsjDrv_turnOnHdmi(JNIEnv *env, jclass c, jstring dev) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_torbetro_drv_BtsjDrv_turnOffHdmi(JNIEnv *env, jclass c, jstring dev) {
    return 0;
}

/* Answers the backlight level the board now holds. */
JNIEXPORT jint JNICALL Java_com_torbetro_drv_BtsjDrv_setBacklight(JNIEnv *env, jclass c, jstring dev, jint level) {
    backlight = level;
    return backlight;
}

JNIEXPORT jstring JNICALL Java_com_torbetro_drv_BtsjDrv_powerOnOffSetIRPowerKey(JNIEnv *env, jclass c, jstring dev,
        jint key) {
    char reply[32];
    snprintf(reply, sizeof reply, "OK %02x", key & 0xff);
    return str(env, reply);
}

/* Answers the key codes it was given, in hex. */
JNIEXPORT jstring JNICALL Java_com_torbetro_drv_BtsjDrv_powerOnOffSetIRKeyCode(JNIEnv *env, jclass c, jstring dev,
        jbyteArray codes) {
    char reply[8 + 2 * 64];
    jsize i, n = (*env)->GetArrayLength(env, codes);
    jbyte *b = (*env)->GetByteArrayElements(env, codes, NULL);
    strcpy(reply, "OK ");
    for (i = 0; i < n && i < 64; i++) {
        snprintf(reply + 3 + 2 * i, 3, "%02x", (unsigned char) b[i]);
    }
    (*env)->ReleaseByteArrayElements(env, codes, b, JNI_ABORT);
    return str(env, reply);
}

JNIEXPORT jstring JNICALL Java_com_torbetro_drv_BtsjDrv_powerOnOffGetRunMode(JNIEnv *env, jclass c, jstring dev) {
    return str(env, "OK APP");
}

JNIEXPORT jstring JNICALL Java_com_torbetro_drv_BtsjDrv_powerOnOffGetVersion(JNIEnv *env, jclass c, jstring dev) {
    return str(env, "OK V1.0-stand-in");
}

/* Answers the length and CRC it received; the progress is left at stage 3, 100%. */
JNIEXPORT jstring JNICALL Java_com_torbetro_drv_BtsjDrv_powerOnOffUpdateDev(JNIEnv *env, jclass c, jstring dev,
        jbyteArray data, jint len, jint crc) {
    char reply[64];
    snprintf(reply, sizeof reply, "OK len=%d crc=%08x", len, (unsigned int) crc);
    update_progress = (3 << 24) | 100;
    return str(env, reply);
}

JNIEXPORT jint JNICALL Java_com_torbetro_drv_BtsjDrv_powerOnOffGetUpdateDevProgress(JNIEnv *env, jclass c) {
    return update_progress;
}

JNIEXPORT jstring JNICALL Java_com_torbetro_drv_BtsjDrv_setCpuPercent(JNIEnv *env, jclass c, jint percent) {
    return str(env, "ok");
}

JNIEXPORT jstring JNICALL Java_com_torbetro_drv_BtsjDrv_createThreads(JNIEnv *env, jclass c) {
    return str(env, "ok");
}

JNIEXPORT jstring JNICALL Java_com_torbetro_drv_BtsjDrv_destroyThreads(JNIEnv *env, jclass c) {
    return str(env, "ok");
}

JNIEXPORT jint JNICALL Java_com_torbetro_drv_BtsjDrv_setGpio(JNIEnv *env, jclass c, jstring pin, jbyte value) {
    int slot = pin_slot(env, pin);
    if (slot < 0) {
        return -1;
    }
    pin_values[slot] = value;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_torbetro_drv_BtsjDrv_getGpioValue(JNIEnv *env, jclass c, jstring pin) {
    int slot = pin_slot(env, pin);
    return slot < 0 ? -1 : pin_values[slot];
}

JNIEXPORT jint JNICALL Java_com_torbetro_drv_BtsjDrv_btsjSetAlarm(JNIEnv *env, jclass c, jlong seconds) {
    alarm_seconds = seconds;
    return 0;
}

JNIEXPORT jlong JNICALL Java_com_torbetro_drv_BtsjDrv_btsjReadAlarm(JNIEnv *env, jclass c) {
    return alarm_seconds;
}

JNIEXPORT jint JNICALL Java_com_torbetro_drv_BtsjDrv_btsjClearAlarm(JNIEnv *env, jclass c) {
    alarm_seconds = 0;
    return 0;
}

#else
JNIEXPORT jint JNICALL Java_com_torbetro_drv_BtsjTest_TestUart(JNIEnv *env, jclass c, jstring dev, jint open) {
    return 0;
}
#endif
