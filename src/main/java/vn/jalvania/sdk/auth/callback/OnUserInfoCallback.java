/*
 * Receives fetched user details, or notice that the request was cancelled.
 */
package vn.jalvania.sdk.auth.callback;

import vn.jalvania.sdk.auth.entities.response.UserInfo;

public interface OnUserInfoCallback extends JalvaNiaIdBaseCallback {
    void onUserInfoReceived(UserInfo userInfo);
    void onUserInfoCancelled();
}
