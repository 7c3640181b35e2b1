/*
 * Keeps one process-wide PreferenceManager whose plain SharedPreferences file is bound by
 * initialize. getInstance only creates the object, so every accessor calls checkInitialized first
 * and throws IllegalStateException until initialize has run. Reads and writes on the instance are
 * serialized on its lock object.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;

import logging.AppLogger;

/**
 * Preference manager for SDK-specific data
 * Backed by plain (unencrypted) SharedPreferences
 */
public final class PreferenceManager {
    
    // Singleton instance
    public static volatile PreferenceManager instance;
    public static boolean initialized = false;
    
    // SharedPreferences for SDK
    public SharedPreferences prefs;
    
    // Thread-safe lock
    public final Object lock = new Object();
    
    /**
     * Get singleton instance
     */
    public static PreferenceManager getInstance() {
        if (instance == null) {
            synchronized (PreferenceManager.class) {
                if (instance == null) {
                    instance = new PreferenceManager();
                }
            }
        }
        return instance;
    }
    
    /**
     * Initialize with context 
     */
    public static void initialize(Context context) {
        // Unlocked fast path for repeat calls; the check is repeated inside the class lock so two
        // racing first calls open the file only once.
        if (initialized) {
            AppLogger.warn("PreferenceManager", "PreferenceManager already initialized");
            return;
        }
        
        synchronized (PreferenceManager.class) {
            if (!initialized) {
                PreferenceManager manager = getInstance();
                // Uses the application context, so the preferences do not hold on to whatever
                // Activity or component was passed in.
                manager.prefs = context.getApplicationContext()
                    .getSharedPreferences("jalvania_sdk_prefs", Context.MODE_PRIVATE);
                initialized = true;
                AppLogger.info("PreferenceManager", "PreferenceManager initialized");
            }
        }
    }
    
    
    /**
     * Check if initialized
     */
    public static void checkInitialized() {
        if (!initialized) {
            throw new IllegalStateException("PreferenceManager not initialized. Call initialize() first.");
        }
    }
    
    // Public methods for SDK use
    
    public void putString(String key, String value) {
        checkInitialized();
        synchronized (lock) {
            // apply commits to memory at once and writes to disk in the background, so a following
            // getString already sees the value.
            prefs.edit().putString(key, value).apply();
        }
    }
    
    public String getString(String key) {
        checkInitialized();
        synchronized (lock) {
            // Returns null when the key is absent.
            return prefs.getString(key, null);
        }
    }
    
    public void putLong(String key, long value) {
        checkInitialized();
        synchronized (lock) {
            prefs.edit().putLong(key, value).apply();
        }
    }
    
    public long getLong(String key) {
        checkInitialized();
        synchronized (lock) {
            // Returns 0 when the key is absent, so a stored 0 and a missing entry cannot be told
            // apart.
            return prefs.getLong(key, 0L);
        }
    }

    /**
     * Store whether the SDK is currently logged in
     */
    public void setLoggedIn(boolean loggedIn) {
        checkInitialized();
        synchronized (lock) {
            prefs.edit().putBoolean("is_logged_in", loggedIn).apply();
        }
    }
}
