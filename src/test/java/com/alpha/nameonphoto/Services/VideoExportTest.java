/*
 * Runs the video export service against real ffmpeg and ffprobe processes from the host's path, on
 * images and audio that ffmpeg itself generates. setUp fills the selection and
 * MyApplication.videoImages in the layout the frame renderer uses. Each test then calls the
 * service's onHandleIntent on the test thread and idles the main looper so posted UI updates land.
 * The output is measured with ffprobe, and the screens that follow are built from the intents each
 * one starts. One test feeds ffmpeg log lines straight to parseProgress.
 */
package com.alpha.nameonphoto.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.AppStorage;
import com.ImageItem;
import com.MusicTrack;
import com.ProgressDisplay;
import com.ViewIds;
import com.alpha.nameonphoto.Activity.ProgressActivity;
import com.alpha.nameonphoto.ProviderRoots;
import com.alpha.nameonphoto.Activity.ShareActivity;
import com.alpha.nameonphoto.Utils.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** VideoProAsync runs the real ffmpeg on frames and music the test makes. */
@RunWith(RobolectricTestRunner.class)
public class VideoExportTest {
    private MyApplication app;
    private File work;

    @Before
    public void setUp() throws Exception {
        // Needed because the share step turns the output into a FileProvider content URI.
        ProviderRoots.reset();
        app = MyApplication.getInstance();
        work = new File(RuntimeEnvironment.getApplication().getCacheDir(), "src");
        work.mkdirs();
        MyApplication.videoImages.clear();
        // Three 160x160 images, 30 frames for each neighbouring pair, as ImageCreatorService lists them
        String[] colours = {"red", "green", "blue"};
        for (String c : colours) {
            ffmpeg("-f", "lavfi", "-i", "color=" + c + ":s=160x160", "-frames:v", "1", new File(work, c + ".jpg").getPath());
            app.getSelectedImages().add(new ImageItem(new File(work, c + ".jpg").getPath()));
        }
        // f / 15 is 0 for the first 15 frames and 1 after. So pair 0 lists 15 red then 15 green,
        // and pair 1 lists 15 green then 15 blue.
        for (int pair = 0; pair < 2; pair++) {
            for (int f = 0; f < 30; f++) {
                MyApplication.videoImages.add(new File(work, colours[pair + f / 15] + ".jpg").getPath());
            }
        }
    }

    @Test
    public void exportWithMusicShowsProgressThenPlaysTheVideo() throws Exception {
        File mp3 = new File(work, "tone.mp3");
        // A 1.5 s tone, shorter than the 5 s video.
        ffmpeg("-f", "lavfi", "-i", "sine=frequency=440:duration=1.5", mp3.getPath());
        MusicTrack track = new MusicTrack();
        track.path = mp3.getPath();
        // ffprobe reports seconds; the track keeps milliseconds, about 1500 here.
        track.duration = (int) (probe(mp3, "format=duration") * 1000);
        app.setMusicData(track);

        ProgressActivity screen = Robolectric.buildActivity(ProgressActivity.class).setup().get();
        ProgressDisplay shown = app.getProgressListener();
        // ProgressActivity registers itself as the app's progress listener when it is created.
        assertEquals(screen, shown);
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        assertEquals("Back Button Disable", ShadowToast.getTextOfLatestToast());
        // A preparation value of 40 shows as 10%.
        shown.onPrepareProgress(40f);
        assertEquals("Preparing Video 10%", ((TextView) screen.findViewById(ViewIds.statusText)).getText().toString());
        List<Float> seen = new ArrayList<>();
        // Wraps the screen's listener, so create progress is recorded and still reaches the
        // screen.
        app.setProgressListener(new ProgressDisplay() {
            public void onCreateProgress(float p) { seen.add(p); shown.onCreateProgress(p); }
            public void onPrepareProgress(float p) { shown.onPrepareProgress(p); }
            public void onVideoReady(String path) { shown.onVideoReady(path); }
        });
        runService();

        // 3 images x 2 s - 1 = 5 s, cut by -t; the pictures last (3 - 1) x 2 s
        File[] out = AppStorage.outputDir.listFiles((d, n) -> n.endsWith(".mp4"));
        assertEquals(1, out.length);
        // The name is "video_", a four-digit year, a three-letter month, then four two-digit
        // fields.
        assertTrue(out[0].getName(), out[0].getName().matches("video_\\d{4}_[A-Z][a-z]{2}_\\d\\d_\\d\\d_\\d\\d_\\d\\d\\.mp4"));
        assertEquals(5.0, probe(out[0], "format=duration"), 0.2);
        assertEquals(4.0, probe(out[0], "stream=duration -select_streams v"), 0.2);
        assertEquals(5.0, probe(out[0], "stream=duration -select_streams a"), 0.2);

        // ffmpeg's time= lines, then 100 when the video is ready
        assertTrue(seen.toString(), seen.size() > 2 && seen.get(seen.size() - 2) >= 80);
        assertEquals(100f, seen.get(seen.size() - 1), 0);
        assertEquals("Creating Video 100%", ((TextView) screen.findViewById(ViewIds.statusText)).getText().toString());
        Notification done = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1001);
        assertEquals(app.getString(com.StringIds.videoCreatedTitle), done.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue(shadowOf(done.contentIntent).isImmutable());
        assertEquals(out[0].getAbsolutePath(), shadowOf(done.contentIntent).getSavedIntent().getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(0, AppStorage.tempDir.list().length);

        View play = screen.findViewById(ViewIds.btnPlay);
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(out[0].getAbsolutePath(), next.getStringExtra(Intent.EXTRA_TEXT));

        // Kept as a controller so the screen can be destroyed at the end.
        ActivityController<ShareActivity> share = Robolectric.buildActivity(ShareActivity.class, next).setup();
        share.get().findViewById(ViewIds.shareButton).performClick();
        Intent chooser = shadowOf(share.get()).getNextStartedActivity();
        // The share button starts a chooser that wraps the send intent. The video leaves as a
        // FileProvider content URI, not as a file path.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", send.getType());
        assertEquals("com.alpha.nameonphoto.provider", send.getData().getAuthority());
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        share.get().findViewById(ViewIds.homeButton).performClick();
        Intent home = shadowOf(share.get()).getNextStartedActivity();
        assertEquals("com.alpha.nameonphoto.Activity.StartActivity", home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("ToHome", false));
        // Destroying the share screen removes the work folder made in setUp.
        share.destroy();
        assertFalse(work.exists());
    }

    @Test
    public void videoWithoutMusicLastsImagesMinusOneTimesSecondsPerImageUnderItsFrame() throws Exception {
        // With one second per image, three images give (3 - 1) x 1 = 2 s.
        app.setSecondsPerImage(1f);
        ffmpeg("-f", "lavfi", "-i", "color=white:s=160x160", "-frames:v", "1", AppStorage.frameFile.getPath());
        app.setFrame(com.DrawableIds.frame1);
        runService();
        File[] out = AppStorage.outputDir.listFiles((d, n) -> n.endsWith(".mp4"));
        assertEquals(1, out.length);
        assertEquals(2.0, probe(out[0], "format=duration"), 0.1);
        // With no music there is no audio stream, so ffprobe prints nothing.
        assertEquals("", run("ffprobe", "-v", "error", "-select_streams", "a", "-show_entries", "stream=codec_type", "-of", "csv=p=0", out[0].getPath()));
        // The opaque white frame covers the red picture
        assertTrue(Double.parseDouble(run("ffprobe", "-v", "error", "-f", "lavfi", "-i", "movie=" + out[0].getPath() + ",signalstats",
                "-read_intervals", "%+#1", "-show_entries", "frame_tags=lavfi.signalstats.YAVG", "-of", "csv=p=0")) > 200);
    }

    @Test
    public void failedFfmpegIsNotAnnouncedAsAVideo() throws Exception {
        // The first frame points at a missing file, so ffmpeg exits with an error.
        MyApplication.videoImages.set(0, new File(work, "gone.jpg").getPath());
        ProgressActivity screen = Robolectric.buildActivity(ProgressActivity.class).setup().get();
        runService();
        assertTrue(screen.isFinishing());
        assertEquals("Video not created", ShadowToast.getTextOfLatestToast());
        Notification last = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1001);
        assertEquals("Video not created", last.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void parseProgressReadsFfmpegTimeAsPercentOfTheVideo() {
        VideoProAsync service = Robolectric.buildService(VideoProAsync.class).create().get();
        service.app = app;
        // totalDuration is in seconds: time=00:00:30 gives 30 / 120 = 25%.
        service.totalDuration = 120;
        List<Float> seen = new ArrayList<>();
        app.setProgressListener(new ProgressDisplay() {
            public void onCreateProgress(float p) { seen.add(p); }
            public void onPrepareProgress(float p) { }
            public void onVideoReady(String path) { }
        });
        assertEquals(25, service.parseProgress("frame=  450 fps=0.0 q=-1.0 size=  85kB time=00:00:30.00 bitrate= 139.4kbits/s speed=23x"));
        // A line without time= keeps the last result, 25.
        assertEquals(25, service.parseProgress("video:0kB audio:60kB subtitle:0kB other streams:0kB"));
        // When a line has several time= fields, the last one counts: 90.5 / 120 is 75.42, returned
        // as 75.
        assertEquals(75, service.parseProgress("time=00:00:30.00 time=00:01:30.50"));
        // There is no cap at 100: one hour against 120 s gives 3000.
        assertEquals(3000, service.parseProgress("size=1kB time=01:00:00.00 bitrate=N/A"));
        // Each call posts one onCreateProgress, including the repeated 25, so idling delivers four
        // values; the third is unrounded.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, seen.size());
        assertEquals(25f, seen.get(0), 0.01);
        assertEquals(75.4166f, seen.get(2), 0.01);
    }

    private void runService() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoProAsync.class);
        // Runs the export synchronously, then idles so the callbacks the service posted reach the
        // screen.
        Robolectric.buildService(VideoProAsync.class, intent).create().get().onHandleIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static double probe(File f, String entries) throws Exception {
        List<String> cmd = new ArrayList<>(List.of("ffprobe", "-v", "error", "-show_entries"));
        // Splitting on spaces lets one string carry extra options, such as "-select_streams v" for
        // the video stream only.
        cmd.addAll(List.of(entries.split(" ")));
        // csv=p=0 prints the bare value, so it parses as a double.
        cmd.addAll(List.of("-of", "csv=p=0", f.getPath()));
        return Double.parseDouble(run(cmd.toArray(new String[0])));
    }

    private static void ffmpeg(String... args) throws Exception {
        // -y overwrites earlier output and -v error keeps the log to errors.
        List<String> cmd = new ArrayList<>(List.of("ffmpeg", "-v", "error", "-y"));
        cmd.addAll(List.of(args));
        run(cmd.toArray(new String[0]));
    }

    private static String run(String... cmd) throws Exception {
        // stderr is merged and read to the end before waitFor, so the child cannot block on a full
        // pipe. A non-zero exit fails the test with the output as its message.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes()).trim();
        assertEquals(out, 0, p.waitFor());
        return out;
    }
}
