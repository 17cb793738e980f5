package com;

/**
 * A track bundled with the app as a raw resource.
 */
public class AudioAsset {
    private final int rawResId;

    public AudioAsset(int rawResId) {
        this.rawResId = rawResId;
    }

    public int getRawResId() {
        return this.rawResId;
    }
}
