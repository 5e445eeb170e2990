package com.xs.view.pad;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
