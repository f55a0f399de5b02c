package com.example.mycmsproject;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
