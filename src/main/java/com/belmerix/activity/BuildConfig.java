package com.belmerix.activity;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
