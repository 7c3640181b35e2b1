package vn.jalvania.sdk.auth.entities.enums;

/**
 * Language enumeration for the authentication UI
 */
public enum Language {
  ENGLISH("en", "English"),
  VIETNAMESE("vi", "Tiếng Việt"),
  CHINESE("zh", "中文"),
  KHMER("km", "ភាសាខ្មែរ"),
  LAO("lo", "ພາສາລາວ"),
  THAI("th", "ไทย");

  public final String code;
  public final String displayName;

  Language(String code, String displayName) {
    this.code = code;
    this.displayName = displayName;
  }

  public String getCode() {
    return code;
  }

  public String getDisplayName() {
    return displayName;
  }


  /**
   * Get language from code
   *
   * @param code The language code (e.g., "en")
   * @return The corresponding Language enum, or ENGLISH if not found
   */
  public static Language fromCode(String code) {
    // Matching is exact and case-sensitive. "EN", null or an unknown code falls back to ENGLISH
    // rather than failing.
    for (Language language : values()) {
      if (language.getCode().equals(code)) {
        return language;
      }
    }
    return ENGLISH;
  }


}
