package android.test.suitebuilder.annotation;

/**
 * Stand-in for the legacy Android test library's Suppress (not in android-all 35): a marker
 * annotation that has no effect.
 */
public @interface Suppress {
}
