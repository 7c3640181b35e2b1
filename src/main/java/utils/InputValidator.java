package utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;

import storage.SecureStorage;
import vn.jalvania.sdk.auth.config.JalvaNiaIdConfig;
import vn.jalvania.sdk.auth.controller.JalvaNiaIdController;

/**
 * Input checks shared by the screens, the SDK key check and token encryption.
 */
public final class InputValidator {

    private InputValidator() {
    }

    /**
     * The SDK key check: a context and an initialized controller whose config holds a non-empty
     * app key and secret.
     */
    public static boolean isValid(Context context) {
        JalvaNiaIdController controller = JalvaNiaIdController.shared();
        JalvaNiaIdConfig config = controller == null ? null : controller.getConfig();
        return context != null && config != null
                && !TextUtils.isEmpty(config.getAppKey()) && !TextUtils.isEmpty(config.getAppSecret());
    }

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isValidPhone(String phone) {
        return !TextUtils.isEmpty(phone) && Patterns.PHONE.matcher(phone).matches();
    }

    /**
     * Letters, digits, dots and underscores, 3 to 32 characters.
     */
    public static boolean isValidUsername(String username) {
        return username != null && username.matches("^[A-Za-z0-9._]{3,32}$");
    }

    /**
     * The token encrypted through SecureStorage, or "" when encryption fails.
     */
    public static String encryptToken(String token) {
        try {
            return SecureStorage.encrypt(token);
        } catch (Exception e) {
            return "";
        }
    }
}
