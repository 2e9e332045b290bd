package com.zennolix.app.lock.bolo;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
