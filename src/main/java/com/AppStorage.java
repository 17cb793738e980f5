package com;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

/** The app's folders and files under external storage. */
public class AppStorage {
    /** Pictures made by the editors: NameOnPhoto. */
    public static File saveDir;
    /** Pictures saved by the FX editor. */
    public static File directory;
    /** Finished videos. */
    public static File outputDir;
    /** The bundled track copied out for ffmpeg. */
    public static File musicDir;
    /** Frames and lists of the video being made. */
    public static File tempDir;
    /** The overlay frame drawn over the video. */
    public static File frameFile;
    /** The video made for the preview being edited. */
    public static File outputFile;

    public static void init(Context context) {
        File root = Environment.getExternalStorageDirectory();
        saveDir = new File(root, "NameOnPhoto");
        directory = new File(saveDir, "Edited");
        outputDir = new File(saveDir, "Videos");
        musicDir = new File(saveDir, ".music");
        tempDir = new File(saveDir, ".temp");
        frameFile = new File(tempDir, "frame.png");
        outputFile = new File(tempDir, "output.mp4");
        for (File dir : new File[]{saveDir, directory, outputDir, musicDir, tempDir}) {
            dir.mkdirs();
        }
    }

    /** Deletes a file, or a folder with everything in it. */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    /** Empties tempDir, keeping the folder. */
    public static void deleteTempFiles() {
        File[] children = tempDir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
    }

    /** Elapsed time as m:ss.SSS, e.g. 1:05.250. */
    public static String formatElapsed(long ms) {
        return String.format(Locale.US, "%d:%02d.%03d", ms / 60000, (ms / 1000) % 60, ms % 1000);
    }
}
