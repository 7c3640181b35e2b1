/*
 * Encrypts string values with AES-GCM and keeps them in a private SharedPreferences file, under
 * names derived by hashKey. initialize must run before putString, getString or remove. It creates
 * or finds the AES key and opens the value file: from API 23 the key lives in AndroidKeyStore, and
 * below that it is Base64 text in a separate preferences file. encrypt and decrypt resolve the
 * same key on every call and use a Base64 layout of a 12-byte IV followed by ciphertext and tag.
 * Storage operations are serialized on the instance lock.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import logging.AppLogger;

/**
 * Secure storage with singleton pattern
 * Provides encryption/decryption methods and secure key-value storage
 */
public final class SecureStorage {
    /**
     * From API 23, encrypt and decrypt both fetch the AES key by this alias, so renaming it leaves
     * earlier values undecryptable.
     */
    private static final String MASTER_KEY_ALIAS = "jalvania_sdk_master_key";
    
    // Singleton instance
    public static volatile SecureStorage instance;
    /**
     * Set only after initializeKeys returns without throwing, so a failed initialize leaves it
     * false and a later call tries again.
     */
    public static boolean initialized = false;
    
    // Secure SharedPreferences
    public SharedPreferences prefs;

    // Below API 23, the AES key that initializeKeys keeps in SharedPreferences
    public SecretKey legacyKey;
    
    // Thread-safe lock
    public final Object lock = new Object();
    
    /**
     * Get singleton instance
     */
    public static SecureStorage getInstance() {
        if (instance == null) {
            synchronized (SecureStorage.class) {
                if (instance == null) {
                    instance = new SecureStorage();
                }
            }
        }
        return instance;
    }
    
    /**
     * Initialize secure storage with context
     */
    public static void initialize(Context context) {
        if (initialized) {
            AppLogger.warn("SecureStorage", "SecureStorage already initialized");
            return;
        }
        
        synchronized (SecureStorage.class) {
            if (!initialized) {
                try {
                    // Passes the application context, so both preference files are opened from it
                    // rather than from the caller's component.
                    getInstance().initializeKeys(context.getApplicationContext());
                    initialized = true;
                    AppLogger.info("SecureStorage", "SecureStorage initialized successfully with KeyGenerator");
                } catch (Exception e) {
                    AppLogger.error("SecureStorage", "Failed to initialize SecureStorage", e);
                    // Any key or keystore failure surfaces as an unchecked exception with the
                    // cause attached, and the instance stays unusable.
                    throw new RuntimeException("SecureStorage initialization failed", e);
                }
            }
        }
    }
    
    /**
     * Initialize encryption keys using KeyGenerator
     */
    public void initializeKeys(Context context) throws IOException, InvalidAlgorithmParameterException, KeyStoreException, 
            NoSuchAlgorithmException,
            NoSuchProviderException, CertificateException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Use AndroidKeyStore for API 23+
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // AndroidKeyStore must be loaded before use and takes no load parameter, hence null.
            keyStore.load(null);
            
            // Check if keys already exist
            if (!keyStore.containsAlias(MASTER_KEY_ALIAS)) {
                // Generate new master key
                KeyGenerator keyGenerator = KeyGenerator.getInstance(
                        KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
                // The key is limited to GCM with no padding and requires randomized encryption, so
                // encrypt must let the cipher pick the IV; decrypt may still supply the stored IV.
                keyGenerator.init(KeyGenSpecFactory.newKeyGenBuilder(
                        MASTER_KEY_ALIAS,
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                        .setRandomizedEncryptionRequired(true)
                        .build());
                
                // The key material stays inside the keystore; only the alias is used to fetch it
                // later.
                keyGenerator.generateKey();
                AppLogger.info("SecureStorage", "New secret key generated in AndroidKeyStore");
            } else {
                AppLogger.info("SecureStorage", "Existing secret key found in AndroidKeyStore");
            }
            
        } else {
            // For API < 23, generate and store key in SharedPreferences
            SharedPreferences keyPrefs = context.getSharedPreferences(
                    "c04481c3dfa4a7cb0d5528ab6f8303dc", Context.MODE_PRIVATE);
            // The key is generated only when absent, so restarts reuse it and older values stay
            // decryptable.
            if (!keyPrefs.contains("legacy_secret_key")) {
                // 32 random bytes give an AES-256 key; Base64 text lets it fit in a string
                // preference.
                byte[] keyBytes = new byte[32]; // 256-bit key
                new SecureRandom().nextBytes(keyBytes);
                String keyString = Base64.encodeToString(keyBytes, Base64.DEFAULT);
                keyPrefs.edit().putString("legacy_secret_key", keyString).apply();
                AppLogger.info("KeyGen", "Legacy secret key generated and stored in SharedPreferences");
            } else {
                AppLogger.info("KeyGen", "Legacy secret key found in SharedPreferences");
            }
            // legacyKey is set only on this branch, so it stays null from API 23 on, where encrypt
            // and decrypt use the keystore key instead.
            legacyKey = new SecretKeySpec(Base64.decode(
                    keyPrefs.getString("legacy_secret_key", ""), Base64.DEFAULT), "AES");
        }
        
        // This value file is separate from the key file; putString, getString and remove check
        // that it is non-null.
        prefs = context.getSharedPreferences("jalvania_sdk_secure_prefs", Context.MODE_PRIVATE);
        
        AppLogger.info("SecureStorage", "SecureStorage initialized with AndroidKeyStore");
    }
    
    /**
     * Encrypt string value
     */
    public static String encrypt(String value) throws IOException, InvalidKeyException, KeyStoreException, 
            NoSuchAlgorithmException,
            UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        
        // Get secret key from KeyStore, or below API 23 the one from SharedPreferences
        SecretKey secretKey = getInstance().legacyKey;
        // Below API 23 the key set by initializeKeys is used, so calling encrypt before initialize
        // fails at cipher.init.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            secretKey = (SecretKey) keyStore.getKey(MASTER_KEY_ALIAS, null);
        }
        
        // Initialize cipher
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // No IV is passed, so the cipher generates a fresh random one on each call, as the key's
        // randomized-encryption rule demands.
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        
        // Read after init so the generated IV can be stored with the ciphertext; the layout
        // assumes it is 12 bytes long.
        byte[] iv = cipher.getIV();
        // Bytes come from the platform default charset, matching the String constructor in
        // decrypt; doFinal appends the authentication tag, so the output is longer than the input.
        byte[] encryptedData = cipher.doFinal(value.getBytes());
        
        // Combine IV (first 12 bytes) and encrypted data
        byte[] combined = new byte[encryptedData.length + 12];
        System.arraycopy(iv, 0, combined, 0, 12);
        // Example: a 5-byte value with a 16-byte tag gives 21 bytes here, 33 in combined, and 44
        // Base64 characters.
        System.arraycopy(encryptedData, 0, combined, 12, encryptedData.length);
        
        // DEFAULT wraps long output and ends it with a newline; decrypt decodes with the same
        // flag.
        return Base64.encodeToString(combined, Base64.DEFAULT);
    }
    
    /**
     * Decrypt string value
     */
    public static String decrypt(String encryptedValue) throws IOException, InvalidAlgorithmParameterException, 
            InvalidKeyException, KeyStoreException, 
            NoSuchAlgorithmException,
            UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        
        byte[] combined = Base64.decode(encryptedValue, Base64.DEFAULT);
        
        // Extract IV and encrypted data
        byte[] iv = new byte[12]; // GCM IV length
        // Input shorter than 12 bytes gives a negative array size and throws, which getString
        // turns into its default.
        byte[] encryptedData = new byte[combined.length - 12];
        
        System.arraycopy(combined, 0, iv, 0, 12);
        System.arraycopy(combined, 12, encryptedData, 0, encryptedData.length);
        
        // Get secret key from KeyStore, or below API 23 the one from SharedPreferences
        SecretKey secretKey = getInstance().legacyKey;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            secretKey = (SecretKey) keyStore.getKey(MASTER_KEY_ALIAS, null);
        }
        
        // Initialize cipher
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // The 128-bit tag length must match the one written at encryption, or the tag check fails.
        cipher.init(Cipher.DECRYPT_MODE, secretKey, new GCMParameterSpec(128, iv));
        
        // A wrong key, altered data or a wrong IV fails the tag check here and throws instead of
        // returning garbage.
        byte[] decryptedData = cipher.doFinal(encryptedData);
        return new String(decryptedData);
    }
    
    // Secure storage implementation
    public static String hashKey(String key) {
        // Simple URL-safe base64 encoding of the key
        try {
            // This is a reversible encoding, not a hash: NO_WRAP keeps the name on one line, and
            // URL_SAFE swaps + and / for - and _. Example: key "a" is byte 0x61, encoded as YQ==,
            // so the name is key_YQ==.
            String encoded = Base64.encodeToString(key.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE);
            return "key_" + encoded;
        } catch (Exception e) {
            // Fallback: use simple hashCode if Base64 fails
            return "key_" + Math.abs(key.hashCode());
        }
    }
    
    /**
     * Store encrypted data securely
     */
    public void putString(String key, String value) {
        // prefs is set by initializeKeys, so both checks reject use before a successful
        // initialize.
        if (!initialized || prefs == null) {
            throw new IllegalStateException("SecureStorage not initialized. Call SecureStorage.initialize(context) first.");
        }

        synchronized (lock) {
            try {
                // The same key always maps to the same preference name, so putString, getString
                // and remove address one entry.
                String hashedKey = hashKey(key);
                
                // A null value deletes the entry rather than storing anything, so getString then
                // returns its default.
                if (value != null) {
                    String encryptedValue = encrypt(value);
                    prefs.edit().putString(hashedKey, encryptedValue).apply();
                } else {
                    prefs.edit().remove(hashedKey).apply();
                }
                
                AppLogger.info("SecureStorage", "String value stored for key: " + key);
            } catch (Exception e) {
                AppLogger.error("SecureStorage", "Failed to store string value for key: " + key, e);
                // Unlike getString, write failures reach the caller as unchecked exceptions.
                throw new RuntimeException("Failed to store encrypted data", e);
            }
        }
    }
    
    /**
     * Retrieve and decrypt data securely
     */
    public String getString(String key, String defaultValue) {
        if (!initialized || prefs == null) {
            throw new IllegalStateException("SecureStorage not initialized. Call SecureStorage.initialize(context) first.");
        }

        synchronized (lock) {
            try {
                String hashedKey = hashKey(key);
                String encryptedValue = prefs.getString(hashedKey, null);
                
                // Absent entries return the default without touching the key store.
                if (encryptedValue == null) {
                    return defaultValue;
                }
                
                String decryptedValue = decrypt(encryptedValue);
                AppLogger.info("SecureStorage", "String value retrieved for key: " + key);
                return decryptedValue;
            } catch (Exception e) {
                AppLogger.error("SecureStorage", "Failed to retrieve string value for key: " + key, e);
                // Decryption or key failures are logged and reported as the default, so callers
                // cannot tell a missing entry from one that failed to decrypt.
                return defaultValue;
            }
        }
    }
    
    /**
     * Remove encrypted data
     */
    public void remove(String key) {
        if (!initialized || prefs == null) {
            throw new IllegalStateException("SecureStorage not initialized. Call SecureStorage.initialize(context) first.");
        }

        synchronized (lock) {
            try {
                String hashedKey = hashKey(key);
                prefs.edit().remove(hashedKey).apply();
                AppLogger.info("SecureStorage", "Value removed for key: " + key);
            } catch (Exception e) {
                // Failures here are only logged, not rethrown.
                AppLogger.error("SecureStorage", "Failed to remove value for key: " + key, e);
            }
        }
    }
}
