package com;

/**
 * A music file the video can use: its path, its name and its length in milliseconds.
 */
public class MusicTrack {
    public String path;
    public String name;
    public int duration;

    public String getTitle() {
        return this.name;
    }
}
