package se.dravedex.hammarby;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
