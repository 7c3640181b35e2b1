/*
 * Immutable holder of optional dialog dimensions, filled through the nested Builder, whose percent
 * and dp setters each set a width/height pair. build then copies all four values into final
 * fields.
 */
package vn.jalvania.sdk.auth.entities.enums;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Size specification for modal dialogs.
 * Supports either fixed dp or percentage-based dimensions.
 */
public final class DialogSize {
  /**
   * Each field stays null unless the matching Builder setter was called; both pairs may be set at
   * once, and nothing here chooses between them.
   */
  @Nullable public final Float widthPercent;
  @Nullable public final Float heightPercent;
  @Nullable public final Integer widthDp;
  @Nullable public final Integer heightDp;

  public DialogSize(@NonNull Builder b) {
    this.widthPercent = b.widthPercent;
    this.heightPercent = b.heightPercent;
    this.widthDp = b.widthDp;
    this.heightDp = b.heightDp;
  }

  /**
   * Builder for {@link DialogSize}
   */
  public static class Builder {
    @Nullable public Float widthPercent, heightPercent;
    @Nullable public Integer widthDp, heightDp;

    public Builder percent(float w, float h) {
      this.widthPercent = w;
      this.heightPercent = h;
      return this;
    }

    public Builder dp(int widthDp, int heightDp) {
      this.widthDp = widthDp;
      this.heightDp = heightDp;
      return this;
    }

    public DialogSize build() {
      return new DialogSize(this);
    }
  }
}
