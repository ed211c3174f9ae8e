package com.zendatia.BUZZPlayer;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
