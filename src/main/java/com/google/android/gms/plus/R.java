package com.google.android.gms.plus;

/**
 * Defines convenient access to resources packaged with the Google Play services SDK.
 */
public final class R {
  private R() {}

  /**
   * Provides references to drawable files.
   */
  public static final class drawable {
    private drawable() {}

    public static final int ic_plusone_medium_off_client = 2131231015;
    public static final int ic_plusone_small_off_client = 2131231016;
    public static final int ic_plusone_standard_off_client = 2131231017;
    public static final int ic_plusone_tall_off_client = 2131231018;
  }
}
