/*
 * Mutable holder for an account login result: access, refresh and id tokens, their expiry values,
 * token type, session state, scope and a not-before policy. Each value is exposed both as a public
 * field and through a matching getter and setter, so either route reads or changes the same state.
 */
package vn.jalvania.sdk.auth.entities.response;

public class LoginWithAccountResponse {
  public String accessToken;
  /**
   * The only numeric value here; refreshExpiresIn and notBeforePolicy are kept as Strings.
   */
  public int expiresIn;
  public String refreshExpiresIn;
  public String refreshToken;
  public String tokenType;
  public String idToken;
  public String notBeforePolicy;
  public String sessionState;
  public String scope;

  /**
   * Leaves every String null and expiresIn at zero until setters or direct field writes fill them.
   */
  public LoginWithAccountResponse() {

  }

  public String getAccessToken() {
    return accessToken;
  }

  public int getExpiresIn() {
    return expiresIn;
  }

  public String getIdToken() {
    return idToken;
  }

  public String getNotBeforePolicy() {
    return notBeforePolicy;
  }

  public String getRefreshExpiresIn() {
    return refreshExpiresIn;
  }

  public String getRefreshToken() {
    return refreshToken;
  }

  public String getScope() {
    return scope;
  }

  public String getSessionState() {
    return sessionState;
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

  public void setIdToken(String idToken) {
    this.idToken = idToken;
  }

  public void setNotBeforePolicy(String notBeforePolicy) {
    this.notBeforePolicy = notBeforePolicy;
  }

  public void setRefreshExpiresIn(String refreshExpiresIn) {
    this.refreshExpiresIn = refreshExpiresIn;
  }

  public void setRefreshToken(String refreshToken) {
    this.refreshToken = refreshToken;
  }

  public void setScope(String scope) {
    this.scope = scope;
  }

  public void setSessionState(String sessionState) {
    this.sessionState = sessionState;
  }

  public void setTokenType(String tokenType) {
    this.tokenType = tokenType;
  }

  /**
   * Takes all nine values in field declaration order. Eight of them are Strings, so swapped
   * arguments still compile and land in the wrong fields; keep the order when calling.
   */
  public LoginWithAccountResponse(String accessToken, int expiresIn, String refreshExpiresIn,
      String refreshToken, String tokenType, String idToken, String notBeforePolicy,
      String sessionState, String scope) {
    this.accessToken = accessToken;
    this.expiresIn = expiresIn;
    this.refreshExpiresIn = refreshExpiresIn;
    this.refreshToken = refreshToken;
    this.tokenType = tokenType;
    this.idToken = idToken;
    this.notBeforePolicy = notBeforePolicy;
    this.sessionState = sessionState;
    this.scope = scope;
  }
}
