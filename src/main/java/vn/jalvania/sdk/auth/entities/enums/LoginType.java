package vn.jalvania.sdk.auth.entities.enums;

/**
 * How the user signed in, as reported to onLoginSuccess.
 */
public enum LoginType {
  GUEST,
  ACCOUNT
}
