/*
 * Plain holder for the four account fields that getUserInfo reports. The public fields and the
 * getters expose the same values, and AccountTest expects an empty phone, not null, for its test
 * account.
 */
package vn.jalvania.sdk.auth.entities.response;

/**
 * Account details returned by getUserInfo.
 */
public class UserInfo {
  public String username;
  public String fullName;
  public String email;
  public String phone;

  public UserInfo(String username, String fullName, String email, String phone) {
    this.username = username;
    this.fullName = fullName;
    this.email = email;
    this.phone = phone;
  }

  public String getUsername() {
    return username;
  }

  public String getFullName() {
    return fullName;
  }

  public String getEmail() {
    return email;
  }

  public String getPhone() {
    return phone;
  }
}
