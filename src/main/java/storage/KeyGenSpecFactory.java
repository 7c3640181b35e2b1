/*
 * Wraps construction of a KeyGenParameterSpec.Builder for an alias and purpose flags, leaving
 * callers to set modes and call build.
 */
package storage;

import android.security.keystore.KeyGenParameterSpec;

/**
 * Creates KeyGenParameterSpec builders for AndroidKeyStore keys
 */
public abstract class KeyGenSpecFactory {
    
    public static KeyGenParameterSpec.Builder newKeyGenBuilder(String keyAlias, int purposes) {
        return new KeyGenParameterSpec.Builder(
                keyAlias,
                purposes);
    }
}
