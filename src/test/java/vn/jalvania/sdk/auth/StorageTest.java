/*
 * Checks the two storage singletons. SecureStorage encrypts values under hashed keys in the
 * "jalvania_sdk_secure_prefs" preferences, drops null writes and unreadable data to the default,
 * and rejects use when marked uninitialized. A forced pre-23 SDK level with no key-store key must
 * still store and read. PreferenceManager must throw until initialize is called, then store
 * strings and longs. Tests reset the static instance and initialized fields directly, so their
 * order matters for anything that shares those singletons.
 */
package vn.jalvania.sdk.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.os.Build;

import java.security.KeyStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import storage.PreferenceManager;
import storage.SecureStorage;

@RunWith(RobolectricTestRunner.class)
public class StorageTest extends AuthTestSupport {

    @Test
    public void secureStorageEncryptsWhatItKeeps() throws Exception {
        // The controller initialized it with the device key store.
        SecureStorage store = SecureStorage.getInstance();
        store.putString("token", "secret value");
        assertEquals("secret value", store.getString("token", "default"));
        // The raw preference is looked up by the hashed key. It must differ from the plain value
        // yet decrypt back to it.
        String stored = activity.getSharedPreferences("jalvania_sdk_secure_prefs", Context.MODE_PRIVATE)
                .getString(SecureStorage.hashKey("token"), null);
        assertNotEquals("secret value", stored);
        assertEquals("secret value", SecureStorage.decrypt(stored));
        // A fresh IV each time.
        assertNotEquals(SecureStorage.encrypt("same"), SecureStorage.encrypt("same"));
        // Pins the exact key format, so any change to key hashing breaks this check.
        assertEquals("key_YQ==", SecureStorage.hashKey("a"));

        store.remove("token");
        assertEquals("default", store.getString("token", "default"));
    }

    @Test
    public void secureStorageNullRemovesAndTamperingReadsAsDefault() {
        SecureStorage store = SecureStorage.getInstance();
        store.putString("k", "v");
        // Writing null removes the entry, so the default comes back.
        store.putString("k", null);
        assertEquals("default", store.getString("k", "default"));

        store.putString("k", "v");
        // Overwrites the stored ciphertext with data the store cannot decrypt. commit writes
        // synchronously, so the next read sees it and must return the default instead of throwing.
        activity.getSharedPreferences("jalvania_sdk_secure_prefs", Context.MODE_PRIVATE).edit()
                .putString(SecureStorage.hashKey("k"), "AAAAAAAAAAAAAAAAAAAAAAAA").commit();
        assertEquals("default", store.getString("k", "default"));

        // The flag is checked on each access, so even an instance already obtained throws once it
        // is cleared.
        SecureStorage.initialized = false;
        assertThrows(IllegalStateException.class, () -> store.getString("k", null));
    }

    @Test
    public void belowApi23TheKeyFromPreferencesIsUsed() throws Exception {
        // Such a device has no AES key in its key store.
        KeyStore keys = KeyStore.getInstance("AndroidKeyStore");
        keys.load(null);
        keys.deleteEntry("jalvania_sdk_master_key");
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 22 and the singleton is reset, so initialize runs again down the
        // pre-23 path. The finally block restores the real level for other tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        try {
            SecureStorage.instance = null;
            SecureStorage.initialized = false;
            SecureStorage.initialize(activity);
            SecureStorage store = SecureStorage.getInstance();
            store.putString("k", "v");
            assertEquals("v", store.getString("k", "default"));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void preferenceManagerNeedsInitialize() {
        PreferenceManager.instance = null;
        PreferenceManager.initialized = false;
        // getInstance succeeds before initialize, but reads and writes throw until it is called.
        // The same instance then works afterwards.
        PreferenceManager prefs = PreferenceManager.getInstance();
        assertThrows(IllegalStateException.class, () -> prefs.getString("access_token"));
        assertThrows(IllegalStateException.class, () -> prefs.putLong("login_time", 1));

        PreferenceManager.initialize(activity);
        prefs.putString("access_token", "a");
        prefs.putLong("login_time", 5);
        assertEquals("a", prefs.getString("access_token"));
        assertEquals(5, prefs.getLong("login_time"));
        // A missing long reads as 0.
        assertEquals(0, prefs.getLong("missing"));
    }
}
