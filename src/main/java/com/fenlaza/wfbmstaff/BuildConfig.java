package com.fenlaza.wfbmstaff;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
