package com.belrelix.belrelix;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
