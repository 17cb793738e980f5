/*
 * Plays a slideshow preview of the image files listed in MyApplication.videoImages. That list is
 * cleared before ImageCreatorService is started, and PlaybackTicker then steps through it on the
 * main handler. The seek bar has 30 steps per gap between selected images, and each step shows the
 * file at the same index. Over the preview the user can place stickers and rendered text bitmaps
 * on overlayLayer, and can change theme, effect, seconds per image, image order, image selection
 * and music. MusicCopyTask copies the bundled track to storage and then starts playback. Export
 * saves overlayLayer as a PNG, starts VideoProAsync and moves to ProgressActivity. onCreate must
 * call loadStickerIds, findViews, loadProjectData and bindClickListeners in that order.
 */
package com.alpha.nameonphoto.Activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.alpha.nameonphoto.Services.VideoProAsync;
import com.alpha.nameonphoto.Services.ImageCreatorService;
import com.alpha.nameonphoto.Utils.MyApplication;
import com.alpha.nameonphoto.View.HorizontalListView;
import com.alpha.nameonphoto.photovideomaker.Views.PreviewImageView;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.BitmapScaler;
import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.AdView;
import com.ImageItem;
import com.ThemeAdapter;
import com.AdHelper;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.LayoutIds;
import com.StickerView;
import com.EffectIconAdapter;
import com.ImageThumbAdapter;
import com.MusicTrack;
import com.AppStorage;
import com.FontAdapter;
import com.MenuIds;
import com.bumptech.glide.RequestManager;
import com.AudioAsset;
import com.BaseActivity;
import com.DrawableIds;
import com.bumptech.glide.request.RequestOptions;
import com.StringIds;
import com.ViewIds;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class PreviewActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Width and height in pixels of each square swatch in the text dialog's color grid.
     */
    public static int swatchSize = 80;
    /**
     * Static, so it is shared by every instance; renderViewToBitmap replaces it on each call.
     */
    public static Canvas measureCanvas;
    public static Bitmap measureBitmap;
    public ImageView alignButton;
    /**
     * Created on the thread that builds the activity, which is the main thread, so ticks posted
     * here can touch views.
     */
    public Handler handler = new Handler();
    public Typeface currentTypeface;
    public ImageView playPauseIcon;
    public InterstitialAd interstitialAd;
    public ImageView fontButton;
    public EditText textInput;
    public StickerView activeOverlay;
    public RelativeLayout timeRow;
    /**
     * Seconds-per-image choices offered by SpeedAdapter: 1.0 to 4.0 in steps of 0.5.
     */
    public Float[] speedOptions = {Float.valueOf(1.0f), Float.valueOf(1.5f), Float.valueOf(2.0f), Float.valueOf(2.5f), Float.valueOf(3.0f), Float.valueOf(3.5f), Float.valueOf(4.0f)};
    public int selectedEffect;
    public AdView bannerAd;
    public int lastActionId;
    public MyApplication app;
    public TextView titleText;
    /**
     * One flag per panel button: true makes that button's next tap show its panel, and false makes
     * it hide every panel.
     */
    public boolean effectTabVisible = true;
    public boolean stickerTabVisible = true;
    public boolean themeTabVisible = true;
    public ImageView effectIcon;
    public MediaPlayer musicPlayer;
    public ImageView backButton;
    public boolean speedTabVisible = true;
    public GridView colorGrid;
    public ThemeAdapter themeAdapter;
    public SeekBar timelineSeekBar;
    public HorizontalListView stickerList;
    public TextView currentTimeText;
    public ImageView addTextButton;
    /**
     * The only ticker instance; resumePlayback removes it before posting, so no more than one tick
     * chain is queued.
     */
    public PlaybackTicker playbackTicker = new PlaybackTicker();
    public ImageView keyboardButton;
    public GridView fontGrid;
    public ImageThumbAdapter thumbnailAdapter;
    /**
     * Holds the id of the action chosen before an interstitial: exportButton by default,
     * musicButton, or android.R.id.home for back.
     */
    public int pendingAction;
    public InputMethodManager inputMethodManager;
    public LinearLayout colorPanel;
    /**
     * Current seek step; 30 steps span one image gap, so with 2.0 s per image each step is about
     * 67 ms of slideshow time.
     */
    public int playbackPosition = 0;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch; while set, advancePlayback leaves
     * the seek bar's progress to the user.
     */
    public boolean userSeeking = false;
    public ImageView colorButton;
    /**
     * The app's selected images; its size n sets the seek range (n - 1) * 30 and the total time (n
     * - 1) * secondsPerImage.
     */
    public ArrayList imageItems;
    public LayoutInflater inflater;
    public android.app.Dialog textDialog;
    public LinearLayout fontPanel;
    /**
     * Snapshot of imageItems taken when the image selection screen opens; hasSelectionChanged
     * compares against it.
     */
    public ArrayList initialImages = new ArrayList();
    public PreviewImageView previewImage;
    /**
     * Stickers on overlayLayer; onMovedToFront moves an entry to the end, so the last entry is the
     * one most recently brought forward.
     */
    public ArrayList textOverlays;
    /**
     * Replaced by the app's stored value in loadProjectData; each tick waits secondsPerImage * 50
     * ms.
     */
    public float secondsPerImage = 2.0f;
    public LinearLayout bottomPanel;
    public HorizontalListView speedList;
    public RequestManager requestManager;
    /**
     * Filled by loadStickerIds; a tap on stickerList uses its position as the index into this
     * list.
     */
    public ArrayList stickerResIds = new ArrayList();
    public ImageView exportButton;
    /**
     * Set when a track comes back from the music editor; while true, MusicCopyTask copies the file
     * but does not register the bundled track.
     */
    public boolean musicPicked = false;
    public LinearLayout tabBar;
    public RecyclerView effectList;
    public View playControls;
    public RecyclerView themeList;
    /**
     * 0, 1 and 2 stand for the centre, right and left alignment icons; each tap on alignButton
     * moves to the next value.
     */
    public int textAlignState = 0;
    public TextView totalTimeText;
    public LinearLayout extrasPanel;
    /**
     * Asset file names for Typeface.createFromAsset; the index of a fontGrid item is the index
     * into this array.
     */
    public String[] fontFiles = {"font1.ttf", "font2.ttf", "font3.ttf", "font4.ttf", "font5.ttf", "font6.ttf", "font7.ttf", "font8.ttf", "font9.ttf", "font11.ttf", "font12.ttf", "font13.ttf", "font49.ttf", "font50.ttf"};
    /**
     * Parent of every sticker; its pixels are what startExport captures.
     */
    public RelativeLayout overlayLayer;
    /**
     * Opaque white at first.
     */
    public int textColor = Color.WHITE;

    /**
     * Copies the selected bundled audio into AppStorage.musicDir as instrument.mp3 behind a
     * progress dialog. Unless the user has picked music, it registers that file with the app as
     * the current track, and then it starts playback.
     */
    public class MusicCopyTask extends AsyncTask<Void, Void, Void> {
        public ProgressDialog progressDialog;

        /**
         * The dialog is bound to the activity passed in, which must still be showing when
         * onPreExecute runs.
         */
        public MusicCopyTask(Activity activity) {
            this.progressDialog = new ProgressDialog(activity);
        }

        @Override
        protected void onPreExecute() {
            this.progressDialog.setMessage("Please wait..");
            this.progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // A null selectedAudio throws at openRawResource; the catch below takes it, so nothing
            // is copied, but an earlier copy has already been deleted.
            AudioAsset audio = MyApplication.selectedAudio;
            try {
                File outputDir = AppStorage.musicDir;
                outputDir.mkdirs();
                File audioFile = new File(outputDir, "instrument" + ".mp3");
                // Any earlier copy is removed before writing.
                if (audioFile.exists()) {
                    AppStorage.deleteFile(audioFile);
                }
                InputStream in = PreviewActivity.this.getResources().openRawResource(audio.getRawResId());
                FileOutputStream out = new FileOutputStream(audioFile);
                // Copies in 1024-byte chunks; a read of 0 or -1 ends the loop.
                byte[] buffer = new byte[1024];
                while (true) {
                    int read = in.read(buffer);
                    if (read <= 0) {
                        break;
                    }
                    out.write(buffer, 0, read);
                }
                in.close();
                out.close();
                // A track picked by the user is kept, so the bundled one is not registered over
                // it.
                if (!PreviewActivity.this.musicPicked) {
                    MediaPlayer mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(audioFile.getAbsolutePath());
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    final MusicTrack track = new MusicTrack();
                    track.path = audioFile.getAbsolutePath();
                    // The player serves only to read the length: once prepared, the listener
                    // stores the duration and then stops and releases the player.
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            track.duration = mp.getDuration();
                            mp.stop();
                            mp.release();
                        }
                    });
                    mediaPlayer.prepare();
                    track.name = "instrument.mp3";
                    // The track goes to the app right after prepare(), whether or not the listener
                    // has set its duration yet.
                    PreviewActivity.this.app.setMusicData(track);
                }
            } catch (Exception e) {
                // Failures are only printed; onPostExecute still runs and starts playback.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // After a 200 ms delay, the dialog is closed and playback begins.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (MusicCopyTask.this.progressDialog.isShowing()) {
                        MusicCopyTask.this.progressDialog.dismiss();
                    }
                    // resumePlayback resumes ticking, and prepareMusic then builds a player for the
                    // newly registered track.
                    PreviewActivity.this.playbackTicker.resumePlayback();
                    PreviewActivity.this.prepareMusic();
                }
            }, 200);
        }
    }

    /**
     * Ticker posted on the main handler every secondsPerImage × 50 ms. While paused it posts no
     * further tick.
     */
    public class PlaybackTicker implements Runnable {
        public ArrayList queue = new ArrayList();
        /**
         * Starts false, but ticks begin only when resumePlayback posts the first one; run() is the
         * only other place that posts.
         */
        public boolean paused = false;

        PlaybackTicker() {
        }

        public boolean isPaused() {
            return this.paused;
        }

        /**
         * Halts playback: sets the play icon and paused = true, which stops run() from
         * rescheduling, and pauses the music.
         */
        public void pausePlayback() {
            PreviewActivity.this.playPauseIcon.setImageDrawable(PreviewActivity.this.getResources().getDrawable(DrawableIds.icPlay));
            this.paused = true;
            PreviewActivity.this.pauseMusic();
        }

        /**
         * Resumes playback: shows the pause icon, clears paused, resumes music and posts the next
         * tick.
         */
        public void resumePlayback() {
            PreviewActivity.this.playPauseIcon.setImageDrawable(PreviewActivity.this.getResources().getDrawable(DrawableIds.icPause));
            this.paused = false;
            PreviewActivity.this.resumeMusic();
            // At 2.0 s per image the tick delay is 100 ms; a pending tick is dropped so one chain runs.
            PreviewActivity.this.handler.removeCallbacks(PreviewActivity.this.playbackTicker);
            PreviewActivity.this.handler.postDelayed(PreviewActivity.this.playbackTicker, (long) Math.round(PreviewActivity.this.secondsPerImage * 50.0f));
            // A hidden bottom panel means an edit screen was open; resuming shows the panel again
            // and clears isEditing.
            if (PreviewActivity.this.bottomPanel.getVisibility() != View.VISIBLE) {
                PreviewActivity.this.bottomPanel.setVisibility(View.VISIBLE);
                PreviewActivity.this.app.isEditing = false;
                // If frame creation reports it is complete, the service is started again with the
                // current theme.
                if (ImageCreatorService.isImageComplete) {
                    Intent updateIntent = new Intent(PreviewActivity.this.getApplicationContext(), ImageCreatorService.class);
                    updateIntent.putExtra("selected_theme", PreviewActivity.this.app.getSelectedTheme(PreviewActivity.this.getApplicationContext()));
                    PreviewActivity.this.startService(updateIntent);
                }
            }
        }

        /**
         * Rewinds to step 0 and leaves playback paused. The old player is stopped and prepareMusic
         * builds a new one, so the next start begins the track from its start.
         */
        public void resetPlayback() {
            pausePlayback();
            PreviewActivity.this.playbackPosition = 0;
            if (PreviewActivity.this.musicPlayer != null) {
                PreviewActivity.this.musicPlayer.stop();
            }
            PreviewActivity.this.prepareMusic();
            // Setting progress to 0 calls onProgressChanged with fromUser false, which only copies
            // 0 into playbackPosition.
            PreviewActivity.this.timelineSeekBar.setProgress(PreviewActivity.this.playbackPosition);
        }

        /**
         * Runs one step through advancePlayback and queues the next tick unless paused; a pause
         * made during this step ends the chain.
         */
        @Override
        public void run() {
            PreviewActivity.this.advancePlayback();
            if (!this.paused) {
                PreviewActivity.this.handler.postDelayed(PreviewActivity.this.playbackTicker, (long) Math.round(PreviewActivity.this.secondsPerImage * 50.0f));
            }
        }
    }

    /**
     * Lists speedOptions as labels such as "2.5s". Tapping a label stores that value in the
     * activity and in the app and restarts ticking at the new rate.
     */
    public class SpeedAdapter extends BaseAdapter {
        public Context context;

        public class SpeedViewHolder {
            public TextView label;
        }

        public SpeedAdapter(Context c) {
            this.context = c;
        }

        @Override
        public int getCount() {
            return PreviewActivity.this.speedOptions.length;
        }

        /**
         * Items carry no objects or ids; each label's listener reads speedOptions by position.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SpeedViewHolder viewHolder;
            if (convertView == null) {
                convertView = ((Activity) this.context).getLayoutInflater().inflate(LayoutIds.itemSpeed, parent, false);
                viewHolder = new SpeedViewHolder();
                viewHolder.label = (TextView) convertView.findViewById(ViewIds.speedLabel);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (SpeedViewHolder) convertView.getTag();
            }
            final float secs = PreviewActivity.this.speedOptions[position].floatValue();
            // String.format uses the default locale, so the decimal mark can differ; 1.5f gives
            // "1.5s" in an English locale.
            viewHolder.label.setText(String.format("%.1fs", new Object[]{Float.valueOf(secs)}));
            viewHolder.label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PreviewActivity.this.secondsPerImage = secs;
                    PreviewActivity.this.app.setSecondsPerImage(PreviewActivity.this.secondsPerImage);
                    SpeedAdapter.this.notifyDataSetChanged();
                    // resumePlayback drops the pending tick, so the new delay applies at once; for
                    // example, 3.0 s gives 150 ms ticks.
                    PreviewActivity.this.playbackTicker.resumePlayback();
                }
            });
            return convertView;
        }
    }

    /**
     * Both onCreateView overrides only pass through to the superclass.
     */
    @Override
    public View onCreateView(View id, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(id, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    /**
     * Initial load. Needs the views from findViews and the sticker ids from loadStickerIds. Ends by
     * starting the music copy.
     */
    public final void loadProjectData() {
        // The stored rate replaces the 2.0 s default before any time is computed.
        this.secondsPerImage = this.app.getSecondsPerImage();
        this.inflater = LayoutInflater.from(this);
        this.requestManager = Glide.with(this);
        this.imageItems = this.app.getSelectedImages();
        // For example, 5 images give a seek range of 0 to 120.
        this.timelineSeekBar.setMax((this.imageItems.size() - 1) * 30);
        // Truncated to whole seconds: 5 images at 2.0 s give 8, shown as "00:08"; at 1.5 s they
        // give 6.
        int duration = (int) (((float) (this.imageItems.size() - 1)) * this.secondsPerImage);
        this.totalTimeText.setText(String.format("%02d:%02d", new Object[]{Integer.valueOf(duration / 60), Integer.valueOf(duration % 60)}));
        setupRecyclers();
        // Shows the first selected image until frames arrive; an empty list throws here, the error
        // is ignored and the preview stays blank.
        try {
            Glide.with(this).load(((ImageItem) this.imageItems.get(0)).getImagePath()).into(this.previewImage);
        } catch (Exception e) {
        }
        this.stickerList.setAdapter(new EffectIconAdapter(this, this.stickerResIds));
        this.stickerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // stickerList's adapter was given the same list, so the tapped position matches
                // this lookup.
                PreviewActivity.this.addStickerOverlay(((Integer) PreviewActivity.this.stickerResIds.get(position)).intValue());
            }
        });
        this.speedList.setAdapter(new SpeedAdapter(this));
        // Playback begins only once this copy finishes, through MusicCopyTask.onPostExecute.
        copyMusicAsset();
    }

    /**
     * Looks up the screen's views into fields and wires the export and back buttons; the other
     * setup methods need these fields set first.
     */
    public final void findViews() {
        this.playControls = findViewById(ViewIds.playControls);
        this.previewImage = (PreviewImageView) findViewById(ViewIds.previewImage);
        this.effectIcon = (ImageView) findViewById(ViewIds.effectIcon);
        this.timelineSeekBar = (SeekBar) findViewById(ViewIds.timelineSeekBar);
        this.totalTimeText = (TextView) findViewById(ViewIds.totalTimeText);
        this.currentTimeText = (TextView) findViewById(ViewIds.currentTimeText);
        this.bottomPanel = (LinearLayout) findViewById(ViewIds.bottomPanel);
        this.playPauseIcon = (ImageView) findViewById(ViewIds.playPauseIcon);
        this.timeRow = (RelativeLayout) findViewById(ViewIds.timeRow);
        this.themeList = (RecyclerView) findViewById(ViewIds.themeList);
        this.effectList = (RecyclerView) findViewById(ViewIds.effectList);
        this.tabBar = (LinearLayout) findViewById(ViewIds.tabBar);
        this.exportButton = (ImageView) findViewById(ViewIds.exportButton);
        // Shows a tooltip next to the export button when the screen opens.
        AdHelper.showTooltip(this, this.exportButton, StringIds.exportTip, 3, true, 4, false, -2, -2, 3000);
        this.pendingAction = ViewIds.exportButton;
        this.exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreviewActivity.this.pendingAction = ViewIds.exportButton;
                PreviewActivity.this.startExport();
            }
        });
        this.backButton = (ImageView) findViewById(ViewIds.backButton);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreviewActivity.this.onBackPressed();
            }
        });
        this.overlayLayer = (RelativeLayout) findViewById(ViewIds.overlayLayer);
        // A tap on the empty overlay area reaches onClick, which deselects the active sticker.
        findViewById(ViewIds.overlayTouchArea).setOnClickListener(this);
        this.titleText = (TextView) findViewById(ViewIds.titleText);
        this.stickerList = (HorizontalListView) findViewById(ViewIds.stickerList);
        this.speedList = (HorizontalListView) findViewById(ViewIds.speedList);
        this.extrasPanel = (LinearLayout) findViewById(ViewIds.durationPanel);
    }

    /**
     * Sends every toolbar button to onClick and the seek bar to this activity; timelineSeekBar
     * must already be found.
     */
    public final void bindClickListeners() {
        findViewById(ViewIds.editImagesButton).setOnClickListener(this);
        findViewById(ViewIds.playPauseArea).setOnClickListener(this);
        this.timelineSeekBar.setOnSeekBarChangeListener(this);
        findViewById(ViewIds.musicButton).setOnClickListener(this);
        findViewById(ViewIds.durationButton).setOnClickListener(this);
        findViewById(ViewIds.swapButton).setOnClickListener(this);
        findViewById(ViewIds.themeButton).setOnClickListener(this);
        findViewById(ViewIds.effectButton).setOnClickListener(this);
        findViewById(ViewIds.stickerButton).setOnClickListener(this);
        findViewById(ViewIds.textButton).setOnClickListener(this);
    }

    /**
     * Adds a drawable sticker across the whole overlay layer, appends it to textOverlays and makes
     * it the one being edited.
     */
    public final void addStickerOverlay(int effectRes) {
        final StickerView sticker = new StickerView(this);
        sticker.setImageResource(effectRes);
        sticker.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onSelected(StickerView textSticker) {
                // activeOverlay is not null here, because selectOverlay set it when this sticker
                // was added.
                PreviewActivity.this.activeOverlay.setInEdit(false);
                PreviewActivity.this.activeOverlay = textSticker;
                PreviewActivity.this.activeOverlay.setInEdit(true);
            }

            @Override
            public void onDeleted(StickerView textSticker) {
                // The sticker leaves both the list and the layer; activeOverlay still refers to
                // it.
                PreviewActivity.this.textOverlays.remove(textSticker);
                PreviewActivity.this.overlayLayer.removeView(textSticker);
            }

            @Override
            public void onMovedToFront(StickerView textSticker) {
                // With the list [A, B, C], moving B to the front gives [A, C, B]; a sticker that
                // is already last is left in place.
                int index = PreviewActivity.this.textOverlays.indexOf(textSticker);
                if (index != PreviewActivity.this.textOverlays.size() - 1) {
                    PreviewActivity.this.textOverlays.add((StickerView) PreviewActivity.this.textOverlays.remove(index));
                }
            }
        });
        // Each sticker gets the full layer to move within.
        this.overlayLayer.addView(sticker, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        this.textOverlays.add(sticker);
        selectOverlay(sticker);
    }

    /**
     * Same wiring as addStickerOverlay, but the content is a bitmap, such as text rendered by
     * TextConfirmListener.
     */
    public final void applyTextBitmap(Bitmap bitmap) {
        final StickerView sticker = new StickerView(this);
        sticker.setBitmap(bitmap);
        sticker.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onSelected(StickerView textSticker) {
                PreviewActivity.this.activeOverlay.setInEdit(false);
                PreviewActivity.this.activeOverlay = textSticker;
                PreviewActivity.this.activeOverlay.setInEdit(true);
            }

            @Override
            public void onDeleted(StickerView textSticker) {
                PreviewActivity.this.textOverlays.remove(textSticker);
                PreviewActivity.this.overlayLayer.removeView(textSticker);
            }

            @Override
            public void onMovedToFront(StickerView textSticker) {
                int index = PreviewActivity.this.textOverlays.indexOf(textSticker);
                if (index != PreviewActivity.this.textOverlays.size() - 1) {
                    PreviewActivity.this.textOverlays.add((StickerView) PreviewActivity.this.textOverlays.remove(index));
                }
            }
        });
        this.overlayLayer.addView(sticker, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        this.textOverlays.add(sticker);
        selectOverlay(sticker);
    }

    /**
     * Returns the smallest sub-bitmap holding every pixel whose alpha is not 0, or null when all
     * pixels are transparent. The outer loop x walks rows and the inner y walks columns, so
     * getPixel(y, x) reads column y of row x. For example, opaque pixels only in columns 2 to 4 of
     * row 3 give a 3 by 1 crop at (2, 3).
     */
    public Bitmap cropToContent(Bitmap bitmap) {
        int firstX = bitmap.getWidth();
        int firstY = bitmap.getHeight();
        int lastX = -1;
        int lastY = -1;
        for (int x = 0; x < bitmap.getHeight(); x++) {
            for (int y = 0; y < bitmap.getWidth(); y++) {
                // Bits 24 to 31 of an ARGB pixel hold its alpha.
                if (((bitmap.getPixel(y, x) >> 24) & 255) > 0) {
                    if (y < firstX) {
                        firstX = y;
                    }
                    if (y > lastX) {
                        lastX = y;
                    }
                    if (x < firstY) {
                        firstY = x;
                    }
                    if (x > lastY) {
                        lastY = x;
                    }
                }
            }
        }
        // The bounds start inverted (first = size, last = -1), so they stay inverted only if no
        // pixel matched.
        if (lastX < firstX || lastY < firstY) {
            return null;
        }
        return Bitmap.createBitmap(bitmap, firstX, firstY, (lastX - firstX) + 1, (lastY - firstY) + 1);
    }

    /**
     * Draws the view's background and then the view itself into a new ARGB_8888 bitmap of its
     * current size. The view must already be laid out, because a width or height of 0 makes
     * createBitmap throw.
     */
    public static Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null) {
            bgDrawable.draw(canvas);
        } else {
            canvas.drawColor(Color.TRANSPARENT);
        }
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Keeps no more than one sticker in edit mode: the previous one is cleared before the new one
     * is marked.
     */
    public final void selectOverlay(StickerView sticker) {
        if (this.activeOverlay != null) {
            this.activeOverlay.setInEdit(false);
        }
        this.activeOverlay = sticker;
        this.activeOverlay.setInEdit(true);
    }

    /**
     * Starts over: clears the frame list, stops and rewinds playback, clears Glide caches and
     * temporary files, and copies the music again.
     */
    public void resetProject() {
        MyApplication.needRestart = false;
        MyApplication.videoImages.clear();
        this.handler.removeCallbacks(this.playbackTicker);
        this.playbackTicker.resetPlayback();
        Glide.get(this).clearMemory();
        // Glide requires clearDiskCache to run off the main thread.
        new Thread() {
            @Override
            public void run() {
                Glide.get(PreviewActivity.this).clearDiskCache();
            }
        }.start();
        AppStorage.deleteTempFiles();
        this.requestManager = Glide.with(this);
        this.playControls.setVisibility(View.VISIBLE);
        copyMusicAsset();
    }

    /**
     * One playback step, called by each tick and by user seeks; synchronized, so those calls run
     * one at a time. At the end of the range it rewinds and pauses. Otherwise it shows the file at
     * the current step, but only while the seek progress is below the number of files ready, and
     * advances one step.
     */
    public final synchronized void advancePlayback() {
        try {
            if (this.playbackPosition >= this.timelineSeekBar.getMax()) {
                this.playbackPosition = 0;
                this.playbackTicker.resetPlayback();
            } else {
                // The first step after 0 hides the play overlay and starts the music, so music
                // follows visible playback.
                if (this.playbackPosition > 0 && this.playControls.getVisibility() == View.VISIBLE) {
                    this.playControls.setVisibility(View.GONE);
                    if (!(this.musicPlayer == null || this.musicPlayer.isPlaying())) {
                        this.musicPlayer.start();
                    }
                }
                // The secondary progress marks how many frames exist so far; ProgressBar clamps it
                // to the seek range.
                this.timelineSeekBar.setSecondaryProgress(MyApplication.videoImages.size());
                // Progress at or past the ready count means the next frame is not ready; the step
                // is skipped and the position stays put.
                if (this.timelineSeekBar.getProgress() < this.timelineSeekBar.getSecondaryProgress()) {
                    // Progress is at least 0 and below the list size here, so the size is at least
                    // 1 and the modulo cannot divide by zero.
                    this.playbackPosition %= MyApplication.videoImages.size();
                    System.out.println("IMAGES->" + MyApplication.videoImages.get(this.playbackPosition));
                    // The time-based signature and no disk cache make Glide read the file again
                    // instead of reusing a cached image for the same path.
                    this.requestManager.asBitmap().load(MyApplication.videoImages.get(this.playbackPosition)).apply(new RequestOptions().signature(new MediaStoreSignature("image/*", System.currentTimeMillis(), 0)).diskCacheStrategy(DiskCacheStrategy.NONE)).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            showBitmap(resource, transition);
                        }

                        public void showBitmap(Bitmap resource, Transition<? super Bitmap> transition) {
                            PreviewActivity.this.previewImage.setImageBitmap(resource);
                        }
                    });
                    int position = ++this.playbackPosition;
                    if (!this.userSeeking) {
                        // The seek bar is left alone while the user drags it, so it does not jump
                        // under their finger.
                        this.timelineSeekBar.setProgress(position);
                    }
                    // Elapsed seconds = step / 30 * secondsPerImage, truncated; step 45 at 2.0 s
                    // gives 3, shown as "00:03".
                    int elapsed = (int) (((float) this.playbackPosition) / 30.0f * this.secondsPerImage);
                    this.currentTimeText.setText(String.format("%02d:%02d", new Object[]{Integer.valueOf(elapsed / 60), Integer.valueOf(elapsed % 60)}));
                    int duration = (int) (((float) (this.imageItems.size() - 1)) * this.secondsPerImage);
                    this.totalTimeText.setText(String.format("%02d:%02d", new Object[]{Integer.valueOf(duration / 60), Integer.valueOf(duration % 60)}));
                }
            }
        } catch (Exception e) {
            // On any failure, the step is dropped and a new Glide RequestManager replaces the old
            // one.
            this.requestManager = Glide.with(this);
        }
    }

    public int getSlideCount() {
        return this.app.getSlideCount();
    }

    /**
     * Returns true, and sets needRestart, when the selection now has fewer images than the
     * snapshot or any shared index has a different path. For example, [a, b] against [a, b, c]
     * gives false, while [a, b] against [b, a] gives true. It never sets needRestart back to
     * false.
     */
    public final boolean hasSelectionChanged() {
        if (this.initialImages.size() > this.app.getSelectedImages().size()) {
            MyApplication.needRestart = true;
            Log.e("isNeedRestart", "isNeedRestart size");
            return true;
        }
        for (int i = 0; i < this.initialImages.size(); i++) {
            if (!((ImageItem) this.initialImages.get(i)).imagePath.equals(((ImageItem) this.app.getSelectedImages().get(i)).imagePath)) {
                MyApplication.needRestart = true;
                return true;
            }
        }
        return false;
    }

    /**
     * Stops ticking and saves the overlay layer as a PNG in AppStorage.frameFile, scaled to the
     * video size. It then starts VideoProAsync and shows an interstitial, and opens
     * ProgressActivity once the ad closes.
     */
    public final void startExport() {
        this.handler.removeCallbacks(this.playbackTicker);
        // Clearing edit mode first keeps the sticker's edit state out of the captured image.
        if (this.activeOverlay != null) {
            this.activeOverlay.setInEdit(false);
            try {
                if (this.textOverlays.size() > 0) {
                    this.app.setFrame(1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            Bitmap bitmap = BitmapScaler.scale(captureView(this.overlayLayer), MyApplication.videoWidth, MyApplication.videoHeight);
            OutputStream fileOutStream = new FileOutputStream(AppStorage.frameFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutStream);
            fileOutStream.flush();
            fileOutStream.close();
            // The bitmap is recycled once written, since nothing else here uses it.
            bitmap.recycle();
            System.gc();
        } catch (Exception e) {
        }
        startService(new Intent(this, VideoProAsync.class));
        // Moving on to ProgressActivity waits for the listener's onAdClosed.
        AdHelper.getInstance().showInterstitial(this, new AdHelper.AdShowListener() {
            @Override
            public void onAdClosed() {
                Intent intent = new Intent(PreviewActivity.this.app, ProgressActivity.class);
                // NEW_TASK, needed because the intent is built on the application context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PreviewActivity.this.startActivity(intent);
                PreviewActivity.this.finish();
            }
        });
        this.musicPicked = false;
    }

    public final void openMusicEditor() {
        // Request 103 is acted on only when it returns RESULT_OK.
        startActivityForResult(new Intent(this, MusicEditActivity.class), 103);
    }

    /**
     * Abandons the project: clears the frames, marks a restart, cancels notification 1001 and
     * closes the screen.
     */
    public final void discardAndExit() {
        MyApplication.videoImages.clear();
        MyApplication.needRestart = true;
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(1001);
        finish();
        this.musicPicked = false;
    }

    public final void pauseMusic() {
        if (this.musicPlayer != null && this.musicPlayer.isPlaying()) {
            this.musicPlayer.pause();
        }
    }

    /**
     * Starts the music only once the play overlay is hidden, which advancePlayback does after the
     * first step, and only if it is not already playing.
     */
    public final void resumeMusic() {
        if (this.playControls.getVisibility() != View.VISIBLE && this.musicPlayer != null && !this.musicPlayer.isPlaying()) {
            this.musicPlayer.start();
        }
    }

    /**
     * Builds a new looping player for the app's current track, releasing the one before. A
     * selected music name takes priority as the title.
     */
    public final void prepareMusic() {
        MusicTrack musicTrack = this.app.getMusicData();
        if (TextUtils.isEmpty(AdHelper.selectedMusicName)) {
            this.titleText.setText(musicTrack != null ? musicTrack.getTitle() : null);
        } else {
            this.titleText.setText(AdHelper.selectedMusicName);
        }
        if (musicTrack != null) {
            if (this.musicPlayer != null) {
                // The previous player is released, so only one player holds audio resources.
                this.musicPlayer.release();
            }
            this.musicPlayer = MediaPlayer.create(this, Uri.parse(musicTrack.path));
            // A track that can't be opened gives no player, and the slideshow plays silently.
            if (this.musicPlayer == null) {
                return;
            }
            this.musicPlayer.setLooping(true);
            try {
                // Errors from prepare() are printed and the player is kept.
                this.musicPlayer.prepare();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Moves the music to match the current step; the track loops, so the offset wraps at its
     * length.
     */
    public final void seekMusicToPosition() {
        if (this.musicPlayer != null) {
            try {
                float secondsProgress = ((float) this.playbackPosition) / 30.0f;
                // Offset in ms = step / 30 * secondsPerImage * 1000, modulo the duration; step 90
                // at 2.0 s gives 6000, which a 4000 ms track wraps to 2000.
                int audioPosition = ((int) ((secondsProgress * this.secondsPerImage) * 1000.0f)) % this.musicPlayer.getDuration();
                this.musicPlayer.seekTo(audioPosition);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Draws a view into the shared static bitmap. A view never measured is first measured at
     * WRAP_CONTENT and laid out at the origin.
     */
    public static Bitmap renderViewToBitmap(View view) {
        if (view.getMeasuredHeight() <= 0) {
            view.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            measureBitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            measureCanvas = new Canvas(measureBitmap);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        } else {
            measureBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            measureCanvas = new Canvas(measureBitmap);
            view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        }
        view.draw(measureCanvas);
        return measureBitmap;
    }

    /**
     * Builds and shows a full-screen dialog for writing text. It has an input, a font grid, a
     * color grid, keyboard, font and color toggles, an alignment cycle and an add button.
     * previewText is a TextView built in code that receives the same typeface, color and gravity
     * changes as the input.
     */
    public void showTextDialog() {
        final TextView previewText;
        this.textDialog = new android.app.Dialog(this);
        // It must be requested before setContentView.
        this.textDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.textDialog.setContentView(LayoutIds.dialogAddText);
        this.textDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The keyboard opens as the dialog appears.
        this.inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        previewText = new TextView(this);
        this.textInput = (EditText) this.textDialog.findViewById(ViewIds.textInput);
        this.textInput.requestFocus();
        this.fontPanel = (LinearLayout) this.textDialog.findViewById(ViewIds.fontPanel);
        this.fontPanel.setVisibility(View.GONE);
        this.fontGrid = (GridView) this.textDialog.findViewById(ViewIds.fontGrid);
        // Each tap below loads the typeface from assets again and applies it to both text views;
        // currentTypeface keeps it for TextConfirmListener.
        this.fontGrid.setAdapter(new FontAdapter(this, this.fontFiles));
        this.fontGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                PreviewActivity.this.currentTypeface = Typeface.createFromAsset(PreviewActivity.this.getAssets(), PreviewActivity.this.fontFiles[position]);
                PreviewActivity.this.textInput.setTypeface(PreviewActivity.this.currentTypeface);
                previewText.setTypeface(PreviewActivity.this.currentTypeface);
            }
        });
        this.colorPanel = (LinearLayout) this.textDialog.findViewById(ViewIds.colorPanel);
        this.colorPanel.setVisibility(View.GONE);
        this.colorGrid = (GridView) this.textDialog.findViewById(ViewIds.colorGrid);
        // buildColorPalette returns a new list each call, and both the adapter and getView read
        // this one.
        final ArrayList colors = buildColorPalette();
        // The layout's root is a TextView, which the cast in getView depends on.
        this.colorGrid.setAdapter(new ArrayAdapter<Integer>(getApplicationContext(), android.R.layout.simple_list_item_1, colors) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView cell = (TextView) super.getView(position, convertView, parent);
                cell.setBackgroundColor(((Integer) colors.get(position)).intValue());
                // The text is cleared so that each cell shows only its background color.
                cell.setText("");
                // Forces each cell to a square of swatchSize pixels.
                cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
                AbsListView.LayoutParams params = (AbsListView.LayoutParams) cell.getLayoutParams();
                params.width = PreviewActivity.swatchSize;
                params.height = PreviewActivity.swatchSize;
                cell.setLayoutParams(params);
                cell.requestLayout();
                return cell;
            }
        });
        this.colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The value is stored in textColor, which TextConfirmListener applies to the
                // rendered text.
                PreviewActivity.this.textColor = ((Integer) adapterView.getItemAtPosition(position)).intValue();
                PreviewActivity.this.textInput.setTextColor(PreviewActivity.this.textColor);
                previewText.setTextColor(PreviewActivity.this.textColor);
            }
        });
        this.keyboardButton = (ImageView) this.textDialog.findViewById(ViewIds.keyboardButton);
        this.keyboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((InputMethodManager) PreviewActivity.this.getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(PreviewActivity.this.textInput, InputMethodManager.SHOW_FORCED);
                PreviewActivity.this.fontPanel.setVisibility(View.GONE);
                PreviewActivity.this.colorPanel.setVisibility(View.GONE);
            }
        });
        // Shows the font panel and hides the keyboard.
        this.fontButton = (ImageView) this.textDialog.findViewById(ViewIds.fontButton);
        this.fontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreviewActivity.this.fontPanel.setVisibility(View.VISIBLE);
                PreviewActivity.this.colorPanel.setVisibility(View.GONE);
                ((InputMethodManager) PreviewActivity.this.getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(PreviewActivity.this.textInput.getWindowToken(), 0);
            }
        });
        // Shows the color panel.
        this.colorButton = (ImageView) this.textDialog.findViewById(ViewIds.colorButton);
        this.colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((InputMethodManager) PreviewActivity.this.getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(PreviewActivity.this.textInput.getWindowToken(), 0);
                PreviewActivity.this.colorPanel.setVisibility(View.VISIBLE);
                PreviewActivity.this.fontPanel.setVisibility(View.GONE);
            }
        });
        // Cycles centre, right and left, applying the same gravity to the input and to
        // previewText.
        this.alignButton = (ImageView) this.textDialog.findViewById(ViewIds.alignButton);
        this.alignButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap moves to the next state in the cycle.
                if (PreviewActivity.this.textAlignState == 0) {
                    PreviewActivity.this.textAlignState = 1;
                    PreviewActivity.this.alignButton.setImageDrawable(PreviewActivity.this.getResources().getDrawable(DrawableIds.icAlignRight));
                    PreviewActivity.this.textInput.setGravity(Gravity.RIGHT);
                    previewText.setGravity(Gravity.RIGHT);
                } else if (PreviewActivity.this.textAlignState == 1) {
                    PreviewActivity.this.alignButton.setImageDrawable(PreviewActivity.this.getResources().getDrawable(DrawableIds.icAlignLeft));
                    PreviewActivity.this.textInput.setGravity(Gravity.LEFT);
                    previewText.setGravity(Gravity.LEFT);
                    PreviewActivity.this.textAlignState = 2;
                } else if (PreviewActivity.this.textAlignState == 2) {
                    PreviewActivity.this.textAlignState = 0;
                    PreviewActivity.this.alignButton.setImageDrawable(PreviewActivity.this.getResources().getDrawable(DrawableIds.icAlignCenter));
                    PreviewActivity.this.textInput.setGravity(Gravity.CENTER);
                    previewText.setGravity(Gravity.CENTER);
                }
            }
        });
        this.addTextButton = (ImageView) this.textDialog.findViewById(ViewIds.addTextButton);
        // The drawing cache is turned on so that TextConfirmListener can snapshot this view.
        final TextView inputView = (TextView) this.textDialog.findViewById(ViewIds.textPreview);
        inputView.setDrawingCacheEnabled(true);
        // TextInputListener only installs TextConfirmListener, so the text becomes an overlay on
        // the second tap of this button.
        this.addTextButton.setOnClickListener(new TextInputListener(this, inputView));
        this.textDialog.show();
        // Applied after show(), making the dialog window fill the screen.
        android.view.WindowManager.LayoutParams wmlp = new android.view.WindowManager.LayoutParams();
        Window window = this.textDialog.getWindow();
        wmlp.copyFrom(window.getAttributes());
        wmlp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wmlp);
    }

    /**
     * Always fully opaque (alpha 255).
     */
    public static int hsvToColor(float hue, float sat, float val) {
        return Color.HSVToColor(255, new float[]{hue, sat, val});
    }

    /**
     * Builds the text palette in order: 19 vivid hues (0 to 360 in steps of 20, both ends
     * included), 57 light tints at saturations 0.25, 0.5 and 0.75, 38 darker shades at values 0.5
     * and 0.75, and then greys from black upward. The greys come from a float loop adding 0.1, so
     * rounding decides the last step.
     */
    public static ArrayList buildColorPalette() {
        ArrayList colors = new ArrayList();
        for (int hue = 0; hue <= 360; hue += 20) {
            colors.add(Integer.valueOf(hsvToColor((float) hue, 1.0f, 1.0f)));
        }
        for (int hue = 0; hue <= 360; hue += 20) {
            colors.add(Integer.valueOf(hsvToColor((float) hue, 0.25f, 1.0f)));
            colors.add(Integer.valueOf(hsvToColor((float) hue, 0.5f, 1.0f)));
            colors.add(Integer.valueOf(hsvToColor((float) hue, 0.75f, 1.0f)));
        }
        for (int hue = 0; hue <= 360; hue += 20) {
            colors.add(Integer.valueOf(hsvToColor((float) hue, 1.0f, 0.5f)));
            colors.add(Integer.valueOf(hsvToColor((float) hue, 1.0f, 0.75f)));
        }
        for (float value = 0.0f; value <= 1.0f; value += 0.1f) {
            colors.add(Integer.valueOf(hsvToColor(0.0f, 0.0f, value)));
        }
        return colors;
    }

    /**
     * Fills the sticker list in a fixed order; it must run before loadProjectData hands this list
     * to the adapter.
     */
    public final void loadStickerIds() {
        this.stickerResIds.add(DrawableIds.sticker1);
        this.stickerResIds.add(DrawableIds.sticker2);
        this.stickerResIds.add(DrawableIds.sticker3);
        this.stickerResIds.add(DrawableIds.sticker4);
        this.stickerResIds.add(DrawableIds.sticker5);
        this.stickerResIds.add(DrawableIds.sticker6);
        this.stickerResIds.add(DrawableIds.sticker7);
        this.stickerResIds.add(DrawableIds.sticker8);
        this.stickerResIds.add(DrawableIds.sticker9);
        this.stickerResIds.add(DrawableIds.sticker10);
        this.stickerResIds.add(DrawableIds.sticker11);
        this.stickerResIds.add(DrawableIds.sticker12);
        this.stickerResIds.add(DrawableIds.sticker13);
        this.stickerResIds.add(DrawableIds.sticker14);
        this.stickerResIds.add(DrawableIds.sticker15);
        this.stickerResIds.add(DrawableIds.sticker16);
        this.stickerResIds.add(DrawableIds.sticker17);
        this.stickerResIds.add(DrawableIds.sticker18);
        this.stickerResIds.add(DrawableIds.sticker19);
        this.stickerResIds.add(DrawableIds.sticker20);
    }

    /**
     * -1 clears the effect icon; whatever value is given is also passed to app.setFrame.
     */
    public void setEffectIcon(int stickerRes) {
        this.selectedEffect = stickerRes;
        if (stickerRes == -1) {
            this.effectIcon.setImageDrawable(null);
        } else {
            this.effectIcon.setImageResource(stickerRes);
        }
        this.app.setFrame(stickerRes);
    }

    public void copyMusicAsset() {
        // Each call starts a separate task with its own progress dialog.
        new MusicCopyTask(this).execute(new Void[0]);
    }

    /**
     * Theme and thumbnail lists are single-row horizontal grids.
     */
    public final void setupRecyclers() {
        this.themeAdapter = new ThemeAdapter(this);
        // Each list gets its own manager, because a LayoutManager can be attached to only one
        // RecyclerView.
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 1, RecyclerView.HORIZONTAL, false);
        GridLayoutManager glm = new GridLayoutManager(this, 1, RecyclerView.HORIZONTAL, false);
        this.themeList.setLayoutManager(mLayoutManager);
        this.themeList.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        this.themeList.setAdapter(this.themeAdapter);
        this.thumbnailAdapter = new ImageThumbAdapter(this);
        this.effectList.setLayoutManager(glm);
        this.effectList.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        this.effectList.setAdapter(this.thumbnailAdapter);
    }

    /**
     * Request 104 (swap) is handled on any result, 105 (image picker) on RESULT_CANCELED; request
     * 103 (music) only on RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every return from another screen ends edit mode.
        this.app.isEditing = false;
        if (resultCode == RESULT_CANCELED || requestCode == 104) {
            if (requestCode == 104) {
                // A changed selection stops frame creation, rewinds, and after 1000 ms starts it
                // again with a cleared frame list and no frame limit.
                if (hasSelectionChanged()) {
                    stopService(new Intent(getApplicationContext(), ImageCreatorService.class));
                    this.playbackTicker.resetPlayback();
                    this.timelineSeekBar.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MyApplication.needRestart = false;
                            MyApplication.videoImages.clear();
                            MyApplication.frameLimit = Integer.MAX_VALUE;
                            Intent intent = new Intent(PreviewActivity.this.getApplicationContext(), ImageCreatorService.class);
                            intent.putExtra("selected_theme", PreviewActivity.this.app.getSelectedTheme(PreviewActivity.this.getApplicationContext()));
                            PreviewActivity.this.startService(intent);
                        }
                    }, 1000);
                    int duration = (int) (((float) (this.imageItems.size() - 1)) * this.secondsPerImage);
                    this.imageItems = this.app.getSelectedImages();
                    this.timelineSeekBar.setMax((this.app.getSelectedImages().size() - 1) * 30);
                    this.totalTimeText.setText(String.format("%02d:%02d", new Object[]{Integer.valueOf(duration / 60), Integer.valueOf(duration % 60)}));
                } else {
                    // With an unchanged selection, frames are rebuilt only if creation had
                    // finished, and playback then moves back to the start.
                    if (ImageCreatorService.isImageComplete) {
                        MyApplication.needRestart = false;
                        MyApplication.videoImages.clear();
                        MyApplication.frameLimit = Integer.MAX_VALUE;
                        Intent mIntent = new Intent(getApplicationContext(), ImageCreatorService.class);
                        mIntent.putExtra("selected_theme", this.app.getSelectedTheme(getApplicationContext()));
                        startService(mIntent);
                        this.playbackPosition = 0;
                        this.timelineSeekBar.setProgress(0);
                    }
                    int duration = (int) (((float) (this.imageItems.size() - 1)) * this.secondsPerImage);
                    this.imageItems = this.app.getSelectedImages();
                    this.timelineSeekBar.setMax((this.app.getSelectedImages().size() - 1) * 30);
                    this.totalTimeText.setText(String.format("%02d:%02d", new Object[]{Integer.valueOf(duration / 60), Integer.valueOf(duration % 60)}));
                }
            } else if (requestCode == 105) {
                this.playbackTicker.resetPlayback();
                // Restarts frame creation if it had finished or its service is not paused.
                if (ImageCreatorService.isImageComplete || !MyApplication.isServiceRunning(this.app, ImageCreatorService.class)) {
                    MyApplication.needRestart = false;
                    MyApplication.videoImages.clear();
                    MyApplication.frameLimit = Integer.MAX_VALUE;
                    Intent mIntent = new Intent(getApplicationContext(), ImageCreatorService.class);
                    mIntent.putExtra("selected_theme", this.app.getSelectedTheme(getApplicationContext()));
                    startService(mIntent);
                }
                this.playbackPosition = 0;
                this.timelineSeekBar.setProgress(0);
                // The seek range and total time are rebuilt from the new selection.
                this.imageItems = this.app.getSelectedImages();
                int duration = (int) (((float) (this.imageItems.size() - 1)) * this.secondsPerImage);
                this.timelineSeekBar.setMax((this.app.getSelectedImages().size() - 1) * 30);
                this.totalTimeText.setText(String.format("%02d:%02d", new Object[]{Integer.valueOf(duration / 60), Integer.valueOf(duration % 60)}));
                return;
            }
            return;
        } else if (resultCode == RESULT_OK && requestCode == 103) {
            // A new track is taken: rewind, flag the change, and set musicPicked so a later
            // MusicCopyTask does not replace it; prepareMusic loads whatever track the app now
            // holds.
            this.playbackTicker.resetPlayback();
            MyApplication.musicChanged = true;
            this.playbackPosition = 0;
            this.musicPicked = true;
            prepareMusic();
            return;
        } else {
            return;
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press only brings back a hidden bottom panel; the next one leaves the
        // screen.
        if (this.bottomPanel.getVisibility() != View.VISIBLE) {
            this.bottomPanel.setVisibility(View.VISIBLE);
            this.app.isEditing = false;
        } else {
            this.pendingAction = android.R.id.home;
            // Without a loaded interstitial, it exits at once.
            if (this.interstitialAd == null || !this.interstitialAd.isAdLoaded()) {
                discardAndExit();
            } else {
                this.interstitialAd.show();
            }
        }
    }

    /**
     * Every branch except the text button first takes the active sticker out of edit mode, so its
     * edit state is cleared before the action.
     */
    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == ViewIds.overlayTouchArea) {
            if (this.activeOverlay != null) {
                this.activeOverlay.setInEdit(false);
            }
        } else if (vId == ViewIds.playPauseArea) {
            if (this.activeOverlay != null) {
                this.activeOverlay.setInEdit(false);
            }
            if (this.playbackTicker.isPaused()) {
                this.playbackTicker.resumePlayback();
            } else {
                this.playbackTicker.pausePlayback();
            }
        } else if (vId == ViewIds.editImagesButton) {
            if (this.activeOverlay != null) {
                this.activeOverlay.setInEdit(false);
            }
            // Opens image selection with the current images saved in initialImages; its result
            // returns as request 105.
            this.playControls.setVisibility(View.GONE);
            MyApplication.needRestart = true;
            this.app.isEditing = true;
            this.initialImages.clear();
            this.initialImages.addAll(this.imageItems);
            Intent i = new Intent(this, ImageSelectionActivity.class);
            // The result comes back as request 105.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("extra_from_preview", true);
            startActivityForResult(i, 105);
        } else if (vId == ViewIds.themeButton) {
            if (this.activeOverlay != null) {
                this.activeOverlay.setInEdit(false);
            }
            // Tabs: if this button's flag is true, only its panel is shown, its flag is cleared
            // and the other flags are set. Otherwise every panel is hidden, its flag is set and
            // the other flags are cleared.
            if (this.themeTabVisible) {
                this.tabBar.setVisibility(View.VISIBLE);
                this.effectList.setVisibility(View.GONE);
                this.themeList.setVisibility(View.VISIBLE);
                this.stickerList.setVisibility(View.GONE);
                this.extrasPanel.setVisibility(View.GONE);
                this.themeTabVisible = false;
                this.effectTabVisible = true;
                this.stickerTabVisible = true;
                this.speedTabVisible = true;
                return;
            }
            this.tabBar.setVisibility(View.VISIBLE);
            this.effectList.setVisibility(View.GONE);
            this.themeList.setVisibility(View.GONE);
            this.stickerList.setVisibility(View.GONE);
            this.extrasPanel.setVisibility(View.GONE);
            this.themeTabVisible = true;
            this.effectTabVisible = false;
            this.stickerTabVisible = false;
            this.speedTabVisible = false;
        } else if (vId == ViewIds.swapButton) {
            if (this.activeOverlay != null) {
                this.activeOverlay.setInEdit(false);
            }
            // Pauses playback and opens reordering; the result returns as request 104 and is
            // checked with hasSelectionChanged.
            this.playControls.setVisibility(View.GONE);
            this.app.isEditing = true;
            this.playbackTicker.pausePlayback();
            startActivityForResult(new Intent(this, SwapActivity.class).putExtra("extra_from_preview", true), 104);
        } else if (vId == ViewIds.musicButton) {
            if (this.activeOverlay != null) {
                this.activeOverlay.setInEdit(false);
            }
            this.playControls.setVisibility(View.GONE);
            this.lastActionId = ViewIds.musicButton;
            this.pendingAction = ViewIds.musicButton;
            // An interstitial is shown if one is loaded. Otherwise pendingAction, which was just
            // set to musicButton, opens the music editor directly.
            if (this.interstitialAd != null && this.interstitialAd.isAdLoaded()) {
                this.interstitialAd.show();
            } else if (this.pendingAction == ViewIds.exportButton) {
                startExport();
            } else if (this.pendingAction == ViewIds.musicButton) {
                openMusicEditor();
            }
        } else if (vId == ViewIds.durationButton) {
            if (this.activeOverlay != null) {
                this.activeOverlay.setInEdit(false);
            }
            // Same show and hide toggle as the theme button, for the duration panel (extrasPanel).
            if (this.speedTabVisible) {
                this.tabBar.setVisibility(View.VISIBLE);
                this.effectList.setVisibility(View.GONE);
                this.themeList.setVisibility(View.GONE);
                this.stickerList.setVisibility(View.GONE);
                this.extrasPanel.setVisibility(View.VISIBLE);
                this.themeTabVisible = true;
                this.effectTabVisible = true;
                this.stickerTabVisible = true;
                this.speedTabVisible = false;
                return;
            }
            this.tabBar.setVisibility(View.VISIBLE);
            this.effectList.setVisibility(View.GONE);
            this.themeList.setVisibility(View.GONE);
            this.stickerList.setVisibility(View.GONE);
            this.extrasPanel.setVisibility(View.GONE);
            this.themeTabVisible = false;
            this.effectTabVisible = false;
            this.stickerTabVisible = false;
            this.speedTabVisible = true;
        } else if (vId == ViewIds.effectButton) {
            if (this.activeOverlay != null) {
                this.activeOverlay.setInEdit(false);
            }
            // Same toggle, for the effect list.
            if (this.effectTabVisible) {
                this.tabBar.setVisibility(View.VISIBLE);
                this.effectList.setVisibility(View.VISIBLE);
                this.themeList.setVisibility(View.GONE);
                this.stickerList.setVisibility(View.GONE);
                this.extrasPanel.setVisibility(View.GONE);
                this.effectTabVisible = false;
                this.themeTabVisible = true;
                this.stickerTabVisible = true;
                this.speedTabVisible = true;
                return;
            }
            this.tabBar.setVisibility(View.VISIBLE);
            this.effectList.setVisibility(View.GONE);
            this.themeList.setVisibility(View.GONE);
            this.stickerList.setVisibility(View.GONE);
            this.extrasPanel.setVisibility(View.GONE);
            this.effectTabVisible = true;
            this.themeTabVisible = false;
            this.stickerTabVisible = false;
            this.speedTabVisible = false;
        } else if (vId == ViewIds.stickerButton) {
            if (this.activeOverlay != null) {
                this.activeOverlay.setInEdit(false);
            }
            // Same toggle, for the sticker list; showing it leaves speedTabVisible unchanged.
            if (this.stickerTabVisible) {
                this.tabBar.setVisibility(View.VISIBLE);
                this.effectList.setVisibility(View.GONE);
                this.themeList.setVisibility(View.GONE);
                this.stickerList.setVisibility(View.VISIBLE);
                this.extrasPanel.setVisibility(View.GONE);
                this.themeTabVisible = true;
                this.effectTabVisible = true;
                this.stickerTabVisible = false;
                return;
            }
            this.tabBar.setVisibility(View.VISIBLE);
            this.effectList.setVisibility(View.GONE);
            this.themeList.setVisibility(View.GONE);
            this.stickerList.setVisibility(View.GONE);
            this.extrasPanel.setVisibility(View.GONE);
            this.themeTabVisible = false;
            this.effectTabVisible = false;
            this.stickerTabVisible = true;
            this.speedTabVisible = false;
        } else if (vId == ViewIds.textButton) {
            showTextDialog();
        }
    }

    /**
     * Frame creation starts first so it runs while the screen builds. Then the order is: sticker
     * ids, views, project data (which uses both), listeners.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.app = MyApplication.getInstance();
        // Old frames are cleared before the service starts, so playback does not show frames from
        // an earlier project.
        MyApplication.videoImages.clear();
        MyApplication.needRestart = false;
        Intent intent = new Intent(getApplicationContext(), ImageCreatorService.class);
        intent.putExtra("selected_theme", this.app.getSelectedTheme(getApplicationContext()));
        startService(intent);
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityPreview);
        this.musicPicked = false;
        this.textOverlays = new ArrayList();
        this.bannerAd = AdHelper.loadBanner(this, findViewById(ViewIds.bannerContainer), findViewById(ViewIds.bannerPlaceholder), (LinearLayout) findViewById(ViewIds.bannerLayout));
        loadStickerIds();
        findViews();
        loadProjectData();
        bindClickListeners();
        this.titleText.setText(new MusicTrack().path);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuIds.menuPreview, menu);
        // Drops the hidden item after inflating, so it never appears in the menu.
        menu.removeItem(ViewIds.hiddenMenuItem);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.bannerAd != null) {
            this.bannerAd.destroy();
        }
        // Frees the music player when the screen is destroyed.
        if (this.musicPlayer != null) {
            this.musicPlayer.release();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action bar up button.
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == ViewIds.exportButton) {
            this.lastActionId = ViewIds.exportButton;
            startExport();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // pausePlayback halts ticking and music while the screen is hidden.
        this.playbackTicker.pausePlayback();
        if (this.bannerAd != null) {
            this.bannerAd.pause();
        }
    }

    /**
     * Every progress change, including ones made by code, is copied into playbackPosition. While
     * the user drags, the progress is capped at the number of frames ready; for example, with 40
     * ready, a drag to 70 stays at 40. One step is then run to show that frame, and the music is
     * moved to match.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int position, boolean fromUser) {
        this.playbackPosition = position;
        if (this.userSeeking) {
            seekBar.setProgress(Math.min(position, seekBar.getSecondaryProgress()));
            advancePlayback();
            seekMusicToPosition();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.bannerAd != null) {
            this.bannerAd.resume();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        this.userSeeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        this.userSeeking = false;
    }
}
