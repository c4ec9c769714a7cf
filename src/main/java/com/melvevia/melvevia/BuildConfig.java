package com.melvevia.melvevia;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
