/*
 * Mutable holder for the single token returned once an OTP is verified, reachable through its
 * public field or accessors.
 */
package vn.jalvania.sdk.auth.entities.response;

public class OTPVerificationResponse {
  public String verifyOTPToken;

  public OTPVerificationResponse() {
  }

  public String getVerifyOTPToken() {
    return verifyOTPToken;
  }

  public void setVerifyOTPToken(String verifyOTPToken) {
    this.verifyOTPToken = verifyOTPToken;
  }

  public OTPVerificationResponse(String verifyOTPToken) {
    this.verifyOTPToken = verifyOTPToken;
  }
}
