/*
 * Builds an MP4 slideshow from the images listed in MyApplication.videoImages by running an ffmpeg
 * binary kept in the app's data directory, on the IntentService worker thread. onHandleIntent sets
 * up the progress notification and calls createVideo. createVideo first has createAudio repeat the
 * chosen track into audio.mp3, then writes a concat list of the images. It then picks one of four
 * ffmpeg commands by whether music and a frame are set, and runs it. Progress is read from
 * ffmpeg's stderr "time=" lines into notification 1001 and the app's progress listener on the main
 * thread, and on success the file is registered with MediaStore and the media scanner.
 */
package com.alpha.nameonphoto.Services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.alpha.nameonphoto.Activity.ShareActivity;
import com.alpha.nameonphoto.Utils.MyApplication;
import com.AppStorage;
import com.BitmapScaler;
import com.DrawableIds;
import com.NotificationHelper;
import com.ProcessUtils;
import com.ProgressDisplay;
import com.StringIds;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoProAsync extends IntentService {

    /**
     * Used by the progress updates and the final notifications; all of them use id 1001, so each
     * notify replaces the one before.
     */
    public NotificationManager notificationManager;
    /**
     * Expected video length in seconds, set at the start of createVideo. It is the divisor for
     * every progress percentage and the -t limit in both music commands.
     */
    public float totalDuration;
    /**
     * Matches ffmpeg stderr stamps such as time=00:01:05.50; parseProgress turns the part after
     * '=' into seconds.
     */
    public String timePattern = "\\btime=\\d\\d:\\d\\d:\\d\\d.\\d\\d";
    /**
     * Set by createAudio; both music branches of createVideo read audioFile, so createAudio must
     * run before the commands are built.
     */
    public File audioFile, audioListFile;
    public MyApplication app;
    /**
     * Built in onHandleIntent before createVideo runs; its progress and body are changed in place
     * and rebuilt for each notify.
     */
    public NotificationHelper.NotificationBuilder notificationBuilder;

    /**
     * Posts the finished-video notification; tapping it opens ShareActivity with the output path
     * in EXTRA_TEXT.
     */
    public final void showVideoNotification(String videoPath) {
        Intent intent = new Intent(this, ShareActivity.class);
        intent.putExtra(Intent.EXTRA_TEXT, videoPath);
        // FLAG_CANCEL_CURRENT drops an earlier pending intent with the same request code, so the
        // extra carries the latest path.
        PendingIntent activity = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Resources resources = getResources();
        NotificationHelper.NotificationBuilder builder = new NotificationHelper.NotificationBuilder(this);
        builder.contentIntent(activity).smallIconId(DrawableIds.notificationIcon).largeIcon(BitmapFactory.decodeResource(resources, DrawableIds.notificationIcon)).when(System.currentTimeMillis()).sound(true).title(getResources().getString(StringIds.videoCreatedTitle)).body("Video Created");
        Notification notification = builder.build();
        // Adds the default sound, vibration and lights on top of what the builder set.
        notification.defaults |= Notification.DEFAULT_ALL;
        // Same id as the progress notification, so it takes that notification's place.
        this.notificationManager.notify(1001, notification);
    }

    /**
     * Percentage that parseProgress returns for stderr lines without a timestamp, so the bar does
     * not jump back.
     */
    public int lastProgress = 0;

    public final void createVideo() {
        System.out.println("PRO==1");
        long startTime = System.currentTimeMillis();
        System.out.println("PRO==2");
        // The product minus one: 2 seconds per image with 5 images gives 9.
        totalDuration = app.getSecondsPerImage() * app.getSelectedImages().size() - 1;
        System.out.println("PRO==3");
        // Must come before the commands are built, since it sets audioFile.
        createAudio();
        System.out.println("PRO==4");
        if (ImageCreatorService.isRunning) {
            System.out.println("PRO==5");
        }
        System.out.println("PRO==6");
        Log.e("createVideo", "video create start");
        // appendVideoList opens the list in append mode, so the old list must go or its entries
        // would be concatenated again.
        new File(AppStorage.tempDir, "video.txt").delete();
        System.out.println("PRO==7");
        for (int i = 0; i < MyApplication.videoImages.size(); i++) {
            // One concat-demuxer line per image; -safe 0 in the commands allows these absolute
            // paths.
            String path = "file '%s'";
            appendVideoList(String.format(path, MyApplication.videoImages.get(i)));
        }
        System.out.println("PRO==8");
        String listPath = new File(AppStorage.tempDir, "video.txt").getAbsolutePath();
        System.out.println("PRO==9");
        String videoName = buildVideoFileName();
        String outputPath = new File(AppStorage.outputDir, videoName).getAbsolutePath();
        String[] cmd = null;
        if (app.getMusicData() == null)
        {
            // With 2 seconds per image the concat input is read at 30 / 2 = 15 frames per second,
            // while the output is written at 30.
            cmd = new String[]{"/data/data/" + getPackageName() + "/ffmpeg", "-r", String.valueOf(30.0f / app.getSecondsPerImage()), "-f", "concat", "-safe", "0", "-i", listPath, "-r", "30", "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", outputPath};
            // A selected frame, written by the preview's export, lies over every picture.
            if (app.getFrameResId() != -1) {
                cmd = new String[]{"/data/data/" + getPackageName() + "/ffmpeg", "-r", String.valueOf(30.0f / app.getSecondsPerImage()), "-f", "concat", "-safe", "0", "-i", listPath, "-i", AppStorage.frameFile.getAbsolutePath(), "-filter_complex", "overlay= 0:0", "-r", "30", "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", outputPath};
            }
            System.out.println("PRO==10");
        }
        else if (app.getFrameResId() != -1) {
            System.out.println("PRO==11");


            // Render the selected frame once as a PNG of the video size
            File frameFile = AppStorage.frameFile;
            // A frame file left from an earlier run is reused as is; decode, scale or write
            // failures are swallowed, and the command below is built regardless.
            if (!frameFile.exists()) {
                try {
                    System.out.println("PRO==12");
                    Bitmap frame = BitmapFactory.decodeResource(getResources(), app.getFrameResId());
                    // Scaled only when its size differs from the video size, so the overlay at 0:0
                    // covers the whole picture.
                    if ((frame.getWidth() != MyApplication.videoWidth) || (frame.getHeight() != MyApplication.videoHeight))
                        frame = BitmapScaler.scale(frame, MyApplication.videoWidth, MyApplication.videoHeight);
                    try (FileOutputStream out = new FileOutputStream(frameFile)) {
                        frame.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.flush();
                    }
                    // Freed right after writing, before ffmpeg starts.
                    frame.recycle();
                    System.gc();
                } catch (Exception e) {
                }
            }
            System.out.println("PRO==13");
            // Inputs are 0 images, 1 frame and 2 audio, and the overlay puts input 1 over input 0.
            // Unlike the other branches, the output rate here is also 30 / secondsPerImage rather
            // than 30. -t cuts the result to totalDuration, trimming the repeated audio.
            cmd = new String[]{"/data/data/" + getPackageName() + "/ffmpeg", "-r", String.valueOf(30.0f / app.getSecondsPerImage()), "-f", "concat", "-safe", "0", "-i", listPath, "-i", AppStorage.frameFile.getAbsolutePath(), "-i", this.audioFile.getAbsolutePath(), "-filter_complex", "overlay= 0:0", "-strict", "experimental", "-r", String.valueOf(30.0f / app.getSecondsPerImage()), "-t", String.valueOf(this.totalDuration), "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-ac", "2", outputPath};
        } else {
            System.out.println("PRO==14");
            // Music without a frame: the audio is the second input, and -t totalDuration trims the
            // output because the repeated audio may run longer than the pictures.
            cmd = new String[]{"/data/data/" + getPackageName() + "/ffmpeg", "-r", String.valueOf(30.0f / app.getSecondsPerImage()), "-f", "concat", "-safe", "0", "-i", listPath, "-i", audioFile.getAbsolutePath(), "-strict", "experimental", "-r", "30", "-t", String.valueOf(totalDuration), "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-ac", "2", outputPath};
        }



        System.gc();
        Process mProcess = null;
        boolean created = false;
        try {
            // Runs the binary directly with the argument array, with no shell, so paths need no
            // quoting here.
            mProcess = Runtime.getRuntime().exec(cmd);
            System.out.println("PRO==15");
            // Reading stderr to its end both collects the progress stamps and keeps ffmpeg from
            // stalling on a full pipe.
            while (!ProcessUtils.isFinished(mProcess)) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(mProcess.getErrorStream()));

                String line;

                System.out.println("PRO==16");
                while ((line = reader.readLine()) != null) {
                    System.out.println("LINE==" + line);
                    System.out.println("PRO==17");
                    // ffmpeg progress fills the last 75% of the bar
                    notificationBuilder.progress(100, 25 + (int) ((parseProgress(line) * 75.0f) / 100.0f), false);
                    notificationManager.notify(1001, notificationBuilder.build());
                }
                System.out.println("LINE==" + line);
            }
            // Only a zero exit code counts as success; an IOException from exec leaves created
            // false.
            created = mProcess.exitValue() == 0;

            System.out.println("PRO==18");
        } catch (IOException ioException) {
            ioException.printStackTrace();
        } finally {
            // Runs whether ffmpeg finished or exec threw.
            ProcessUtils.destroy(mProcess);
        }
        System.out.println("PRO==19");
        // Only a video that ffmpeg made is announced, registered and handed on; otherwise the
        // listener gets no path.
        notificationBuilder.body(created ? "Video created :" + AppStorage.formatElapsed(System.currentTimeMillis() - startTime) : "Video not created").progress(0, 0, false);
        notificationManager.notify(1001, notificationBuilder.build());
        System.out.println("PRO==20");
        try {
            long fileSize = new File(outputPath).length();
            String s = (String) getResources().getText(StringIds.artistName);
            // Duration is stored in milliseconds, so 9 s becomes 9000.0. The row is inserted only
            // when ffmpeg succeeded, and any failure in this block is ignored.
            ContentValues values = new ContentValues();
            values.put("_data", outputPath);
            values.put("_size", Long.valueOf(fileSize));
            values.put("mime_type", "video/mp4");
            values.put("artist", s);
            values.put("duration", Float.valueOf(1000 * totalDuration));
            if (created) getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            System.out.println("PRO==21");

        } catch (Exception ioException) {
        }

        try {
            // Asks the media scanner to index the new file.
            if (created) sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(new File(outputPath))));
        } catch (Exception ioException) {
            ioException.printStackTrace();
        }
        System.out.println("PRO==22");
        // Called whether or not the video was made.
        app.onVideoCreated(getApplicationContext());
        if (created) showVideoNotification(outputPath);
        System.out.println("FINISH==2");
        final String finalVideoPath = created ? outputPath : null;
        System.out.println("PRO==23");
        // The listener is called on the main thread. onCreateProgress(100) comes before onVideoReady.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                ProgressDisplay listener = VideoProAsync.this.app.getProgressListener();
                if (listener != null) {

                    System.out.println("PRO==24");
                    listener.onCreateProgress(100.0f);
                    listener.onVideoReady(finalVideoPath);
                    System.out.println("FINISH==");
                }
            }
        });
        // Runs right after the post above, without waiting for the listener to run on the main
        // thread.
        AppStorage.deleteTempFiles();

        // -1 is the value the frame checks above treat as no frame, so the next video has no
        // overlay unless one is chosen again.
        app.setFrame(-1);

        stopSelf();

    }

    /**
     * Returns a 0 to 100 percentage for one ffmpeg stderr line and also reports each timestamp's
     * seconds to the listener through postProgress; with several stamps the last one wins.
     * Example: time=00:01:05.50 gives 0*3600 + 1*60 + 5.50 = 65.5 s, and with totalDuration 131
     * that is 50.
     */
    public final int parseProgress(String string) {
        Matcher matcher = Pattern.compile(timePattern).matcher(string);
        // Lines without time= keep the previous percentage.
        if (!TextUtils.isEmpty(string) && string.contains("time=")) {
            int progress = 0;
            while (matcher.find()) {
                String match = matcher.group();
                String time = match.substring(match.lastIndexOf('=') + 1);
                String[] split = time.split(":");
                float totalSecond = 3600 * Float.valueOf(split[0]) + 60 * Float.valueOf(split[1]) + Float.valueOf(split[2]);
                Log.e("time", "totalSecond:" + totalSecond);
                progress = ((int) ((totalSecond * 100) / totalDuration));
                postProgress(totalSecond);
            }
            // A line that contains time= but no full stamp leaves progress at 0 and stores that.
            lastProgress = progress;
            return progress;
        }
        Log.e("time", "not contain time " + string);
        return lastProgress;
    }

    /**
     * Names the file by the current time to the second, so two videos started in the same second
     * get the same name. Locale.ENGLISH keeps the month abbreviation in English whatever the
     * device language.
     */
    public final String buildVideoFileName() {
        return "video_" + new SimpleDateFormat("yyyy_MMM_dd_HH_mm_ss", Locale.ENGLISH).format(new Date()) + ".mp4";
    }

    /**
     * Appends one line to audio.txt in the temp directory, creating the directory and file if
     * needed. createAudio deletes the file first so each run starts from an empty list, and I/O
     * errors are printed and skipped.
     */
    public static void appendAudioList(String string) {
        File d = AppStorage.tempDir;
        if (!d.exists()) {
            d.mkdirs();
        }
        File out = new File(d, "audio.txt");
        if (!out.exists()) {
            try {
                out.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            BufferedWriter writer = new BufferedWriter(new FileWriter(out, true));
            writer.append(string);
            writer.newLine();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as appendAudioList but for video.txt; the writer is opened in append mode and closed on
     * every call.
     */
    public static void appendVideoList(String string) {
        File d = AppStorage.tempDir;
        if (!d.exists()) {
            d.mkdirs();
        }
        File out = new File(d, "video.txt");
        Log.d("FFMPEG", "File append " + string);
        if (!out.exists()) {
            try {
                out.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            BufferedWriter writer = new BufferedWriter(new FileWriter(out, true));
            writer.append(string);
            writer.newLine();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public VideoProAsync(String string) {
        super(string);
    }

    /**
     * Android creates the service through this no-argument constructor; the class name labels the
     * worker thread.
     */
    public VideoProAsync() {
        super(VideoProAsync.class.getName());
    }

    /**
     * Builds audio.mp3 in the output directory by listing the selected track enough times to cover
     * the video and joining the copies with stream copy. With no track selected it only deletes
     * the previous files, and createVideo then uses a command without music.
     */
    public final void createAudio() {

        audioListFile = new File(AppStorage.tempDir, "audio.txt");
        System.out.println("AUD==1");

        audioFile = new File(AppStorage.outputDir, "audio.mp3");
        System.out.println("AUD==2");

        // Removing both files lets the appended list start empty and leaves no audio from a
        // previous run in place.
        audioFile.delete();
        System.out.println("AUD==3");

        audioListFile.delete();
        System.out.println("AUD==4");
        if (app.getMusicData() != null) {
            System.out.println("AUD==5");
            int i = 0;
            // Repeat the track in the list until it covers the whole video
            do {
                String path = "file '%s'";
                appendAudioList(String.format(path, app.getMusicData().path));
                System.out.println("AUD==6");
                Log.e("audio", i + " is D  " + totalDuration * 1000 + "___" + (app.getMusicData().duration * i));
                // A track of unknown length (0) is listed once, since no count of copies would
                // cover the video.
                if (totalDuration * 1000 <= (app.getMusicData().duration * i) || app.getMusicData().duration <= 0) {
                    System.out.println("AUD==7");
                    Process p = null;
                    try {
                        System.out.println("AUD==8");

                        String[] command = {
                                "/data/data/" + this.getPackageName() + "/ffmpeg",
                                "-f",//Format name
                                "concat",
                                "-safe",
                                "0",
                                "-i",//input
                                audioListFile.getAbsolutePath(),
                                "-c",
                                "copy",

                                "-preset",//mode
                                "ultrafast", //mode

                                "-ac",
                                "2",

                                audioFile.getAbsolutePath()
                        };

                        p = Runtime.getRuntime().exec(command);
                        System.out.println("AUDIOPATH==" + audioListFile.getAbsolutePath() + "   " + audioFile.getAbsolutePath());
                        System.out.println("AUD==9");
                        // stderr is drained to its end the same way as in the video command; the
                        // exit code is not read.
                        while (!ProcessUtils.isFinished(p)) {
                            System.out.println("AUD==10");
                            BufferedReader reader = new BufferedReader(new InputStreamReader(p.getErrorStream()));

                            String line;

                            while ((line = reader.readLine()) != null) {
                                System.out.println("AUD==11");
                                Log.i("audio", line);
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.e("audio", "io", e);
                    } finally {
                        System.out.println("finaly==");
                        ProcessUtils.destroy(p);
                    }
                    // Leaves the do-while after the single concatenation.
                    break;
                }

                i++;
            } while (true);
        }
    }

    /**
     * Turns elapsed seconds into a percentage of totalDuration and posts it to the listener on the
     * main thread, since the caller runs on the worker thread. Example: 4.5 s of 9 s gives 50.0;
     * unlike parseProgress, the value is not truncated.
     */
    public final void postProgress(float seconds) {
        double elapsed = seconds;
        double total = this.totalDuration;
        final double percent = elapsed * 100 / total;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                ProgressDisplay listener = VideoProAsync.this.app.getProgressListener();
                if (listener != null) {
                    Log.e("timeToatal", "progress __" + percent);
                    listener.onCreateProgress(((float) percent));
                }
            }
        });
    }

    /**
     * Runs on the IntentService worker thread, so the blocking ffmpeg runs keep the UI free, and
     * the intent's contents are not read. The builder must exist before createVideo, which updates
     * it for each progress line.
     */
    @Override
    public void onHandleIntent(Intent intent) {
        app = MyApplication.getInstance();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationHelper.NotificationBuilder(this);
        notificationBuilder.title("Creating Video").body("Making in progress").smallIconId(DrawableIds.notificationIcon);
        createVideo();
    }
}
