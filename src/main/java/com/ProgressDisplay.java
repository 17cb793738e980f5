package com;

/**
 * Receives the progress of a video export on the main thread: frame rendering, then ffmpeg, then the
 * path of the finished video, or null when ffmpeg made none.
 */
public interface ProgressDisplay {
    void onCreateProgress(float progress);

    void onPrepareProgress(float progress);

    void onVideoReady(String path);
}
