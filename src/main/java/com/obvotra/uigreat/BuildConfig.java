package com.obvotra.uigreat;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
