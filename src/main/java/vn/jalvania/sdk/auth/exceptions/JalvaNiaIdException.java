package vn.jalvania.sdk.auth.exceptions;

/**
 * SDK failure with a numeric code (for example 10001 missing context, 10103 invalid SDK key).
 */
public class JalvaNiaIdException extends Exception {
    public final int code;

    public JalvaNiaIdException(int code, String message) {
        super(message);
        this.code = code;
    }
}
