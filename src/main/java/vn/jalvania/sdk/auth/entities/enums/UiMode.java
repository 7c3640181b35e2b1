package vn.jalvania.sdk.auth.entities.enums;

/**
 * Colour mode of the authentication UI.
 */
public enum UiMode {
  LIGHT,
  DARK
}
