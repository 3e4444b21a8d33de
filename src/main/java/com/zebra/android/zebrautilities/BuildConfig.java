package com.zebra.android.zebrautilities;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
