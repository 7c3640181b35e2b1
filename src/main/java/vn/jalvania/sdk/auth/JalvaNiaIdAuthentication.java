/*
 * Declares the Java entry points of a native authentication library: the library is loaded when
 * the class is initialised, then static native methods cover guest and password login,
 * registration, OTP requests and checks, password changes, forgot-password, maintenance checks,
 * user info and logout. Each returns a String built by native code, whose format is not set here.
 */
package vn.jalvania.sdk.auth;

/**
 * JNI bridge to the native JalvaNiaId authentication client.
 */
public class JalvaNiaIdAuthentication {

    static {
        // Runs once, on first use of the class; if the library can't be found, that first use
        // fails with UnsatisfiedLinkError.
        System.loadLibrary("3cid-sdk");
    }

    public static native String guestLogin(
            String appKey,
            String appVersion,
            String packageName,
            boolean debug
    );

    public static native String verifyOtp(String email, String token, boolean debug);

    public static native String register(String appKey, String appSecret, String username, String password, String confirmPassword, String email, String phoneNumber, String fullName, String otp, String referralCode, String deviceId, boolean debug);

    public static native String changePassword(String appKey, String serverIP, String currentPassword, String newPassword, boolean debug);

    public static native String forgotPassword(String appKey, String account, boolean debug);

    public static native String requestOtp(String email, boolean debug);

    public static native String requestOtpRegister(String email, boolean debug);

    /**
     * The only method here that takes no debug flag.
     */
    public static native String checkMaintenance(String appKey, String maintenanceCheckUrl);

    public static native String login(
            String appKey,
            String appSecret,
            String username,
            String password,
            String loginWay,
            String oAuthToken,
            boolean debug
    );

    public static native String getUserInfo(String accessToken, String username, boolean debug);
    public static native String  logout(String accessToken, String username, boolean debug);
}
