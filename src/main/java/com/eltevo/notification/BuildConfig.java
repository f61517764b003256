package com.eltevo.notification;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
}
