/*
 * Exposes compile-time logging flags that both follow the build's debug setting.
 */
package com.zalbevan.android.app.sportsnews;

/** Logging switches: on in debug builds only. */
public final class Config {
    public static final boolean DEBUG = BuildConfig.DEBUG;
    public static final boolean INFO = BuildConfig.DEBUG;
}
