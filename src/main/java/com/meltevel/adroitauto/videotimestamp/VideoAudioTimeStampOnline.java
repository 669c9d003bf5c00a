/*
 * Records one video with sound for a case into an app-private mp4, showing a running timer, a
 * progress bar and, for vehicle types 1, 2, 3 and 7, guidance images and voice cues that change at
 * fixed moments. onCreate reads the intent extras, picks the output file and publishes its path to
 * VideoActivityDir.video_path; onResume resumes the camera view only on the first resume after
 * onCreate and otherwise relaunches the screen with the same extras. A tap checks permissions and
 * either starts the muxer with a one-second tick or stops it. A second tap, back, or reaching
 * max_time all lead to printPaths, which stops recording and runs a short countdown before opening
 * CameraActivity or finishing with result 198. A non-null mMuxer marks a recording in progress,
 * and hour, minute and seconds hold its elapsed time, checked against min_time before a stop is
 * accepted.
 */
package com.meltevel.adroitauto.videotimestamp;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.directcaseflow.NewCaseStep3Activity;
import com.meltevel.adroitauto.camera2.CameraActivity;
import com.meltevel.adroitauto.camera2.video.VideoActivityDir;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.model.imagedata.Groups;
import com.meltevel.adroitauto.utils.BikeAnimation;
import com.meltevel.adroitauto.utils.Bt_Dialog;
import com.meltevel.adroitauto.utils.LocaleManager;
import com.meltevel.adroitauto.utils.LocationUpdates;
import com.meltevel.adroitauto.utils.MyAnimation;
import com.meltevel.adroitauto.utils.Utility;
import com.meltevel.adroitauto.videotimestamp.encoder.MediaAudioEncoder;
import com.meltevel.adroitauto.videotimestamp.encoder.MediaEncoder;
import com.meltevel.adroitauto.videotimestamp.encoder.MediaMuxerWrapper;
import com.meltevel.adroitauto.videotimestamp.encoder.MediaVideoEncoder;
import com.meltevel.adroitauto.videotimestamp.glutilsOld.CameraGLView;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.SettingsClient;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * State is kept in instance fields shared by the lifecycle callbacks, the click handlers and two
 * java.util.Timer tasks; each timer tick posts its work to a view, so the counters and views are
 * changed on the UI thread.
 */
public class VideoAudioTimeStampOnline extends Activity {
    /**
     * mp plays the current voice cue (chassis, exterior or interior) and is released and recreated
     * for each cue; mp1 holds an error sound that this class only stops and releases.
     */
    MediaPlayer mp, mp1;
    /**
     * Public and static, so the last recorded length in seconds outlives this activity instance;
     * printPaths sets it.
     */
    public static int min_sec;
    /**
     * max_time split into whole minutes and leftover seconds, for example 80 gives 1 and 20; the
     * tick stops the recording when minute and seconds reach these values.
     */
    int cal_min, cal_sec;
    private static final boolean DEBUG = true;
    private static final String TAG = "Recorder";

    private CameraGLView mCameraView;
    private ImageView captureButton;

    private TextView textview;
    private TextView tv_titile;
    private TextView tvRemaintime;
    /**
     * One field serves both the recording tick started in captureVideo and the countdown started
     * in printPaths; each start replaces the reference, and cancel is called through it.
     */
    Timer t;
    /**
     * Countdown start value for printPaths, reset to 5 there before each countdown.
     */
    int newseconds = 5;
    /**
     * Elapsed recording time, advanced by one second per tick with carries at 60; min_time checks
     * use hour * 3600 + minute * 60 + seconds.
     */
    int minute = 0, seconds = 0, hour = 0;
    String case_id = "";
    String rowid = "";
    String carType = "";
    String title = "";
    String mode = "";
    ImageView imageView, imageViewcar;
    ImageView button_splash;
    int totalseconds;
    /**
     * Public and static copy of the output file path; onCreate clears it and then sets it to the
     * new file's absolute path, and onSaveInstanceState stores it.
     */
    public static String video_path = "";
    /**
     * Both timer bodies do nothing while this is true; onResume sets it to false.
     */
    boolean pause = false;
    /**
     * Non-null only between a successful startRecording and stopRecording; captureVideo and
     * onBackPressed use it to tell a running recording from an idle one.
     */
    private MediaMuxerWrapper mMuxer;
    private LocationRequest mLocationRequest;
    LocationCallback callback;
    /**
     * Defaults in milliseconds; onCreate replaces both with integer resources taken as seconds and
     * multiplied by 1000.
     */
    private long UPDATE_INTERVAL = 5000;
    private long FASTEST_INTERVAL = 2000; // 2 secs
    ProgressBar progressBar;
    /**
     * min_time and max_time are in seconds; 0 for max_time means no limit was passed and onCreate
     * falls back to 80 seconds.
     */
    int min_time, max_time, end;
    String from = "";
    File outputFile;
    /**
     * printPaths dismisses this dialog if it is set and showing.
     */
    Dialog alert_dialog = null;
    /**
     * Holds "torch" or "off" after a toggle; onCreate resets it to the empty string, so the first
     * toggle turns the torch on.
     */
    public static String mCurrentFlash;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCurrentFlash = "";
        // The resource values count seconds; LocationRequest intervals are in milliseconds, so a
        // resource value of 5 becomes 5000.
        UPDATE_INTERVAL = getResources().getInteger(R.integer.updateinterval) * 1000;
        FASTEST_INTERVAL = getResources().getInteger(R.integer.fast_interval) * 1000;

        // A recreated instance deletes the file the previous instance may have left half-written.
        // Most restored values are read again from the intent below; from, and mode when the
        // intent carries none, keep the restored value.
        if (savedInstanceState != null) {
            from = savedInstanceState.getString("from", "");
            case_id = savedInstanceState.getString("case_id");
            rowid = savedInstanceState.getString("rowid");
            carType = savedInstanceState.getString("carType");
            title = savedInstanceState.getString("title");
            mode = savedInstanceState.getString("mode");
            video_path = savedInstanceState.getString("video_path");
            min_time = savedInstanceState.getInt("min_time");
            max_time = savedInstanceState.getInt("max_time");
            if (new File(video_path).exists()) {
                new File(video_path).delete();
            }
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        LocaleManager.setLocale(this);
        setContentView(R.layout.video_audio_act);

        // Cleared here and set again after getOutputMediaFile, so no path from an earlier instance
        // remains in the static field in between.
        video_path = "";
        mp = MediaPlayer.create(this, R.raw.v_start);
        progressBar = findViewById(R.id.progressbar);
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.txt_red), PorterDuff.Mode.MULTIPLY);

        case_id = getIntent().getStringExtra("case_id");
        rowid = getIntent().getStringExtra("rowid");
        carType = getIntent().getStringExtra("carType");
        title = getIntent().getStringExtra("title");
        // Normalised to the empty string so the many equalsIgnoreCase calls on carType work when
        // the extra is missing.
        if (carType == null)
            carType = "";
        if (getIntent().getExtras().containsKey("mode") && getIntent().getExtras().getString("mode") != null)
            mode = getIntent().getExtras().getString("mode");

        if (mode != null && !mode.equalsIgnoreCase("")) {
            // The tracking label uses rowid when case_id is empty, and a non-empty mode selects
            // the express label.
            Utility.eventTrack(this, "Android|Screen3|VideoCapture|Xpress", "Screen3|xpress|xpress case", "" + (case_id.equals("") ? rowid : case_id));
        } else {
            Utility.eventTrack(this, "Android|Screen3|VideoCapture|Normal", "Screen3|VideoCapture|normal case", "" + (case_id.equals("") ? rowid : case_id));
        }

        min_time = getIntent().getIntExtra("min_time", 0);
        max_time = getIntent().getIntExtra("max_time", 0);
        end = max_time - 15;


        mp1 = MediaPlayer.create(this, R.raw.v_error);
        imageView = (ImageView) findViewById(R.id.image);
        imageViewcar = (ImageView) findViewById(R.id.car);
        button_splash = (ImageView) findViewById(R.id.button_splash);
        imageView.setVisibility(View.GONE);
        captureButton = findViewById(R.id.toggleRecording_button);
        textview = (TextView) findViewById(R.id.tv_timer);
        tv_titile = (TextView) findViewById(R.id.tv_title);
        tvRemaintime = (TextView) findViewById(R.id.timeRemains);


        // No limit passed means a default of 80 seconds with no minimum; 80 also selects the
        // middle animation band in captureVideo.
        if (max_time == 0) {
            max_time = 80;
            min_time = 0;
        }
        // The bar counts seconds, matching the minute * 60 + seconds value the tick writes into
        // it.
        progressBar.setMax(max_time);
        // Worked example: max_time 150 gives cal_min 2 and cal_sec 30, so the tick stops at 2:30.
        cal_min = max_time / 60;
        cal_sec = max_time % 60;

        // getOutputMediaFile also deletes any existing file of the same name and the stored video
        // rows for this case, so each visit starts from an empty slot.
        outputFile = getOutputMediaFile();
        VideoActivityDir.video_path = video_path = outputFile.getAbsolutePath();


        TextView helpText = findViewById(R.id.helpHeader);
        helpText.setText(getString(R.string.recording_max_of) + " " + max_time + " " + getString(R.string.seconds));

        helpText = findViewById(R.id.helpText);
        // The middle segment is max_time minus the two 15-second segments, for example 80 gives 50
        // seconds of exterior.
        helpText.setText(getString(R.string.follow_mention_seq) +
                ".\n \n" + getString(R.string.first_15_secs) +
                "\n" + getString(R.string.next) + " " + (max_time - 30) + " " + getString(R.string.vehicle_exterior) + ",\n" + getString(R.string.last_15_secs));
        tv_titile.setText(getString(R.string.chasis_number));
        imageViewcar.setVisibility(View.GONE);
        // Marker read by onResume: a resume that finds it is the first one after this onCreate,
        // while any later resume relaunches the screen.
        getIntent().setAction("Already created");

        // Debounced, so taps within 800 ms of the previous tap do not flip the torch twice.
        button_splash.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                toggleFlashMode(button_splash);
            }
        });

        mCameraView = findViewById(R.id.cameraPreview_surfaceView);
        // Requested video size in pixels; startRecording reads the size back from the view when
        // creating the video encoder.
        mCameraView.setVideoSize(1280, 720);
    }

    @Override
    protected void onResume() {
        LocaleManager.setLocale(this);
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
        super.onResume();
        // Recording is stopped in onPause, so a file found here is from an interrupted recording
        // and is discarded before the camera resumes.
        if (outputFile.exists()) {
            outputFile.delete();
        }
        // The && chain stops at the first missing permission, so each resume asks for at most one
        // of camera, audio and location, in that order.
        checkPermission();
        String action = getIntent().getAction();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            startLocationUpdates();
        }

        // The first resume after onCreate consumes the marker and resumes the camera view. Any
        // other resume, for example after returning from the background, starts a fresh copy with
        // the same extras and finishes this one, so recording always begins from zero in a new
        // instance.
        if (action != null && action.equals("Already created")) {
            getIntent().setAction(null);
            mCameraView.onResume();
        } else {
            Intent intent = new Intent(this, VideoAudioTimeStampOnline.class);
            intent.putExtra("title", title);
            intent.putExtra("carType", carType);
            intent.putExtra("min_time", min_time);
            intent.putExtra("max_time", max_time);
            intent.putExtra("case_id", case_id);
            intent.putExtra("rowid", "" + rowid);
            intent.putExtra("mode", mode);
            startActivity(intent);
            finish();
        }
        // Cleared on every resume so the tick and countdown bodies run.
        pause = false;

    }

    @Override
    protected void onPause() {
        // Stops any playing cue, ends the recording, pauses the camera view and removes the
        // location callback registered by startLocationUpdates.
        if (mp != null && mp.isPlaying()) {
            mp.stop();
        }
        if (mp1 != null && mp1.isPlaying()) {
            mp1.stop();
        }
        stopRecording();
        mCameraView.onPause();
        if (callback != null) {
            LocationServices.getFusedLocationProviderClient(this).removeLocationUpdates(callback);
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // failed to record properly then delete the partial video
        if (outputFile.exists()) {
            // A file shorter than min_time is removed when the screen
            // stops. The timer is cancelled only when a file exists.
            if (hour * 3600 + minute * 60 + seconds < min_time) {
                // if recording not properly done
                outputFile.delete();
            }
            if (t != null) {
                t.cancel();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Same minimum-length rule as onStop: a file shorter than min_time seconds is removed;
        // with min_time 0 no file is removed here.
        if (outputFile.exists() && hour * 3600 + minute * 60 + seconds < min_time) {
            // if recording not properly done
            outputFile.delete();
        }
        // Players are released and cleared here; in this class the only other releases happen when
        // captureVideo or the tick replaces a cue player.
        if (mp != null) {
            mp.release();
            mp = null;
        }
        if (mp1 != null) {
            mp1.release();
            mp1 = null;
        }
    }

    /**
     * Builds filesDir/onlineflow/folder_<rowid>/<title>.mp4, or the same under filesDir/BGV for
     * users flagged by Pref.isBGVVuser, creating the folder when missing. String concatenation
     * turns a null rowid or title into the text null in the path.
     */
    public File getOutputMediaFile() {
        File mediaStorageDir;
        if (Pref.getIn().isBGVVuser())
            mediaStorageDir =
                    new File(getApplicationContext().getFilesDir() + "/BGV/onlineflow/folder_" + rowid);
        else
            mediaStorageDir =
                    new File(getApplicationContext().getFilesDir() + "/onlineflow/folder_" + rowid);
        if (!mediaStorageDir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            mediaStorageDir.mkdirs();
        }
        File mediaFile = new File(mediaStorageDir, title + ".mp4");
        // An existing file for the same title is removed so the new recording never appends to or
        // mixes with it.
        if (mediaFile.exists()) {
            //noinspection ResultOfMethodCallIgnored
            mediaFile.delete();
        }
        // Removes the stored video entries for this case_id and rowid from the local database; any
        // exception is printed and the file is still returned.
        try {
            LocalDB.getInstance(this).getDb().meltevelDao().deleteCaseImages(case_id, rowid, "video");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mediaFile;
    }

    /**
     * Tap handler for the record button. Each check method requests its permission when it is
     * missing, so a refusal here shows a toast and also opens the system prompt; only with camera,
     * audio and location all granted does captureVideo run.
     */
    public void clickToggleRecording(@SuppressWarnings("unused") final View view) {
        boolean permission = false;
        if (checkPermissionCamera()) {
            if (checkPermissionAudio()) {
                if (checkPermissionLocation()) {
                    permission = true;
                } else {
                    Toast.makeText(this, getString(R.string.need_location_permission), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, getString(R.string.need_audio_permission), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.need_camera_permission), Toast.LENGTH_SHORT).show();
        }
        if (permission) {
            captureVideo();
        }
    }

    /**
     * Toggles recording. With a muxer running it tries to stop, refusing while the elapsed time is
     * below min_time; otherwise it plays the chassis cue, shows the first guidance image, starts
     * the muxer and schedules the one-second tick that drives the timer text, the progress bar,
     * the cue changes and the automatic stop.
     */
    public void captureVideo() {
        ((LinearLayout) findViewById(R.id.layInfo)).setVisibility(View.GONE);
        // A running muxer means this tap is a stop request.
        if (mMuxer != null) {
            // Stop event
            if (mode != null && !mode.equalsIgnoreCase("")) {
                Utility.eventTrack(this, "Android|Screen3|VideoCapture|Xpress", "Screen3|VideoCapture|xpress|Stop Button Click", "" + (case_id.equals("") ? rowid : case_id));
            } else {
                Utility.eventTrack(this, "Android|Screen3|VideoCapture", "Screen3|VideoCapture|Stop Button Click", "" + (case_id.equals("") ? rowid : case_id));
            }

            // No minimum length is enforced when min_time or max_time is 0 or the range is
            // inverted. Otherwise the whole elapsed time is compared. With
            // min_time 20, stopping at 0:15 is refused, while stopping at 1:05 is allowed.
            if (min_time == 0 || max_time == 0 || min_time >= max_time) {
                Recording();
            } else if (hour * 3600 + minute * 60 + seconds < min_time) {
                Toast.makeText(getApplicationContext(), getString(R.string.video_should_be) + " " + min_time + " " + getString(R.string.seconds), Toast.LENGTH_LONG).show();
            } else {
                Recording();
            }
        } else {
            if (mode != null && !mode.equalsIgnoreCase("")) {
                Utility.eventTrack(this, "Android|Screen3|VideoCapture|Xpress", "Screen3|VideoCapture|xpress|Start Button Click", "" + (case_id.equals("") ? rowid : case_id));
            } else {
                Utility.eventTrack(this, "Android|Screen3|VideoCapture|Normal", "Screen3|VideoCapture|Start Button Click", "" + (case_id.equals("") ? rowid : case_id));
            }

            // An empty carType plays no voice cues. The chassis cue starts as soon as its
            // player is created.
            if (!carType.equalsIgnoreCase("")) {
                // The previous cue player is released first so only one player exists at a time.
                if (mp != null) {
                    mp.release();
                }
                mp = MediaPlayer.create(this, R.raw.v_chassis);
                // MediaPlayer.create returns an already prepared player or null, so calling the
                // listener by hand starts playback at once; a null player is skipped.
                if (MListener != null && mp != null) {
                    MListener.onPrepared(mp);
                }
            }
            ((RelativeLayout) findViewById(R.id.layProgress)).setVisibility(View.VISIBLE);
            imageViewcar.setVisibility(View.VISIBLE);
            // carType codes 1, 2, 3 and 7 pick the chassis image; any other value hides the image.
            if (carType.equalsIgnoreCase("1")) {
                imageViewcar.setImageResource(R.mipmap.bonnet_open_grey);
            } else if (carType.equalsIgnoreCase("2")) {
                imageViewcar.setImageResource(R.mipmap.auto_chasis);
            } else if (carType.equalsIgnoreCase("3")) {
                imageViewcar.setImageResource(R.mipmap.bike_chassis);
            } else if (carType.equalsIgnoreCase("7")) {
                imageViewcar.setImageResource(R.mipmap.chassis_icon);
            } else {
                imageViewcar.setVisibility(View.GONE);
            }

            if (mMuxer != null) {
                if (min_time == 0 || max_time == 0 || min_time >= max_time) {
                    Recording();
                } else if (hour * 3600 + minute * 60 + seconds < min_time) {
                    // recording is shorter than the minimum length
                    Toast.makeText(getApplicationContext(), getString(R.string.video_should_be) + " " + min_time + " " + getString(R.string.seconds), Toast.LENGTH_LONG).show();
                } else {
                    Recording();
                }
            } else {
                ((LinearLayout) findViewById(R.id.layInfo)).setVisibility(View.GONE);
                ((RelativeLayout) findViewById(R.id.layProgress)).setVisibility(View.VISIBLE);
                imageViewcar.setVisibility(View.VISIBLE);
                // startRecording sets mMuxer, or leaves it null when setup throws an IOException.
                if (mMuxer == null) {
                    startRecording();
                }
                // Setup failed, so no tick is scheduled and the screen stays idle with the start
                // icon.
                if (mMuxer == null) {
                    return;
                }
                // tick the recording timer once a second
                this.runOnUiThread(new Runnable() {
                    public void run() {
                        // A daemon timer, so it does not keep the process alive; the first tick
                        // runs one second after scheduling and then every second, and each tick
                        // posts its work to the timer TextView.
                        t = new Timer("hello", true);
                        t.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                textview.post(new Runnable() {
                                    public void run() {
                                        if (!pause) {
                                            textview.setVisibility(View.VISIBLE);
                                            tv_titile.setVisibility(View.GONE);
                                            // Carries at 60: 0:59 plus one tick gives 1:00, and
                                            // 59:59 gives 1:00:00.
                                            seconds++;
                                            if (seconds == 60) {
                                                seconds = 0;
                                                minute++;
                                            }
                                            if (minute == 60) {
                                                minute = 0;
                                                hour++;
                                            }
                                            // The bar uses minute * 60 + seconds; with max_time 80
                                            // and bar maximum 80, 1:05 fills 65 of 80.
                                            progressBar.setProgress((minute * 60) + seconds);
                                            if (seconds >= 0) {
                                                // Each field is zero-padded to two digits, so 65
                                                // seconds shows as 00 : 01 : 05.
                                                textview.setText("" + (hour > 9 ? hour : "0" + hour) + " : " +
                                                        (minute > 9 ? minute : "0" + minute) + " : " +
                                                        (seconds > 9 ? seconds : "0" + seconds));
                                            } else {
                                                textview.setText("00:00:00");
                                            }

                                            // Cue and image changes only happen for the four known
                                            // vehicle types; other types only get the timer.
                                            if (carType.equalsIgnoreCase("1") ||
                                                    carType.equalsIgnoreCase("2") ||
                                                    carType.equalsIgnoreCase("3") ||
                                                    carType.equalsIgnoreCase("7")) {
                                                // Both branches give minute * 60 + seconds, the
                                                // elapsed time without hours.
                                                if (minute > 0)
                                                    totalseconds = ((minute * 60) + seconds);
                                                else
                                                    totalseconds = seconds;

                                                // At 15 seconds the chassis segment ends: the
                                                // exterior cue starts and an animation across the
                                                // top view starts. Its length is chosen by max_time
                                                // band (up to 50, up to 80, above 80) and vehicle
                                                // type, for example type 1 runs 22, 30 or 45
                                                // seconds.
                                                if (totalseconds == 15) {
                                                    if (!carType.equalsIgnoreCase("")) {
                                                        if (mp != null) {
                                                            mp.release();
                                                        }

                                                        mp = MediaPlayer.create(VideoAudioTimeStampOnline.this, R.raw.v_exterior);
                                                        if (MListener != null) {
                                                            MListener.onPrepared(mp);
                                                        }
                                                    }
                                                    tv_titile.setText(getString(R.string.vehilce_exterior));
                                                    Animation bikeAnim = null;
                                                    if (max_time <= 50) {
                                                        // The default animation is replaced by the
                                                        // vehicle-specific one; types 2 and 3 use
                                                        // BikeAnimation with the same 20-second duration in
                                                        // the two lower bands.
                                                        bikeAnim = new MyAnimation(imageView, dpToPx(130), 0.33f);
                                                        if (carType.equalsIgnoreCase("1")) {
                                                            bikeAnim = new MyAnimation(imageView, dpToPx(130), 0.33f);
                                                            bikeAnim.setDuration((long) 22000);
                                                            imageViewcar.setImageResource(R.mipmap.top_view_of_car_grey);
                                                        } else if (carType.equalsIgnoreCase("2")) {
                                                            bikeAnim = new BikeAnimation(imageView, dpToPx(160));
                                                            bikeAnim.setDuration((long) 20000);
                                                            bikeAnim.setAnimationListener(new MyAnimationListener());
                                                            imageViewcar.setImageResource(R.mipmap.auto_top_view);
                                                        } else if (carType.equalsIgnoreCase("3")) {
                                                            bikeAnim = new BikeAnimation(imageView, dpToPx(160));
                                                            bikeAnim.setDuration((long) 20000);
                                                            bikeAnim.setAnimationListener(new MyAnimationListener());
                                                            imageViewcar.setImageResource(R.mipmap.bike_top_view);
                                                        } else if (carType.equalsIgnoreCase("7")) {
                                                            bikeAnim = new MyAnimation(imageView, dpToPx(135), 0.33f);
                                                            bikeAnim.setDuration((long) 22000);
                                                            imageViewcar.setImageResource(R.mipmap.truck_top_view);
                                                        }
                                                        bikeAnim.setAnimationListener(new MyAnimationListener());
                                                        imageView.startAnimation(bikeAnim);
                                                    } else if (max_time <= 80) {
                                                        bikeAnim = new MyAnimation(imageView, dpToPx(130), 0.23f);
                                                        if (carType.equalsIgnoreCase("1")) {
                                                            bikeAnim = new MyAnimation(imageView, dpToPx(130), 0.23f);
                                                            bikeAnim.setDuration((long) 30000);
                                                            imageViewcar.setImageResource(R.mipmap.top_view_of_car_grey);
                                                        } else if (carType.equalsIgnoreCase("2")) {
                                                            bikeAnim = new BikeAnimation(imageView, dpToPx(160));
                                                            bikeAnim.setDuration((long) 20000);
                                                            bikeAnim.setAnimationListener(new MyAnimationListener());
                                                            imageViewcar.setImageResource(R.mipmap.auto_top_view);
                                                        } else if (carType.equalsIgnoreCase("3")) {
                                                            bikeAnim = new BikeAnimation(imageView, dpToPx(160));
                                                            bikeAnim.setDuration((long) 20000);
                                                            bikeAnim.setAnimationListener(new MyAnimationListener());
                                                            imageViewcar.setImageResource(R.mipmap.bike_top_view);
                                                        } else if (carType.equalsIgnoreCase("7")) {
                                                            bikeAnim = new MyAnimation(imageView, dpToPx(135), 0.23f);
                                                            bikeAnim.setDuration((long) 30000);
                                                            imageViewcar.setImageResource(R.mipmap.truck_top_view);
                                                        }
                                                        bikeAnim.setAnimationListener(new MyAnimationListener());
                                                        imageView.startAnimation(bikeAnim);
                                                    } else {
                                                        bikeAnim = new MyAnimation(imageView, dpToPx(135), 0.15f);
                                                        if (carType.equalsIgnoreCase("1")) {
                                                            bikeAnim = new MyAnimation(imageView, dpToPx(135), 0.15f);
                                                            bikeAnim.setDuration((long) 45000);
                                                            imageViewcar.setImageResource(R.mipmap.top_view_of_car_grey);
                                                        } else if (carType.equalsIgnoreCase("2")) {
                                                            bikeAnim = new BikeAnimation(imageView, dpToPx(160));
                                                            bikeAnim.setDuration((long) 35000);
                                                            bikeAnim.setAnimationListener(new MyAnimationListener());
                                                            imageViewcar.setImageResource(R.mipmap.auto_top_view);
                                                        } else if (carType.equalsIgnoreCase("3")) {
                                                            bikeAnim = new BikeAnimation(imageView, dpToPx(160));
                                                            bikeAnim.setDuration((long) 35000);
                                                            bikeAnim.setAnimationListener(new MyAnimationListener());
                                                            imageViewcar.setImageResource(R.mipmap.bike_top_view);
                                                        } else if (carType.equalsIgnoreCase("7")) {
                                                            bikeAnim = new MyAnimation(imageView, dpToPx(140), 0.15f);
                                                            bikeAnim.setDuration((long) 45000);
                                                            imageViewcar.setImageResource(R.mipmap.truck_top_view);
                                                        }
                                                        bikeAnim.setAnimationListener(new MyAnimationListener());
                                                        imageView.startAnimation(bikeAnim);
                                                    }
                                                } else if (totalseconds == max_time - 15) {
                                                    if (!carType.equalsIgnoreCase("")) {
                                                        if (mp != null) {
                                                            mp.release();
                                                        }
                                                        mp = MediaPlayer.create(VideoAudioTimeStampOnline.this, R.raw.v_interior);
                                                        if (MListener != null) {
                                                            MListener.onPrepared(mp);
                                                        }
                                                    }

                                                    if (carType.equalsIgnoreCase("1")) {
                                                        tv_titile.setText(getString(R.string.vehilce_interior_odometer));
                                                        imageViewcar.setImageResource(R.mipmap.odometer);
                                                    } else if (carType.equalsIgnoreCase("2")) {
                                                        tv_titile.setText(getString(R.string.vehilce_interior_odometer));
                                                        imageViewcar.setImageResource(R.mipmap.auto_interior);
                                                    } else if (carType.equalsIgnoreCase("3")) {
                                                        tv_titile.setText(getString(R.string.odometer_damages));
                                                        imageViewcar.setImageResource(R.mipmap.bike_odometer_video);
                                                    } else if (carType.equalsIgnoreCase("7")) {
                                                        tv_titile.setText(getString(R.string.vehilce_interior_odometer));
                                                        imageViewcar.setImageResource(R.mipmap.odometer);
                                                    }
                                                }
                                            }
                                            // Automatic stop once the elapsed minutes and seconds
                                            // equal max_time, for example 1:20 for 80; the timer
                                            // is cancelled before saveVideo so no further tick
                                            // runs.
                                            if (minute == cal_min && seconds == cal_sec) {
                                                if (t != null) {
                                                    t.cancel();
                                                }
                                                saveVideo();
                                            }
                                        }
                                    }
                                });
                            }
                        }, 1000, 1000);
                    }
                });
            }
        }
    }

    /**
     * Called when a stop request passes the minimum-length check; it only delegates to printPaths.
     */
    public void Recording() {
        printPaths();
    }

    /**
     * Ends a recording and leaves the screen: cancels the tick, hides the recording controls,
     * stops cues, dismisses the dialog, stores min_sec, stops the muxer, pauses the camera view
     * and then runs a countdown that navigates on its fourth tick.
     */
    public void printPaths() {
        if (t != null) {
            t.cancel();
        }
        Toast.makeText(this, getString(R.string.video_saved), Toast.LENGTH_SHORT).show();
        tvRemaintime.setText("5");
        ((LinearLayout) findViewById(R.id.layTimer)).setVisibility(View.GONE);
        tv_titile.setVisibility(View.GONE);
        textview.setVisibility(View.GONE);
        imageViewcar.setVisibility(View.GONE);
        captureButton.setVisibility(View.GONE);
        if (mp != null && mp.isPlaying()) {
            mp.stop();
        }
        if (mp1 != null && mp1.isPlaying()) {
            mp1.stop();
        }

        if (alert_dialog != null && alert_dialog.isShowing()) {
            alert_dialog.dismiss();
        }

        // Each whole minute is counted as 60 seconds. For example, 1:20 gives min_sec 80.
        if (minute != 0) {
            min_sec = (minute * 60) + seconds;
        } else {
            min_sec = seconds;
        }
        stopRecording();
        mCameraView.onPause();
        newseconds = 5;
        ((LinearLayout) findViewById(R.id.layTimer)).setVisibility(View.VISIBLE);

        // The countdown reuses t, so a later cancel in onBackPressed or onStop stops it instead of
        // the finished tick.
        t = new Timer("hello", true);
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                tvRemaintime.post(new Runnable() {
                    public void run() {
                        if (!pause) {
                            // Starting from 5, the ticks show 4, 3 and 2, and on the fourth tick
                            // the value reaches 1, the timer is cancelled and navigation happens,
                            // about four seconds after the stop.
                            newseconds--;
                            if (newseconds == 1) {
                                if (t != null) {
                                    t.cancel();
                                }
                                tvRemaintime.setText("0");
                                // mode picks which flow's static specialImagesArray to read:
                                // direct, xpress, or the default flow. An empty value on the first
                                // image of the first group opens CameraActivity at group 0, image
                                // 0; anything else finishes with result code 198.
                                if (mode != null && mode.equalsIgnoreCase("direct")) {
                                    ArrayList<Groups> specialImagesArray = NewCaseStep3Activity.specialImagesArray;
                                    if (specialImagesArray != null && specialImagesArray.size() > 0 && specialImagesArray.get(0).getImages().get(0).getValue().equalsIgnoreCase("")) {
                                        Intent intent = new Intent(VideoAudioTimeStampOnline.this, CameraActivity.class);
                                        Utility.eventTrack(VideoAudioTimeStampOnline.this, "Android|Screen3|VideoCapture|Xpress", "Screen3|VideoCapture|xpress|Navigating to Images Screen", "" + (case_id.equals("") ? rowid : case_id));
                                        intent.putExtra("arrpos", 0);
                                        intent.putExtra("imgpos", 0);
                                        intent.putExtra("Id_name", 0);
                                        intent.putExtra("case_id", case_id);
                                        intent.putExtra("rowid", "" + rowid);
                                        intent.putExtra("mode", mode);
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        Intent intent = new Intent();
                                        setResult(198, intent);
                                        finish();
                                    }
                                } else if (mode != null && mode.equalsIgnoreCase("xpress")) {
                                    ArrayList<Groups> specialImagesArray = com.meltevel.adroitauto.activities.expressflow.NewCaseStep3Activity.specialImagesArray;
                                    if (specialImagesArray != null && specialImagesArray.size() > 0 && specialImagesArray.get(0).getImages().get(0).getValue().equalsIgnoreCase("")) {
                                        Intent intent = new Intent(VideoAudioTimeStampOnline.this, CameraActivity.class);
                                        Utility.eventTrack(VideoAudioTimeStampOnline.this, "Android|Screen3|VideoCapture|Xpress", "Screen3|VideoCapture|xpress|Navigating to Images Screen", "" + (case_id.equals("") ? rowid : case_id));
                                        intent.putExtra("arrpos", 0);
                                        intent.putExtra("imgpos", 0);
                                        intent.putExtra("Id_name", 0);
                                        intent.putExtra("case_id", case_id);
                                        intent.putExtra("rowid", "" + rowid);
                                        intent.putExtra("mode", mode);
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        Intent intent = new Intent();
                                        setResult(198, intent);
                                        finish();
                                    }
                                } else {
                                    ArrayList<Groups> specialImagesArray = com.meltevel.adroitauto.activities.NewCaseStep3Activity.specialImagesArray;
                                    if (specialImagesArray != null && specialImagesArray.size() > 0 && specialImagesArray.get(0).getImages().get(0).getValue().equalsIgnoreCase("")) {
                                        Utility.eventTrack(VideoAudioTimeStampOnline.this, "Android|Screen3|VideoCapture|Norma", "Screen3|VideoCapture|normal|Navigating to Images Screen", "" + (case_id.equals("") ? rowid : case_id));
                                        Intent intent = new Intent(VideoAudioTimeStampOnline.this, CameraActivity.class);
                                        intent.putExtra("arrpos", 0);
                                        intent.putExtra("imgpos", 0);
                                        intent.putExtra("Id_name", 0);
                                        intent.putExtra("case_id", case_id);
                                        intent.putExtra("rowid", "" + rowid);
                                        intent.putExtra("mode", mode);
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        Intent intent = new Intent();
                                        setResult(198, intent);
                                        finish();
                                    }
                                }
                            }
                            tvRemaintime.setText("" + newseconds);
                        }
                    }
                });
            }
        }, 1000, 1000);

    }

    /**
     * Called by the tick when max_time is reached; it only delegates to printPaths.
     */
    public void saveVideo() {
        printPaths();
    }

    @Override
    public void onBackPressed() {
        if (mMuxer != null) {
            if (min_time == 0 || max_time == 0 || min_time >= max_time) {
                printPaths();
            } else if (hour * 3600 + minute * 60 + seconds < min_time) {
                // recording is shorter than the minimum length
                onBackPopup();
            } else {
                printPaths();
            }
        } else {
            // Not recording: stop and pause in case anything is left running before leaving the
            // screen.
            stopRecording();
            mCameraView.onPause();
            // A hidden countdown layout means no recording was finished on this screen, so the
            // shared path is cleared; a visible one means a countdown is running, and it is
            // cancelled so it does not navigate after back.
            if (((LinearLayout) findViewById(R.id.layTimer)).getVisibility() != View.VISIBLE) {
                VideoActivityDir.video_path = "";
            } else {
                if (t != null) {
                    t.cancel();
                }
            }
            super.onBackPressed();
        }
    }

    /**
     * Converts density-independent pixels to pixels, rounding to nearest: 130 dp at density 2.75
     * gives 357.5 + 0.5, so 358.
     */
    public int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) ((float) dp * density + 0.5f);
    }

    /**
     * Shows the moving image and the vehicle image when an animation starts and hides the moving
     * image when it ends.
     */
    private class MyAnimationListener implements Animation.AnimationListener {
        public void onAnimationEnd(Animation animationArg0) {
            imageView.clearAnimation();
            imageView.setVisibility(View.GONE);
        }

        public void onAnimationRepeat(Animation arg0) {
        }

        public void onAnimationStart(Animation arg0) {
            imageView.setVisibility(View.VISIBLE);
            imageViewcar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tells the user the recording is below min_time; both buttons only dismiss the dialog, and
     * recording continues.
     */
    public void onBackPopup() {
        final Bt_Dialog alert_dialog = new Bt_Dialog(this);
        alert_dialog.setdata(false, getString(R.string.alert_title), getString(R.string.video_should_be) + " " + min_time + " " + getString(R.string.seconds), "", getResources().getString(R.string.ok));
        alert_dialog.btn_close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View arg0) {
                alert_dialog.dismiss();
            }
        });
        alert_dialog.btn_ok.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View arg0) {
                alert_dialog.dismiss();
            }
        });
        alert_dialog.show();
    }

    /**
     * Called on every resume that has the location permission, so also on the resume after it is
     * granted. The callback is replaced each time and removed in onPause. Updates
     * are delivered on the calling thread's looper.
     */
    protected void startLocationUpdates() {

        // Create the location request to start receiving updates
        mLocationRequest = new LocationRequest();
        // High accuracy with the intervals loaded from resources in onCreate.
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);

        // Create LocationSettingsRequest object using location request
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        LocationSettingsRequest locationSettingsRequest = builder.build();

        // Check whether location settings are satisfied
        SettingsClient settingsClient = LocationServices.getSettingsClient(this);
        settingsClient.checkLocationSettings(locationSettingsRequest);
        callback = new LocationCallback() {
            @Override
            public void onLocationResult(@NonNull LocationResult result) {
                 onLocationChanged(result.getLastLocation());
            }
        };
        // Looper.myLooper() is the main looper when called from onResume, so onLocationChanged
        // runs on the UI thread.
        LocationServices.getFusedLocationProviderClient(this).requestLocationUpdates(mLocationRequest, callback, Looper.myLooper());
    }

    /**
     * Writes the newest coordinates into the static fields of LocationUpdates, overwriting the
     * previous fix.
     */
    public void onLocationChanged(Location location) {
        LocationUpdates.lat = location.getLatitude();
        LocationUpdates.lng = location.getLongitude();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("from", "save");
        outState.putString("case_id", case_id);
        outState.putString("rowid", rowid);
        outState.putString("carType", carType);
        outState.putString("video_path", video_path);
        outState.putString("title", title);
        outState.putString("mode", mode);
        outState.putInt("min_time", min_time);
        outState.putInt("max_time", max_time);
    }

    /**
     * Flips between "torch" and "off", updates the button icon and passes the new mode to
     * CameraGLView.CameraThread.requestFlash.
     */
    public void toggleFlashMode(ImageView imageView) {
        String currentFlashMode;
        if (mCurrentFlash.equals("torch")) {
            currentFlashMode = "off";
            mCurrentFlash = "off";
            imageView.setImageResource(R.drawable.ic_no_flash);
        } else {
            currentFlashMode = "torch";
            mCurrentFlash = "torch";
            imageView.setImageResource(R.drawable.ic_flash_on);
        }
        CameraGLView.CameraThread.requestFlash(currentFlashMode);
    }

    /**
     * start recording video and audio into the output file
     */
    private void startRecording() {
        try {
            // The icon switches before setup; the catch block below restores the start icon when
            // setup fails.
            captureButton.setImageResource(R.drawable.ic_video_pause);
            // The muxer writes to the file chosen in onCreate; both encoders are created with it
            // and with mMediaEncoderListener, and the video size comes from the camera view.
            mMuxer = new MediaMuxerWrapper(this, outputFile.getAbsolutePath());
            // for video capturing
            new MediaVideoEncoder(mMuxer, mMediaEncoderListener, mCameraView.getVideoWidth(), mCameraView.getVideoHeight());
            // for audio capturing
            new MediaAudioEncoder(mMuxer, mMediaEncoderListener);
            mMuxer.prepare();
            mMuxer.startRecording();
        } catch (final IOException e) {
            // Leaving mMuxer null tells captureVideo that nothing started, so it returns without
            // scheduling the tick.
            mMuxer = null;
            captureButton.setImageResource(R.drawable.ic_video_start);
        }
    }

    /**
     * request to stop recording
     */
    private void stopRecording() {
        if (mMuxer != null) {
            captureButton.setImageResource(R.drawable.ic_video_pause);
            mMuxer.stopRecording();
            // Clearing the field makes later calls do nothing and lets captureVideo and
            // onBackPressed treat the screen as idle.
            mMuxer = null;
        }
    }

    /**
     * callback methods from encoder
     */
    private final MediaEncoder.MediaEncoderListener mMediaEncoderListener = new MediaEncoder.MediaEncoderListener() {
        @Override
        public void onPrepared(final MediaEncoder encoder) {
            // The camera view gets the video encoder when it is prepared and loses it when
            // stopped; audio encoder events are ignored.
            if (encoder instanceof MediaVideoEncoder)
                mCameraView.setVideoEncoder((MediaVideoEncoder) encoder);
        }

        @Override
        public void onStopped(final MediaEncoder encoder) {
            if (encoder instanceof MediaVideoEncoder)
                mCameraView.setVideoEncoder(null);
        }
    };

    @TargetApi(Build.VERSION_CODES.M)
    public boolean checkPermissionAudio() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO);
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 5);
            return false;
        }
        return true;
    }

    /**
     * Short-circuit evaluation means at most one permission request is raised per call.
     */
    private boolean checkPermission() {
        return checkPermissionCamera() && checkPermissionAudio() && checkPermissionLocation();
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean checkPermissionLocation() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION);
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 6);
            return false;
        }
        return true;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean checkPermissionCamera() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 7);
            return false;
        }
        return true;
    }

    /**
     * Drops a click arriving within 800 ms of the previous click, measured from the last click
     * even when that one was dropped. Clicks at t, t+500 and t+1200 ms run only the first: the
     * gaps are 500 and 700 ms.
     */
    public abstract class OnSingleClickListener implements View.OnClickListener {
        private static final long MIN_CLICK_INTERVAL = 800;
        private long mLastClickTime;
        @Override
        public final void onClick(View view) {
            long currentClickTime = SystemClock.uptimeMillis();
            long elapsedTime = currentClickTime - mLastClickTime;
            mLastClickTime = currentClickTime;
            if (elapsedTime <= MIN_CLICK_INTERVAL) return;
            onSingleClick(view);
        }
        public abstract void onSingleClick(View view);
    }

    /**
     * Starts the given player as soon as it is called; this class calls it by hand right after
     * MediaPlayer.create, which returns prepared players.
     */
    public MediaPlayer.OnPreparedListener MListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            mp.start();
        }
    };

}
