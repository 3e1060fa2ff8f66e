/*
 * Holds the custom C2D_MESSAGE permission name as a string constant.
 */
package com.zalbevan.android.app.sportsnews;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.zalbevan.android.app.nfl.saintsnews.permission.C2D_MESSAGE";
  }
}
