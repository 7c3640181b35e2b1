/*
 * Fixed set of three environments, each carrying a lowercase string that toString returns.
 */
package vn.jalvania.sdk.auth.entities.enums;

/**
 * Environment enumeration for the authentication
 */
public enum Environment {
  PRO("pro"),
  STAGING("staging"),
  DEV("dev");

  public final String value;

  Environment(String value) {
    this.value = value;
  }

  @Override
  public String toString() {
    return value;
  }
}
