package app.video.api;

public interface LifecycleCallback {

    // in ms
    int getCurrentPosition();

    // in ms
    int getDuration();

    // in %
    int getBufferPercentage();

}
