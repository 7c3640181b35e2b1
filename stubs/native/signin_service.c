/*
 * STAND-IN for the native sign-in client that JalvaNiaIdAuthentication loads (lib3cid-sdk.so).
 * The real client talks to the sign-in service; this one is a plain in-memory replacement so the
 * SDK's screens and controller can run under Robolectric. Accounts, codes and tokens live in this
 * process only. Each answer is computed from the arguments, in the JSON shape the Java callers
 * parse: {"success", "statusCode", "errorCode", "error", "data"}. Arguments are read by position,
 * as the Java callers pass them. A code it "sends" is printed as one line ("OTP <id> <code>") to
 * standard error and appended to the file named by JALVANIA_OUTBOX, when that is set.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define FIELD 160
#define MAX_ACCOUNTS 256
#define MAX_CODES 256
#define MAX_TOKENS 1024
#define EXPIRES_IN 3600

typedef struct {
    char username[FIELD], password[FIELD], full_name[FIELD], email[FIELD], phone[FIELD], device[FIELD];
} Account;

typedef struct { char id[FIELD]; char code[8]; } Code;
typedef struct { char token[FIELD]; int account; } Token;

static Account accounts[MAX_ACCOUNTS];
static Code codes[MAX_CODES];
static Token tokens[MAX_TOKENS];
static int account_count, code_count, token_count;
static unsigned long counter;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/* ---- helpers ---- */

static void arg(JNIEnv *env, jstring s, char *out) {
    out[0] = 0;
    if (s == NULL) return;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    if (c == NULL) return;
    snprintf(out, FIELD, "%s", c);
    (*env)->ReleaseStringUTFChars(env, s, c);
}

/* Appends s as a JSON string literal. */
static void json_str(char *out, size_t cap, const char *s) {
    size_t n = strlen(out);
    if (n + 1 < cap) out[n++] = '"';
    for (; *s && n + 7 < cap; s++) {
        unsigned char ch = (unsigned char) *s;
        if (ch == '"' || ch == '\\') { out[n++] = '\\'; out[n++] = ch; }
        else if (ch < 0x20) n += sprintf(out + n, "\\u%04x", ch);
        else out[n++] = ch;
    }
    if (n + 1 < cap) out[n++] = '"';
    out[n] = 0;
}

static jstring reply(JNIEnv *env, const char *json) { return (*env)->NewStringUTF(env, json); }

static jstring ok(JNIEnv *env, const char *data) {
    char out[2048];
    snprintf(out, sizeof out, "{\"success\":true,\"statusCode\":200,\"errorCode\":\"\",\"error\":\"\",\"data\":%s}", data);
    return reply(env, out);
}

/* A refusal: the code stands at the top level and again in data, where each caller looks. */
static jstring fail(JNIEnv *env, int status, const char *code, const char *message) {
    char out[1024], msg[512] = "";
    json_str(msg, sizeof msg, message);
    snprintf(out, sizeof out,
             "{\"success\":false,\"statusCode\":%d,\"errorCode\":\"%s\",\"error\":%s,"
             "\"data\":{\"error_code\":\"%s\",\"message\":%s}}", status, code, msg, code, msg);
    return reply(env, out);
}

static unsigned long hash(const char *s) {
    unsigned long h = 2166136261UL;
    while (*s) h = (h ^ (unsigned char) *s++) * 16777619UL;
    return h & 0xffffffffUL;
}

static int find_account(const char *login) {
    if (!login[0]) return -1;
    for (int i = 0; i < account_count; i++)
        if (!strcmp(accounts[i].email, login) || !strcmp(accounts[i].phone, login) ||
            !strcmp(accounts[i].username, login)) return i;
    return -1;
}

static int find_device(const char *device) {
    for (int i = 0; i < account_count; i++)
        if (!strcmp(accounts[i].device, device)) return i;
    return -1;
}

static Code *find_code(const char *id) {
    for (int i = 0; i < code_count; i++)
        if (!strcmp(codes[i].id, id)) return &codes[i];
    return NULL;
}

static void drop_code(Code *c) { *c = codes[--code_count]; }

/* A fresh 6-digit code for id, "sent" to the outbox. */
static const char *send_code(const char *id) {
    static unsigned int seed;
    if (!seed) seed = (unsigned int) time(NULL) ^ (unsigned int) hash(id);
    Code *c = find_code(id);
    if (c == NULL) {
        if (code_count == MAX_CODES) code_count = 0;
        c = &codes[code_count++];
        snprintf(c->id, FIELD, "%s", id);
    }
    snprintf(c->code, sizeof c->code, "%06d", (int) (rand_r(&seed) % 1000000));
    fprintf(stderr, "OTP %s %s\n", id, c->code);
    const char *outbox = getenv("JALVANIA_OUTBOX");
    FILE *f = outbox ? fopen(outbox, "a") : NULL;
    if (f) { fprintf(f, "OTP %s %s\n", id, c->code); fclose(f); }
    return c->code;
}

static const char *new_token(const char *kind, int account) {
    static int next;
    Token *t = &tokens[next];
    next = (next + 1) % MAX_TOKENS;
    if (token_count < MAX_TOKENS) token_count++;
    snprintf(t->token, FIELD, "%s.%08lx.%lu", kind, hash(accounts[account].username), ++counter);
    t->account = account;
    return t->token;
}

static int token_account(const char *token) {
    if (!token[0]) return -1;
    for (int i = 0; i < token_count; i++)
        if (!strcmp(tokens[i].token, token)) return tokens[i].account;
    return -1;
}

/* data for a new session of account i; with_name adds the username. */
static jstring session(JNIEnv *env, int i, int with_name) {
    char data[1024] = "{\"access_token\":";
    json_str(data, sizeof data, new_token("at", i));
    strcat(data, ",\"refresh_token\":");
    json_str(data, sizeof data, new_token("rt", i));
    if (with_name) {
        strcat(data, ",\"username\":");
        json_str(data, sizeof data, accounts[i].username);
    }
    sprintf(data + strlen(data), ",\"expires_in\":%d}", EXPIRES_IN);
    return ok(env, data);
}

#define FN(name) JNICALL Java_vn_jalvania_sdk_auth_JalvaNiaIdAuthentication_##name
#define LOCKED(body) do { pthread_mutex_lock(&lock); jstring r_ = (body); pthread_mutex_unlock(&lock); return r_; } while (0)

/* ---- the calls the SDK makes ---- */

static jstring do_request_otp_register(JNIEnv *env, const char *id) {
    if (!id[0]) return fail(env, 400, "PHONE_OR_EMAIL_REQUIRED", "An email or phone number is required");
    if (find_account(id) >= 0) return fail(env, 409, "USER_ALREADY_EXISTS", "This user already exists");
    send_code(id);
    return ok(env, "\"OTP sent\"");
}

JNIEXPORT jstring FN(requestOtpRegister)(JNIEnv *env, jclass c, jstring id, jboolean debug) {
    char s[FIELD]; arg(env, id, s);
    LOCKED(do_request_otp_register(env, s));
}

static jstring do_forgot(JNIEnv *env, const char *id) {
    if (!id[0]) return fail(env, 400, "PHONE_OR_EMAIL_REQUIRED", "An email or phone number is required");
    if (find_account(id) < 0) return fail(env, 404, "USER_NOT_FOUND", "No account has this email or phone");
    if (find_code(id)) return fail(env, 429, "OTP_ALREADY_SENT", "A code was already sent");
    send_code(id);
    return ok(env, "\"OTP sent\"");
}

JNIEXPORT jstring FN(forgotPassword)(JNIEnv *env, jclass c, jstring key, jstring id, jboolean debug) {
    char s[FIELD]; arg(env, id, s);
    LOCKED(do_forgot(env, s));
}

static jstring do_verify(JNIEnv *env, const char *id, const char *code) {
    Code *c = find_code(id);
    if (c == NULL) return fail(env, 404, "OTP_NOT_FOUND", "No code was sent to this address");
    if (strcmp(c->code, code)) return fail(env, 400, "INVALID_OTP", "The code is wrong");
    drop_code(c);
    int i = find_account(id);
    if (i < 0) return fail(env, 404, "USER_NOT_FOUND", "No account has this email or phone");
    char data[512] = "{\"data\":";
    json_str(data, sizeof data, new_token("vt", i));
    strcat(data, "}");
    return ok(env, data);
}

JNIEXPORT jstring FN(verifyOtp)(JNIEnv *env, jclass c, jstring id, jstring code, jboolean debug) {
    char s[FIELD], k[FIELD]; arg(env, id, s); arg(env, code, k);
    LOCKED(do_verify(env, s, k));
}

/* full name, email, phone, day, month, year, code, password, confirmation, send type, "" */
static jstring do_register(JNIEnv *env, char a[11][FIELD]) {
    const char *id = strcmp(a[9], "email") ? a[2] : a[1];
    Code *c = find_code(id);
    if (!id[0] || c == NULL || strcmp(c->code, a[6])) return fail(env, 400, "INVALID_OTP", "The code is wrong");
    if (a[1][0] && find_account(a[1]) >= 0) return fail(env, 409, "EMAIL_EXISTS", "This email is taken");
    if (a[2][0] && find_account(a[2]) >= 0) return fail(env, 409, "PHONE_EXISTS", "This phone number is taken");
    if (!a[7][0] || strcmp(a[7], a[8])) return fail(env, 400, "PASSWORD_MISMATCH", "The passwords differ");
    if (account_count == MAX_ACCOUNTS) return fail(env, 507, "USER_CREATION_FAILED", "No room for accounts");
    drop_code(c);
    Account *acc = &accounts[account_count++];
    memset(acc, 0, sizeof *acc);
    snprintf(acc->username, FIELD, "%s", id);
    snprintf(acc->full_name, FIELD, "%s", a[0]);
    snprintf(acc->email, FIELD, "%s", a[1]);
    snprintf(acc->phone, FIELD, "%s", a[2]);
    snprintf(acc->password, FIELD, "%s", a[7]);
    char data[512] = "{\"username\":";
    json_str(data, sizeof data, acc->username);
    strcat(data, "}");
    return ok(env, data);
}

JNIEXPORT jstring FN(register)(JNIEnv *env, jclass c, jstring a0, jstring a1, jstring a2, jstring a3,
                               jstring a4, jstring a5, jstring a6, jstring a7, jstring a8, jstring a9,
                               jstring a10, jboolean debug) {
    char a[11][FIELD];
    jstring in[11] = {a0, a1, a2, a3, a4, a5, a6, a7, a8, a9, a10};
    for (int i = 0; i < 11; i++) arg(env, in[i], a[i]);
    LOCKED(do_register(env, a));
}

static jstring do_login(JNIEnv *env, const char *user, const char *password) {
    if (!user[0] || !password[0])
        return fail(env, 400, "USERNAME_AND_PASSWORD_REQUIRED", "Username and password are required");
    int i = find_account(user);
    if (i < 0 || !accounts[i].password[0] || strcmp(accounts[i].password, password))
        return fail(env, 401, "USERNAME_PASSWORD_INVALID", "Wrong username or password");
    return session(env, i, 0);
}

JNIEXPORT jstring FN(login)(JNIEnv *env, jclass c, jstring key, jstring secret, jstring user,
                            jstring password, jstring way, jstring oauth, jboolean debug) {
    char u[FIELD], p[FIELD]; arg(env, user, u); arg(env, password, p);
    LOCKED(do_login(env, u, p));
}

static jstring do_guest(JNIEnv *env, const char *device) {
    if (!device[0]) return fail(env, 400, "DEVICE_ID_REQUIRED", "A device id is required");
    int i = find_device(device);
    if (i < 0) {
        if (account_count == MAX_ACCOUNTS) return fail(env, 507, "USER_CREATION_FAILED", "No room for accounts");
        i = account_count++;
        memset(&accounts[i], 0, sizeof accounts[i]);
        snprintf(accounts[i].device, FIELD, "%s", device);
        snprintf(accounts[i].username, FIELD, "guest_%08lx", hash(device));
    }
    return session(env, i, 1);
}

JNIEXPORT jstring FN(guestLogin)(JNIEnv *env, jclass c, jstring device, jstring hash_, jstring ip, jboolean debug) {
    char d[FIELD]; arg(env, device, d);
    LOCKED(do_guest(env, d));
}

static jstring do_change_password(JNIEnv *env, const char *token, const char *password, const char *confirm) {
    int i = token_account(token);
    if (i < 0) return fail(env, 401, "INVALID_TOKEN", "The token is not valid");
    if (!password[0] || strcmp(password, confirm)) return fail(env, 400, "PASSWORD_MISMATCH", "The passwords differ");
    snprintf(accounts[i].password, FIELD, "%s", password);
    return ok(env, "\"Password changed\"");
}

JNIEXPORT jstring FN(changePassword)(JNIEnv *env, jclass c, jstring key, jstring token, jstring password,
                                     jstring confirm, jboolean debug) {
    char t[FIELD], p[FIELD], q[FIELD]; arg(env, token, t); arg(env, password, p); arg(env, confirm, q);
    LOCKED(do_change_password(env, t, p, q));
}

static jstring do_user_info(JNIEnv *env, const char *token) {
    int i = token_account(token);
    if (i < 0) return fail(env, 401, "INVALID_TOKEN", "The token is not valid");
    char data[1024] = "{\"username\":";
    json_str(data, sizeof data, accounts[i].username);
    strcat(data, ",\"full_name\":");
    json_str(data, sizeof data, accounts[i].full_name);
    strcat(data, ",\"email\":");
    json_str(data, sizeof data, accounts[i].email);
    strcat(data, ",\"phone\":");
    json_str(data, sizeof data, accounts[i].phone);
    strcat(data, "}");
    return ok(env, data);
}

JNIEXPORT jstring FN(getUserInfo)(JNIEnv *env, jclass c, jstring token, jstring user, jboolean debug) {
    char t[FIELD]; arg(env, token, t);
    LOCKED(do_user_info(env, t));
}
