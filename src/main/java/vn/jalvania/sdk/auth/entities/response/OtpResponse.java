package vn.jalvania.sdk.auth.entities.response;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

/**
 * Result of an OTP send request. It is Parcelable so it can be passed between Android components.
 */
public class OtpResponse implements Parcelable {

  public String message;
  public boolean success;

  @Nullable
  public String otpId;

  @Nullable
  public String email;

  @Nullable
  public String phone;

  public int expireTime; // In seconds

  public long timestamp;

  /**
   * The timestamp marks creation time, and getRemainingTime counts from it, so a new instance
   * starts the expiry clock now.
   */
  public OtpResponse() {
    this.timestamp = System.currentTimeMillis();
  }

  public OtpResponse(String message) {
    this.message = message;
    this.timestamp = System.currentTimeMillis();
  }

  /**
   * Read order must match writeToParcel exactly. Changing one without the other shifts every later
   * field.
   */
  public OtpResponse(Parcel in) {
    this.message = in.readString();
    // success travels as a single byte, 1 or 0.
    this.success = in.readByte() != 0;
    this.otpId = in.readString();
    this.email = in.readString();
    this.phone = in.readString();
    this.expireTime = in.readInt();
    this.timestamp = in.readLong();
  }

  public static final Creator<OtpResponse> CREATOR = new OtpResponseCreator();

  public String getMessage() {
    return message;
  }

  public boolean isSuccess() {
    return success;
  }

  @Nullable
  public String getOtpId() {
    return otpId;
  }

  @Nullable
  public String getEmail() {
    return email;
  }

  @Nullable
  public String getPhone() {
    return phone;
  }

  /**
   * Get the destination (email or phone) where OTP was sent
   * Returns email if available, otherwise phone
   * @return email or phone, or null if both are null
   */
  @Nullable
  public String getDestination() {
    // email wins when it is non-empty, as in isEmailDestination.
    if (email != null && !email.isEmpty()) {
      return email;
    }
    return phone;
  }

  /**
   * Check if OTP was sent to email
   * @return true if email is not null and not empty
   */
  public boolean isEmailDestination() {
    return email != null && !email.isEmpty();
  }

  /**
   * Check if OTP was sent to phone
   * @return true if phone is not null and not empty
   */
  public boolean isPhoneDestination() {
    return phone != null && !phone.isEmpty();
  }

  /**
   * Get masked destination for display (e.g., "ab***@example.com" or "+84***23")
   * Email: shows first 2 chars and last part after @
   * Phone: shows first 3 and last 2 digits
   * @return masked destination string
   */
  @Nullable
  public String getMaskedDestination() {
    if (email != null && !email.isEmpty()) {
      // Mask email: show first 2 chars + "***@domain"
      String[] parts = email.split("@");
      if (parts.length == 2) {
        String localPart = parts[0];
        if (localPart.length() > 3) {
          return localPart.substring(0, 2) + "***@" + parts[1];
        }
      }
      return email;
    } else if (phone != null && !phone.isEmpty()) {
      // Mask phone: show first 3 + "***" + last 2
      if (phone.length() >= 10) {
        String prefix = phone.substring(0, 3);
        String suffix = phone.substring(phone.length() - 2);
        return prefix + "***" + suffix;
      }
      return phone;
    }
    return null;
  }

  public int getExpireTime() {
    return expireTime;
  }

  public long getTimestamp() {
    return timestamp;
  }

  /**
   * Calculate remaining time in seconds
   * @return remaining seconds, 0 if expired
   */
  public long getRemainingTime() {
    // A zero or negative expireTime means no expiry, so isOtpValid then stays true.
    if (expireTime <= 0) {
      return Long.MAX_VALUE; // No expiry
    }

    // Elapsed time truncates to whole seconds. With expireTime 60 and 59.9 s elapsed, 1 remains. A
    // timestamp restored from a parcel keeps counting from the original creation.
    long elapsedSeconds = (System.currentTimeMillis() - timestamp) / 1000;
    long remaining = expireTime - elapsedSeconds;
    return Math.max(0, remaining);
  }

  /**
   * Check if OTP is still valid
   * @return true if OTP hasn't expired
   */
  public boolean isOtpValid() {
    // Turns false once the remaining time reaches 0.
    return getRemainingTime() > 0;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public void setSuccess(boolean success) {
    this.success = success;
  }

  public void setOtpId(@Nullable String otpId) {
    this.otpId = otpId;
  }

  public void setEmail(@Nullable String email) {
    this.email = email;
  }

  public void setPhone(@Nullable String phone) {
    this.phone = phone;
  }

  public void setExpireTime(int expireTime) {
    this.expireTime = expireTime;
  }

  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // This field order is the layout read back by OtpResponse(Parcel).
    dest.writeString(message);
    dest.writeByte((byte) (success ? 1 : 0));
    dest.writeString(otpId);
    dest.writeString(email);
    dest.writeString(phone);
    dest.writeInt(expireTime);
    dest.writeLong(timestamp);
  }
}
