package vn.jalvania.sdk.auth.entities.enums;

import android.content.pm.ActivityInfo;

/**
 * Orientation mode for activities
 */
public enum OrientationMode {
  /**
   * Automatically rotate based on device orientation
   */
  AUTO(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR),

  /**
   * Fix to landscape orientation
   */
  LANDSCAPE(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE),

  /**
   * Fix to portrait orientation
   */
  PORTRAIT(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

  /**
   * Holds an ActivityInfo screen-orientation constant. The sensor variants still let the screen
   * flip within the chosen orientation.
   */
  public final int value;

  OrientationMode(int value) {
    this.value = value;
  }

  /**
   * Get the corresponding ActivityInfo orientation value
   *
   * @return The screen orientation value from ActivityInfo
   */
  public int getValue() {
    return value;
  }

  /**
   * Get orientation mode from string representation
   *
   * @param value The orientation value as string ("portrait", "landscape", or other)
   * @return The corresponding OrientationMode
   */
  public static OrientationMode fromCode(String value) {
    // Null and any unrecognised string map to AUTO.
    if (value == null) {
      return AUTO;
    }

    // Matching ignores case, so "Portrait" gives PORTRAIT.
    switch (value.toLowerCase()) {
      case "portrait":
        return PORTRAIT;
      case "landscape":
        return LANDSCAPE;
      default:
        return AUTO;
    }
  }
}
