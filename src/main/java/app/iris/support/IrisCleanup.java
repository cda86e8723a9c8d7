package app.iris.support;

/**
 * Whether the app can decode brotli: br packages and br diffs need it. Vita's downloader reads it
 * once, when it is made; while it is false it asks for the 7z or zip package instead.
 */
public final class IrisCleanup {

    /** No brotli decoder is built into the app, so br packages are not chosen. */
    public static volatile boolean enabled = false;

    private IrisCleanup() {
    }
}
