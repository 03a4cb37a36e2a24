package net.soldavio.shortcutetc;

public final class BuildConfig {

  public static final boolean DEBUG = false;
}
