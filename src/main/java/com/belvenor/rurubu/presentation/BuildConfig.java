package com.belvenor.rurubu.presentation;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
