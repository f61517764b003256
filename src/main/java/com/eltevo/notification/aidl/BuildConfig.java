package com.eltevo.notification.aidl;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
}
