/*
 * Parcelable creator that rebuilds an OtpResponse through its Parcel constructor and allocates
 * arrays of nulls.
 */
package vn.jalvania.sdk.auth.entities.response;

import android.os.Parcel;
import android.os.Parcelable;

public final class OtpResponseCreator implements Parcelable.Creator<OtpResponse> {

  @Override
  public OtpResponse createFromParcel(Parcel in) {
    return new OtpResponse(in);
  }

  @Override
  public OtpResponse[] newArray(int size) {
    return new OtpResponse[size];
  }
}
