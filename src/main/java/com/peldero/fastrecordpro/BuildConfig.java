package com.peldero.fastrecordpro;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
