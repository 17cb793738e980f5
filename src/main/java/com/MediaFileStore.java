/*
 * Collects video file paths by walking a folder tree. The public scanFiles appends into the shared
 * static videoPaths; the package-private overload recurses into any list. Scans only append, so a
 * second scan without clearing videoPaths adds duplicates.
 */
package com;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MediaFileStore {
    public static ArrayList<String> videoPaths = new ArrayList<>();

    /**
     * Matched against the end of the lower-cased name, so "CLIP.MP4" counts.
     */
    private static final String[] VIDEO_EXTENSIONS = {".mp4", ".3gp", ".mkv", ".webm", ".mov", ".avi"};

    /** Adds the video files under folder, subfolders included, to videoPaths. */
    public static void scanFiles(File folder) {
        scanFiles(folder, videoPaths);
    }

    static void scanFiles(File folder, List<String> into) {
        File[] files = folder.listFiles();
        // listFiles returns null for a missing or unreadable folder; that branch is skipped.
        if (files == null) {
            return;
        }
        // Newest first.
        Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        for (File file : files) {
            if (file.isDirectory()) {
                // A subfolder's videos are inserted where the folder sorts, so the order is newest
                // first within each folder only, not across the tree.
                scanFiles(file, into);
            } else if (isVideo(file.getName())) {
                into.add(file.getAbsolutePath());
            }
        }
    }

    private static boolean isVideo(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        for (String ext : VIDEO_EXTENSIONS) {
            if (lower.endsWith(ext)) {
                return true;
            }
        }
        return false;
    }
}
