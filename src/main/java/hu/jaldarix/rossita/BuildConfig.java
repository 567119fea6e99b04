package hu.jaldarix.rossita;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
