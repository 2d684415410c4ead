package com.ym.app;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
