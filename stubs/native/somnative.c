/*
 * Stand-in for the native library libSOMNative that com.lorromex.Native loads, for Linux/X11.
 * Hotkeys are grabbed on the root window and the pointer is polled through Xlib, the cursor image
 * comes from XFixes; key presses are found by polling the keyboard (XQueryKeymap) with the pointer
 * and handed to Native.keyPress with the key's keysym as its key code (letters upper-case, so 'a'
 * gives 65 and '5' gives 53) and the modifiers that were down; the webcam is one stand-in camera
 * that generates frames, and the microphones are a fixed table with volume levels kept in memory.
 * Built by stubs/native/build.
 */
#include <jni.h>
#include <ctype.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>
#include <sys/select.h>
#include <X11/Xlib.h>
#include <X11/XKBlib.h>
#include <X11/Xutil.h>
#include <X11/extensions/Xfixes.h>

#define MAX_HOTKEYS 32
#define HOTKEY_MODS (ShiftMask | ControlMask | Mod1Mask)

static volatile int listener_stop;
static volatile int webcam_stop;

static const char *mic_names[] = { "Built-in Microphone", "USB Microphone" };
static int mic_levels[] = { 50, 50 };
#define MIC_COUNT ((jlong)(sizeof(mic_names) / sizeof(mic_names[0])))

struct hotkey {
    KeyCode code;
    unsigned int mods;
    char *name;
};

static jclass native_class(JNIEnv *env) {
    return (*env)->FindClass(env, "com/lorromex/Native");
}

static long now_ms(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec * 1000L + ts.tv_nsec / 1000000L;
}

static int ignore_x_error(Display *dpy, XErrorEvent *e) {
    (void)dpy;
    (void)e;
    return 0;
}

/* "CTRL-ALT-K": modifiers joined by '-', the key name last. */
static int parse_hotkey(Display *dpy, const char *text, struct hotkey *out) {
    char *copy = strdup(text);
    char *part, *save = NULL, *key = NULL;
    unsigned int mods = 0;
    for (part = strtok_r(copy, "-", &save); part; part = strtok_r(NULL, "-", &save)) {
        if (key) {
            if (!strcmp(key, "SHIFT")) mods |= ShiftMask;
            else if (!strcmp(key, "CTRL")) mods |= ControlMask;
            else if (!strcmp(key, "ALT")) mods |= Mod1Mask;
        }
        key = part;
    }
    KeySym sym = key ? XStringToKeysym(key) : NoSymbol;
    if (sym == NoSymbol && key) {
        for (char *c = key; *c; c++) *c = (char)tolower((unsigned char)*c);
        sym = XStringToKeysym(key);
    }
    KeyCode code = sym == NoSymbol ? 0 : XKeysymToKeycode(dpy, sym);
    free(copy);
    if (!code) return 0;
    out->code = code;
    out->mods = mods;
    out->name = strdup(text);
    return 1;
}

static void send_cursor(JNIEnv *env, jclass cls, jmethodID method, Display *dpy) {
    XFixesCursorImage *img = XFixesGetCursorImage(dpy);
    if (!img) return;
    int n = img->width * img->height;
    jbyteArray bytes = (*env)->NewByteArray(env, n * 4);
    jbyte *buf = malloc(n * 4 > 0 ? n * 4 : 1);
    for (int i = 0; i < n; i++) {
        unsigned long p = img->pixels[i];
        buf[i * 4] = (jbyte)(p >> 24);
        buf[i * 4 + 1] = (jbyte)(p >> 16);
        buf[i * 4 + 2] = (jbyte)(p >> 8);
        buf[i * 4 + 3] = (jbyte)p;
    }
    (*env)->SetByteArrayRegion(env, bytes, 0, n * 4, buf);
    free(buf);
    (*env)->CallStaticVoidMethod(env, cls, method, bytes, 0, img->width, img->height, img->xhot, img->yhot);
    (*env)->DeleteLocalRef(env, bytes);
    XFree(img);
}

JNIEXPORT jboolean JNICALL Java_com_lorromex_Native_runListener(JNIEnv *env, jclass cls, jobjectArray params) {
    Display *dpy = XOpenDisplay(NULL);
    if (!dpy) return JNI_FALSE;
    XSetErrorHandler(ignore_x_error);
    listener_stop = 0;
    Window root = DefaultRootWindow(dpy);
    jclass native = native_class(env);
    jmethodID hotkey_pressed = (*env)->GetStaticMethodID(env, native, "hotKeyPressed", "(Ljava/lang/String;)V");
    jmethodID mouse_move = (*env)->GetStaticMethodID(env, native, "mouseMove", "(II)V");
    jmethodID button_down = (*env)->GetStaticMethodID(env, native, "mouseButtonDown", "(III)V");
    jmethodID button_up = (*env)->GetStaticMethodID(env, native, "mouseButtonUp", "(III)V");
    jmethodID mouse_cursor = (*env)->GetStaticMethodID(env, native, "mouseCursor", "([BIIIII)V");
    jmethodID key_press = (*env)->GetStaticMethodID(env, native, "keyPress", "(IZZZ)V");

    struct hotkey keys[MAX_HOTKEYS];
    int nkeys = 0;
    jsize count = params ? (*env)->GetArrayLength(env, params) : 0;
    for (jsize i = 0; i < count && nkeys < MAX_HOTKEYS; i++) {
        jstring s = (jstring)(*env)->GetObjectArrayElement(env, params, i);
        if (!s) continue;
        const char *text = (*env)->GetStringUTFChars(env, s, NULL);
        if (parse_hotkey(dpy, text, &keys[nkeys])) {
            /* Also grab with Caps Lock and Num Lock on, which would otherwise hide the press. */
            unsigned int extra[] = { 0, LockMask, Mod2Mask, LockMask | Mod2Mask };
            for (int m = 0; m < 4; m++)
                XGrabKey(dpy, keys[nkeys].code, keys[nkeys].mods | extra[m], root, True, GrabModeAsync, GrabModeAsync);
            nkeys++;
        }
        (*env)->ReleaseStringUTFChars(env, s, text);
        (*env)->DeleteLocalRef(env, s);
    }

    int fixes_event = 0, fixes_error = 0;
    int has_fixes = XFixesQueryExtension(dpy, &fixes_event, &fixes_error);
    if (has_fixes) {
        XFixesSelectCursorInput(dpy, root, XFixesDisplayCursorNotifyMask);
        send_cursor(env, native, mouse_cursor, dpy);
    }
    XSync(dpy, False);

    int last_x = -1, last_y = -1;
    unsigned int last_buttons = 0;
    unsigned int masks[] = { Button1Mask, Button2Mask, Button3Mask };
    char last_keys[32];
    XQueryKeymap(dpy, last_keys);
    int fd = ConnectionNumber(dpy);
    while (!listener_stop) {
        while (XPending(dpy)) {
            XEvent ev;
            XNextEvent(dpy, &ev);
            if (ev.type == KeyPress) {
                for (int k = 0; k < nkeys; k++) {
                    if (keys[k].code == ev.xkey.keycode && keys[k].mods == (ev.xkey.state & HOTKEY_MODS)) {
                        jstring name = (*env)->NewStringUTF(env, keys[k].name);
                        (*env)->CallStaticVoidMethod(env, native, hotkey_pressed, name);
                        (*env)->DeleteLocalRef(env, name);
                    }
                }
            } else if (has_fixes && ev.type == fixes_event + XFixesCursorNotify) {
                send_cursor(env, native, mouse_cursor, dpy);
            }
            if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
        }
        Window r, c;
        int x, y, wx, wy;
        unsigned int state;
        if (XQueryPointer(dpy, root, &r, &c, &x, &y, &wx, &wy, &state)) {
            if (x != last_x || y != last_y) {
                (*env)->CallStaticVoidMethod(env, native, mouse_move, x, y);
                last_x = x;
                last_y = y;
            }
            for (int b = 0; b < 3; b++) {
                if ((state & masks[b]) && !(last_buttons & masks[b]))
                    (*env)->CallStaticVoidMethod(env, native, button_down, x, y, b + 1);
                else if (!(state & masks[b]) && (last_buttons & masks[b]))
                    (*env)->CallStaticVoidMethod(env, native, button_up, x, y, b + 1);
            }
            last_buttons = state;
            char keys_down[32];
            XQueryKeymap(dpy, keys_down);
            for (int k = 0; k < 256; k++) {
                int bit = 1 << (k % 8);
                if (!(keys_down[k / 8] & bit) || (last_keys[k / 8] & bit)) continue;
                KeySym sym = XkbKeycodeToKeysym(dpy, (KeyCode)k, 0, 0), lower, upper;
                if (sym == NoSymbol || IsModifierKey(sym)) continue;
                XConvertCase(sym, &lower, &upper);
                (*env)->CallStaticVoidMethod(env, native, key_press, (jint)upper, (jboolean)((state & ShiftMask) != 0),
                    (jboolean)((state & Mod1Mask) != 0), (jboolean)((state & ControlMask) != 0));
            }
            memcpy(last_keys, keys_down, sizeof(last_keys));
            if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
        }
        fd_set fds;
        FD_ZERO(&fds);
        FD_SET(fd, &fds);
        struct timeval tv = { 0, 10000 };
        select(fd + 1, &fds, NULL, NULL, &tv);
    }
    for (int k = 0; k < nkeys; k++) {
        XUngrabKey(dpy, keys[k].code, AnyModifier, root);
        free(keys[k].name);
    }
    XCloseDisplay(dpy);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_lorromex_Native_killListener(JNIEnv *env, jclass cls) {
    listener_stop = 1;
}

JNIEXPORT void JNICALL Java_com_lorromex_Native_grabMousePosition(JNIEnv *env, jclass cls, jintArray position) {
    jint pos[2] = { 0, 0 };
    Display *dpy = XOpenDisplay(NULL);
    if (dpy) {
        Window r, c;
        int x, y, wx, wy;
        unsigned int state;
        if (XQueryPointer(dpy, DefaultRootWindow(dpy), &r, &c, &x, &y, &wx, &wy, &state)) {
            pos[0] = x;
            pos[1] = y;
        }
        XCloseDisplay(dpy);
    }
    (*env)->SetIntArrayRegion(env, position, 0, 2, pos);
}

JNIEXPORT jobjectArray JNICALL Java_com_lorromex_Native_getWebCams(JNIEnv *env, jclass cls) {
    jobjectArray names = (*env)->NewObjectArray(env, 1, (*env)->FindClass(env, "java/lang/String"), NULL);
    (*env)->SetObjectArrayElement(env, names, 0, (*env)->NewStringUTF(env, "Stand-in Camera"));
    return names;
}

JNIEXPORT void JNICALL Java_com_lorromex_Native_findWebCamSizes(JNIEnv *env, jclass cls, jint index) {
    jmethodID found = (*env)->GetStaticMethodID(env, cls, "foundWebCamSize", "(II)V");
    (*env)->CallStaticVoidMethod(env, cls, found, 320, 240);
    (*env)->CallStaticVoidMethod(env, cls, found, 640, 480);
}

/* Delivers generated frames (a moving colour gradient) at the asked rate until stopWebCam. */
JNIEXPORT jboolean JNICALL Java_com_lorromex_Native_startWebCam(JNIEnv *env, jclass cls, jint index, jint rate, jint width, jint height) {
    if (index != 0 || width <= 0 || height <= 0) return JNI_FALSE;
    jmethodID pic = (*env)->GetStaticMethodID(env, cls, "webCamPic", "(Ljava/nio/ByteBuffer;IIII)V");
    size_t size = (size_t)width * height * 3;
    unsigned char *frame = malloc(size);
    jobject buffer = (*env)->NewDirectByteBuffer(env, frame, (jlong)size);
    long interval = rate > 0 ? 1000 / rate : 1000;
    long start = now_ms();
    webcam_stop = 0;
    for (int n = 0; !webcam_stop; n++) {
        for (jint y = 0; y < height; y++) {
            for (jint x = 0; x < width; x++) {
                unsigned char *p = frame + ((size_t)y * width + x) * 3;
                p[0] = (unsigned char)(x + n);
                p[1] = (unsigned char)(y + n);
                p[2] = (unsigned char)(n * 4);
            }
        }
        (*env)->CallStaticVoidMethod(env, cls, pic, buffer, index, width, height, (jint)(now_ms() - start));
        if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
        usleep(interval * 1000);
    }
    (*env)->DeleteLocalRef(env, buffer);
    free(frame);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_lorromex_Native_stopWebCam(JNIEnv *env, jclass cls) {
    webcam_stop = 1;
}

static unsigned char *buffer_bytes(JNIEnv *env, jobject buffer, jbyteArray *array) {
    unsigned char *address = (*env)->GetDirectBufferAddress(env, buffer);
    *array = NULL;
    if (address) return address;
    jmethodID get_array = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, buffer), "array", "()[B");
    *array = (jbyteArray)(*env)->CallObjectMethod(env, buffer, get_array);
    return (unsigned char *)(*env)->GetByteArrayElements(env, *array, NULL);
}

static unsigned char clamp(int v) {
    return (unsigned char)(v < 0 ? 0 : v > 255 ? 255 : v);
}

/* Packed RGB to planar YUV 4:2:0 (BT.601, studio range); U and V average each 2x2 block. */
JNIEXPORT void JNICALL Java_com_lorromex_Native_convertRGBBytesToYUVBytes(JNIEnv *env, jclass cls, jobject rgb_buffer, jobject yuv_buffer, jint width, jint height) {
    jbyteArray rgb_array, yuv_array;
    unsigned char *rgb = buffer_bytes(env, rgb_buffer, &rgb_array);
    unsigned char *yuv = buffer_bytes(env, yuv_buffer, &yuv_array);
    int cw = (width + 1) / 2, ch = (height + 1) / 2;
    unsigned char *u_plane = yuv + width * height, *v_plane = u_plane + cw * ch;
    for (int y = 0; y < height; y++) {
        for (int x = 0; x < width; x++) {
            unsigned char *p = rgb + (y * width + x) * 3;
            yuv[y * width + x] = clamp(((66 * p[0] + 129 * p[1] + 25 * p[2] + 128) >> 8) + 16);
        }
    }
    for (int cy = 0; cy < ch; cy++) {
        for (int cx = 0; cx < cw; cx++) {
            int r = 0, g = 0, b = 0, n = 0;
            for (int dy = 0; dy < 2; dy++) {
                for (int dx = 0; dx < 2; dx++) {
                    int x = cx * 2 + dx, y = cy * 2 + dy;
                    if (x >= width || y >= height) continue;
                    unsigned char *p = rgb + (y * width + x) * 3;
                    r += p[0];
                    g += p[1];
                    b += p[2];
                    n++;
                }
            }
            r /= n;
            g /= n;
            b /= n;
            u_plane[cy * cw + cx] = clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
            v_plane[cy * cw + cx] = clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
        }
    }
    if (rgb_array) (*env)->ReleaseByteArrayElements(env, rgb_array, (jbyte *)rgb, JNI_ABORT);
    if (yuv_array) (*env)->ReleaseByteArrayElements(env, yuv_array, (jbyte *)yuv, 0);
}

JNIEXPORT jlong JNICALL Java_com_lorromex_Native_getMicNativeId(JNIEnv *env, jclass cls, jstring name) {
    const char *text = (*env)->GetStringUTFChars(env, name, NULL);
    jlong id = -1;
    for (jlong i = 0; i < MIC_COUNT; i++)
        if (!strcmp(mic_names[i], text)) id = i;
    (*env)->ReleaseStringUTFChars(env, name, text);
    return id;
}

JNIEXPORT jint JNICALL Java_com_lorromex_Native_getMicVolumeLevel(JNIEnv *env, jclass cls, jlong id) {
    return id >= 0 && id < MIC_COUNT ? mic_levels[id] : -1;
}

JNIEXPORT jboolean JNICALL Java_com_lorromex_Native_setMicVolumeLevel(JNIEnv *env, jclass cls, jlong id, jint level) {
    if (id < 0 || id >= MIC_COUNT || level < 0 || level > 100) return JNI_FALSE;
    mic_levels[id] = level;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_lorromex_Native_getMicVolumeBoost(JNIEnv *env, jclass cls, jlong id) {
    return JNI_FALSE;
}
