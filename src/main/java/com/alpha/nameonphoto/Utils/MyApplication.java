/*
 * Keeps the state that the screens share for one slideshow project. Static fields carry render
 * settings and results, among them the video size, the frame cap and the frame paths that
 * ImageCreatorService appends. Instance fields hold the selection, music, theme, timing and
 * overlay frame behind getters and setters. onCreate publishes the instance for getInstance and
 * prepares AppStorage, so getInstance returns null before then. onVideoCreated empties the
 * selection, frame paths and music for the next project.
 */
package com.alpha.nameonphoto.Utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.AppStorage;
import com.AudioAsset;
import com.ImageItem;
import com.MusicTrack;
import com.ProgressDisplay;
import com.alpha.nameonphoto.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: holds the slideshow project shared by the screens (selected images, music,
 * theme, seconds per image, frame) and the progress listener of the video being made.
 */
public class MyApplication extends Application {
    private static MyApplication instance;

    public static boolean isAdAllowed = true;
    public static boolean needRestart = false;
    public static boolean musicChanged = false;
    public static boolean isOrderChanged = false;
    /**
     * Count of frames after which a render run stops; Integer.MAX_VALUE means no cap.
     */
    public static int frameLimit = Integer.MAX_VALUE;
    public static int minChangedPosition = Integer.MAX_VALUE;
    /**
     * Width and height in pixels of each rendered frame.
     */
    public static int videoWidth = 480;
    public static int videoHeight = 480;
    /**
     * Frame paths in play order; the render service stops once this list is shorter than the count
     * of frames it has written.
     */
    public static ArrayList<String> videoImages = new ArrayList<>();
    public static AudioAsset selectedAudio = new AudioAsset(R.raw.instrument);

    public boolean isEditing = false;
    private Activity currentActivity;
    private MusicTrack musicData;
    private String selectedTheme = "Fade";
    private float secondsPerImage = 2.0f;
    /**
     * The single list that screens read and edit in place; it is final, so references held
     * elsewhere stay valid.
     */
    private final ArrayList<ImageItem> selectedImages = new ArrayList<>();
    private int frameResId = -1;
    private ProgressDisplay progressListener;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so code that runs later in this process finds the instance.
        instance = this;
        AppStorage.init(this);
    }

    /** True when a service of the given class runs in this app. */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // Integer.MAX_VALUE asks for every running service, so no limit cuts off a match.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            // Matched by class name; info.service is checked first because calling getClassName on
            // a null entry would throw.
            if (info.service != null && serviceClass.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public void setMusicData(MusicTrack track) {
        musicData = track;
    }

    public MusicTrack getMusicData() {
        return musicData;
    }

    public String getSelectedTheme(Context context) {
        return selectedTheme;
    }

    public void setSelectedTheme(String theme) {
        selectedTheme = theme;
    }

    public float getSecondsPerImage() {
        return secondsPerImage;
    }

    public void setSecondsPerImage(float seconds) {
        secondsPerImage = seconds;
    }

    public ArrayList<ImageItem> getSelectedImages() {
        return selectedImages;
    }

    public int getSlideCount() {
        return selectedImages.size();
    }

    /** Frame drawn over the video; -1 for none. */
    public void setFrame(int resId) {
        frameResId = resId;
    }

    public int getFrameResId() {
        return frameResId;
    }

    public void setProgressListener(ProgressDisplay listener) {
        progressListener = listener;
    }

    public ProgressDisplay getProgressListener() {
        return progressListener;
    }

    /** A video was made from the project: the next one starts from an empty selection. */
    public void onVideoCreated(Context context) {
        // Cleared in place, so holders of these lists see them empty; the theme, seconds per image
        // and frame are not reset and carry over.
        selectedImages.clear();
        videoImages.clear();
        musicData = null;
        isEditing = false;
    }
}
