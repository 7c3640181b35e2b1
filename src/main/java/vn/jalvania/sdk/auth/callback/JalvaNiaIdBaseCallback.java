package vn.jalvania.sdk.auth.callback;

import vn.jalvania.sdk.auth.exceptions.JalvaNiaIdException;

/**
 * Error path shared by every SDK callback.
 */
public interface JalvaNiaIdBaseCallback {
    void onError(JalvaNiaIdException exception);
}
