package vn.jalvania.sdk.auth.entities.enums;

public enum OtpSendType {

  EMAIL("email"),
  ZALO("zalo");

  public final String value;

  OtpSendType(String value) {
    this.value = value;
  }

  /**
   * Parse OtpSendType from string value
   *
   * @param value Method string (email, zalo)
   * @return corresponding OtpSendType, null if not found
   */
  public static OtpSendType fromValue(String value) {
    // Matching ignores case. A null or unknown value returns null, so callers must check the
    // result before using it.
    for (OtpSendType type : values()) {
      if (type.value.equalsIgnoreCase(value)) {
        return type;
      }
    }
    return null;
  }

  public String getValue() {
    return value;
  }
}
