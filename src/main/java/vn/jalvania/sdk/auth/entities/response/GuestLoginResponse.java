/*
 * Mutable holder for a guest login result: a guest id, access and refresh tokens with their expiry
 * values, and a token type. Each value is readable and writable through public fields or matching
 * getters and setters.
 */
package vn.jalvania.sdk.auth.entities.response;

public class GuestLoginResponse {
  public String guestId;
  public String accessToken;
  public String refreshToken;
  /**
   * Only the access-token expiry is an int; the refresh expiry is kept as a String, so it arrives
   * as text.
   */
  public int expiresIn;
  public String refreshExpiresIn;
  public String tokenType;

  /**
   * Leaves every String null and expiresIn at zero until setters or direct field writes fill them
   * in.
   */
  public GuestLoginResponse() {

  }

  public String getAccessToken() {
    return accessToken;
  }

  public int getExpiresIn() {
    return expiresIn;
  }

  public String getGuestId() {
    return guestId;
  }

  public String getRefreshExpiresIn() {
    return refreshExpiresIn;
  }

  public String getRefreshToken() {
    return refreshToken;
  }

  public String getTokenType() {
    return tokenType;
  }

  public void setAccessToken(String accessToken) {
    this.accessToken = accessToken;
  }

  public void setExpiresIn(int expiresIn) {
    this.expiresIn = expiresIn;
  }

  public void setGuestId(String guestId) {
    this.guestId = guestId;
  }

  public void setRefreshExpiresIn(String refreshExpiresIn) {
    this.refreshExpiresIn = refreshExpiresIn;
  }

  public void setRefreshToken(String refreshToken) {
    this.refreshToken = refreshToken;
  }

  public void setTokenType(String tokenType) {
    this.tokenType = tokenType;
  }

  public GuestLoginResponse(String guestId, String accessToken, String refreshToken, int expiresIn,
      String refreshExpiresIn, String tokenType) {
    this.guestId = guestId;
    this.accessToken = accessToken;
    this.refreshToken = refreshToken;
    this.expiresIn = expiresIn;
    this.refreshExpiresIn = refreshExpiresIn;
    this.tokenType = tokenType;
  }
}
