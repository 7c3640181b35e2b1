package utils;

import android.content.Context;
import android.provider.Settings;

/**
 * The device id the SDK sends for guest login: Settings.Secure.ANDROID_ID.
 */
public final class DeviceIdProvider {

    private DeviceIdProvider() {
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
