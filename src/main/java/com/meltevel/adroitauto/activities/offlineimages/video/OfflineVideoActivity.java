/*
 * Records one guided vehicle video with the Camera API and saves it as a local database row. Once
 * the TextureView surface exists the preview starts; a capture tap checks permissions and runs
 * MediaPrepareTask, which prepares MediaRecorder off the UI thread and starts a one-second Timer.
 * Each tick advances the shared minute and seconds, drives the clock, progress bar and voice
 * prompts, and calls saveVideo at max_time; a user stop goes through Recording once min_time has
 * passed. Both end in printPaths, which sets videoSaved. Sensor headings are split into twelve
 * 30-degree sectors to check the turn direction.
 */
package com.meltevel.adroitauto.activities.offlineimages.video;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.offlineimages.CameraActivityOffline;
import com.meltevel.adroitauto.camera2.video.CameraConstants;
import com.meltevel.adroitauto.camera2.video.CameraHelper;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.CapturedImages;
import com.meltevel.adroitauto.utils.BikeAnimation;
import com.meltevel.adroitauto.utils.Bt_Dialog;
import com.meltevel.adroitauto.utils.LocaleManager;
import com.meltevel.adroitauto.utils.LocationUpdates;
import com.meltevel.adroitauto.utils.MyAnimation;
import com.meltevel.adroitauto.utils.Utility;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class OfflineVideoActivity extends CameraConstants implements TextureView.SurfaceTextureListener, SensorEventListener {

    /**
     * Only this type is accepted by getOutputMediaFile; any other value makes it return null.
     */
    public static final int MEDIA_TYPE_VIDEO = 2;
    /**
     * Request code for the camera permission; location uses 6 and audio uses 5, written as
     * literals in their request calls.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    private static final String TAG = "Recorder";
    /**
     * mp plays the spoken stage prompts and is released and replaced for each stage; mp1 plays the
     * error sound that onSensorChanged starts and pauses.
     */
    MediaPlayer mp,mp1;
    ImageView imageView, imageViewcar,button_splash;
    ProgressBar progressBar;
    /**
     * Minute and second at which the timer ends the recording, derived from max_time in onCreate:
     * 80 gives 1 and 20, so saveVideo runs at 01:20.
     */
    int cal_min, cal_sec;
    /**
     * Shared by the recording clock and the countdown in printPaths; each sets it to a new Timer
     * and cancels the one it finds.
     */
    Timer t;
    String foldePath;
    private File mOutputFile;
    float degree;
    private TextView textview;
    /**
     * True from a successful MediaPrepareTask start until Recording or saveVideo; decides whether
     * a capture tap or Back starts or stops, and whether flash touches the camera lock.
     */
    private boolean isRecording = false;
    /**
     * Elapsed recording time, advanced only by the timer ticks and only while pause is false.
     */
    int  minute = 0,  seconds = 0, hour = 0;
    /**
     * From the count extra; 0 makes printPaths count down into CameraActivityOffline, any other
     * value returns a result to the caller instead.
     */
    int count;
    /**
     * Total second at which the interior prompt plays, set in onCreate to max_time - 15, so 65 for
     * the default 80.
     */
    int end;
    CamcorderProfile profile;
    public String video_path = "";
    /**
     * Recording bounds in seconds: Back and Stop are refused before min_time, and the timer saves
     * on its own at max_time.
     */
    int min_time = 30, max_time = 80;
    /**
     * From the carType extra; -1 means no vehicle type and skips the voice prompts, while 0 to 7
     * choose the stage images in setVehicleImageType.
     */
    int carType = -1;

    /**
     * Read when the preview starts; flash reuses this same object, so it stays null until a camera
     * has been opened.
     */
    Camera.Parameters parameters;
    int totalseconds;
    final int TAKE_MULTI_PICTURE = 12;

    private Camera mCamera;

    private TextView tv_titile, tvRemaintime;
    private TextureView mPreview;
    private Button captureButton;
    private MediaRecorder mMediaRecorder;

    /**
     * Countdown start for the hand-off in printPaths; decremented once per tick.
     */
    int newseconds = 5;
    /**
     * Set by onPause and cleared by onResume; timer ticks still fire while it is true but change
     * nothing.
     */
    boolean pause = false;
    /**
     * Set once the video row is written; after that onResume neither deletes folder files nor
     * restarts the activity.
     */
    boolean videoSaved = false;
    public String filename = "";

    @Override
    public void onBackPressed() {
        // While recording, Back either warns or stops and saves. With min_time 30 and max_time 80,
        // at 00:12 both minute < 1 and seconds < 30 hold, so the popup shows; at 00:45 or 01:05
        // one check fails and Recording saves the video.
        if (isRecording) {
            if (min_time != 0 && max_time != 0 && min_time < max_time && minute < 1 && seconds < min_time) {
                onBackPopup();
            } else {
                Recording();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * One-button warning that the video is below the minimum length; both buttons only log an
     * event and dismiss, so recording carries on.
     */
    public void onBackPopup() {
        Bt_Dialog bt_dialog = new Bt_Dialog(this);
        final Bt_Dialog finalBt_dialog = bt_dialog;

        bt_dialog.setdata(false, getString(R.string.alert), getString(R.string.video_should_be_min_30sec), "", getResources().getString(R.string.ok));

        bt_dialog.btn_close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Utility.eventTrack(OfflineVideoActivity.this, "Android| OfflineVideoAcitvity| "+(Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"), "OfflineVideoAcitvity|"+(Pref.getIn().isBGVVuser() ? "BGV" : "Automobile" ) +"| OnBackpress| Cancel Button", "");

                finalBt_dialog.dismiss();
            }
        });
        bt_dialog.btn_ok.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Utility.eventTrack(OfflineVideoActivity.this, "Android| OfflineVideoAcitvity| "+(Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"), "OfflineVideoAcitvity|"+(Pref.getIn().isBGVVuser() ? "BGV" : "Automobile" ) +"| OnBackpress| Ok Button", "");

                finalBt_dialog.dismiss();

            }
        });
        bt_dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Keeps the display on so the screen does not lock during a recording of up to max_time
        // seconds.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        LocaleManager.setLocale(this);

        setContentView(R.layout.videoact);

        Utility.eventTrack(this, "OfflineVideoActivity|"+(Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"), "OfflineVideoActivity Screen", "");

        // When extras exist but lack a key, getInt returns 0, so a missing carType becomes 0
        // rather than the -1 default.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            count = extras.getInt("count");
            carType = extras.getInt("carType");
        }
        // Marks this launch as fresh; the first onResume sees the marker and clears it, and any
        // later resume without it restarts the activity.
        getIntent().setAction("Already created");

        // The instance is not kept; printPaths reads the static LocationUpdates.lat and lng fields
        // when it saves the row.
        new LocationUpdates(this);

        mp = MediaPlayer.create(this, R.raw.v_start);
        // prepareVideoRecorder releases this recorder and builds its own before any recording
        // starts.
        mMediaRecorder = new MediaRecorder();

        progressBar = findViewById(R.id.progressbar);
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.txt_red), PorterDuff.Mode.MULTIPLY);
        end = max_time - 15;

        mp1 = MediaPlayer.create(this, R.raw.v_error);

        imageView = (ImageView) findViewById(R.id.image);
        imageViewcar = (ImageView) findViewById(R.id.car);
        button_splash = (ImageView) findViewById(R.id.button_splash);
        imageView.setVisibility(View.GONE);

        mPreview = (TextureView) findViewById(R.id.surface_view);
        // Camera setup waits for onSurfaceTextureAvailable, which only runs through this listener.
        mPreview.setSurfaceTextureListener(this);
        captureButton = (Button) findViewById(R.id.button_capture);
        textview = (TextView) findViewById(R.id.tv_timer);

        tv_titile = findViewById(R.id.tv_title);
        tvRemaintime = (TextView) findViewById(R.id.timeRemains);

        // The bar counts seconds, so its range is 0 to max_time and the tick sets it to total
        // elapsed seconds.
        progressBar.setMax(max_time);
        cal_min = max_time / 60;
        cal_sec = max_time % 60;

        // Folder that receives the video file; onResume deletes its contents until the video is
        // saved.
        foldePath = getIntent().getStringExtra("folderpath");

        ((TextView) findViewById(R.id.helpHeader)).setText(getString(R.string.recording_will_be_of_max) + max_time + " Sec.");
        ((TextView) findViewById(R.id.helpText)).setText(getString(R.string.video_help_text_1) + (max_time - 30) + getString(R.string.video_help_text_2));
        tv_titile.setText(getString(R.string.chasis_number));
        imageViewcar.setVisibility(View.GONE);

        // Flash taps go through OnSingleClickListener, so taps within 800 ms of each other are
        // dropped.
        button_splash.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Utility.eventTrack(OfflineVideoActivity.this, "OfflineVideoActivity|"+(Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"), "OfflineVideoActivity| "+(Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"  )+ "| Flash click", "");

                flash();
            }
        });



    }

    /**
     * Checks run in the order camera, location, audio; each missing permission triggers a request
     * and a toast and stops here, so the user taps again after granting.
     */
    public void onCaptureClick(View launchButton) {

        if (getPermisionForCamera()) {
            Utility.eventTrack(OfflineVideoActivity.this, "OfflineVideoActivity|"+(Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"), "OfflineVideoActivity| "+(Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"  )+ "| CaptureVideo", "");
            if (getPermisionForLocation()) {
                boolean audioPermission = getpermissionaudio();
                if (audioPermission)
                    captureVideo();
                else {
                    Toast.makeText(this, getString(R.string.need_audio_permission), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, getString(R.string.need_location_permission), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.need_camera_permission), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true only when already granted; otherwise it starts an asynchronous request and
     * returns false at once without waiting for the answer.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean getPermisionForCamera() {
        //FOR getting permission

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);
            requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE);
            return false;
        }
        return true;
    }

    /**
     * Same pattern as the camera check, using request code 6.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean getPermisionForLocation() {
        //FOR getting permission

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION);
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 6);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 1 (camera) is handled here; audio (5) and location (6) results go to the
        // superclass.
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (requestCode == PERMISSION_REQUEST_CODE) {
                    if (grantResults.length == 1) {
                        int CameraPermisson = grantResults[0];
                    }

                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Releases any camera still held, so a surface recreated after a pause does not open the
        // camera twice.
        releaseCamera();

        // A null result means the camera could not be opened, which leads to the toast in the else
        // branch.
        mCamera = CameraHelper.getDefaultCameraInstance();
        if (mCamera != null) {
            parameters = mCamera.getParameters();
            List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
            Camera.Size optimalSize = CameraHelper.getOptimalVideoSize(parameters.getSupportedVideoSizes(),
                    sizes, mPreview.getWidth(), mPreview.getHeight());

            // Use the same size for recording profile.
            profile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);

            // The 720p profile supplies codec and rate defaults while its frame size is
            // overwritten, so the recorded video matches the chosen preview size.
            profile.videoFrameWidth = optimalSize.width;
            profile.videoFrameHeight = optimalSize.height;
            parameters.setPreviewSize(profile.videoFrameWidth, profile.videoFrameHeight);
            List<String> FocusModes = mCamera.getParameters().getSupportedFocusModes();
            // Continuous video focus is set only when the device lists it, since unsupported
            // values make setParameters fail.
            if (FocusModes != null && FocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            try {
                mCamera.setParameters(parameters);
            } catch (Exception e) {
                // the camera keeps its previous parameters
            }

            try {
                mCamera.setPreviewTexture(mPreview.getSurfaceTexture());
            } catch (IOException t) {
                // surface texture is unavailable or unsuitable
            }

            mCamera.startPreview();
        } else
            Toast.makeText(this, "Can't connect to the camera, Please close already opened camera applicaton.", Toast.LENGTH_SHORT).show();
    }

    public void captureVideo() {   //capture video
        ((LinearLayout) findViewById(R.id.layInfo)).setVisibility(View.GONE);
        // The same button toggles: while recording it stops only after min_time, so at 00:20 a
        // toast appears and at 00:35 Recording runs.
        if (isRecording) {

            // When the bounds are unusable (either is zero or min_time is not below max_time) any
            // stop is allowed.
            if (min_time != 0 && max_time != 0 && min_time < max_time) {
                if (minute < 1 && seconds < min_time) {
                    Toast.makeText(getApplicationContext(), getString(R.string.video_should_be) + min_time + " sec", Toast.LENGTH_LONG).show();
                } else {
                    Recording();
                }
            } else {
                Recording();
            }

        } else {

            ((RelativeLayout) findViewById(R.id.layProgress)).setVisibility(View.VISIBLE);
            imageViewcar.setVisibility(View.GONE);
            Utility.eventTrack(OfflineVideoActivity.this, "OfflineVideoActivity|"+(Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"), "OfflineVideoActivity| "+(Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"  )+ "| CaptureVideo|Recording", "");
            // The chassis prompt replaces whatever mp held; MListener starts it because
            // MediaPlayer.create returns an already prepared player.
            if (carType != -1) {
                if (mp != null) {
                    mp.release();
                }
                mp = MediaPlayer.create(this, R.raw.v_chassis);
                if (MListener != null && mp != null)
                    MListener.onPrepared(mp);
            }

            imageViewcar.setVisibility(View.VISIBLE);
            setVehicleImageType("chassis");

            // Preparation and start run in the background; the timer and isRecording are set there
            // only once recording has started.
            new MediaPrepareTask().execute();
        }
    }

    /**
     * User-requested stop: cancels the clock timer, finalizes the file, frees the camera, hides
     * the recording UI and hands the file to printPaths.
     */
    public void Recording() {   //stops recording and saves the video
        try {
            if (t != null) {
                t.cancel();
            }
        } catch (RuntimeException e) {
        }

        // Stopping the recorder finalizes the file at mOutputFile before its path is stored below.
        releaseMediaRecorder();

        setCaptureButtonText("Capture");
        isRecording = false;
        // The camera is released after the recorder, which relocks it first.
        releaseCamera();
        Toast.makeText(this, getString(R.string.video_saved), Toast.LENGTH_SHORT).show();
        tvRemaintime.setText("5");
        ((LinearLayout) findViewById(R.id.layTimer)).setVisibility(View.GONE);

        tv_titile.setVisibility(View.GONE);
        textview.setVisibility(View.GONE);
        imageViewcar.setVisibility(View.GONE);
        captureButton.setVisibility(View.GONE);
        seconds = 5;
        // mOutputFile is set by prepareVideoRecorder, so this relies on a recording having been
        // prepared.
        video_path = mOutputFile.getAbsolutePath();
        // Silences the wrong-direction sound so it does not keep playing after the stop.
        if(mp1 !=null && mp1.isPlaying()){
            mp1.stop();
        }
        printPaths();

    }


    /**
     * prepareVideoRecorder also calls this to decide whether to add an audio source.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean getpermissionaudio() {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO);
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 5);
            return false;
        }
        return true;
    }

    /**
     * Does nothing once the recorder is null, so the several callers (stops, onPause,
     * onSaveInstanceState, prepare) may overlap.
     */
    private void releaseMediaRecorder() {   //releasing media recorder

        if (mMediaRecorder != null) {
            // stop and clear recorder configuration
            try {
                // stop throws when nothing was recorded, for example right after start or on a
                // recorder never started; it is caught so reset and release still run.
                mMediaRecorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }

            mMediaRecorder.reset();
            // release the recorder object
            mMediaRecorder.release();
            mMediaRecorder = null;
            // Lock camera for later use i.e taking it back from MediaRecorder.
            // MediaRecorder doesn't need it anymore and we will release it if the activity pauses.
            if (mCamera != null) {
                mCamera.lock();
            }
        }
    }

    /**
     * Leaves mCamera null, which prepareVideoRecorder and onSurfaceTextureAvailable take as the
     * sign that a camera must be opened.
     */
    private void releaseCamera() {  //release camera

        if (mCamera != null) {
            // release the camera for other applications
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Configures MediaRecorder in the order it requires: camera, sources, profile, output file,
     * prepare. Returns false when there is no camera, no output file or a failed prepare;
     * MediaPrepareTask then finishes the activity.
     */
    private boolean prepareVideoRecorder() { //preparing video recorder

        // Any earlier recorder is stopped and released so only one recorder holds the camera.
        if (mMediaRecorder != null) {
            releaseMediaRecorder();
        }


        // Reopens the camera when it was released, for example after a pause.
        if (mCamera == null)
            mCamera = CameraHelper.getDefaultCameraInstance();
        if (mCamera == null) {
            return false;
        }

        mMediaRecorder = new MediaRecorder();

        // Step 1: Unlock and set camera to MediaRecorder
        try {
            // The camera must be unlocked before MediaRecorder.setCamera can take it; the recorder
            // relock happens in releaseMediaRecorder.
            mCamera.unlock();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mMediaRecorder.setCamera(mCamera);

        // Step 2: Set sources
        if (profile == null && CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P)) {
            profile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
        } else if (profile == null) {
            profile = CamcorderProfile.get(CamcorderProfile.QUALITY_QVGA);
        }
        try {
            // Audio is added only when permission is already held; the codec is written into the
            // profile that setProfile applies.
            if (getpermissionaudio()) {

                mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
                profile.audioCodec = MediaRecorder.AudioEncoder.AAC;

            }
        }catch (Exception e){
            e.printStackTrace();
        }
        try {

            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mMediaRecorder.setVideoEncodingBitRate(256_000);

        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            // Container and video codec are forced on the profile so setProfile writes MP4 with
            // H.264.
            profile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
            profile.videoCodec = MediaRecorder.VideoEncoder.H264;
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            // setProfile must follow the source calls; a failure is logged and preparation
            // continues to prepare, which reports the result.
            mMediaRecorder.setProfile(profile);
        }catch (Exception e){
            e.printStackTrace();
        }


        // Step 4: Set output file
        mOutputFile = getOutputMediaFile(MEDIA_TYPE_VIDEO);

        // A null file stops here with the recorder still configured; the failure branch in
        // doInBackground releases it.
        if (mOutputFile == null) {
            return false;
        }
        // Stored now so later reads of video_path and mOutputFile agree on the file being
        // recorded.
        video_path = mOutputFile.getAbsolutePath();
        mMediaRecorder.setOutputFile(mOutputFile.getPath());

        // Step 5: Prepare configured MediaRecorder
        try {

            // Either exception leaves the recorder unusable, so it is released and false is
            // returned.
            mMediaRecorder.prepare();
        } catch (IllegalStateException e) {
            releaseMediaRecorder();
            return false;
        } catch (IOException e) {
            releaseMediaRecorder();
            return false;
        }
        return true;
    }

    @Override
    protected void onResume() {

        LocaleManager.setLocale(this);

        if (getIntent() != null) {
            String action = getIntent().getAction();
            // Every file in the folder is deleted on each resume until the video is saved, so a
            // partly recorded video does not survive a return to this screen.
            File video_folder = new File(foldePath);
            if (video_folder.exists() && !videoSaved) {
                File[] files = video_folder.listFiles();
                int len = files.length;
                if (len > 0) {
                    for (int i = 0; i < len; i++) {
                        if (files[i].exists()) {
                            files[i].delete();
                        }
                    }
                }
            }

            // First resume after onCreate: only the marker is cleared and the screen stays.
            if (action != null && action.equals("Already created")) {     //check for already created
                getIntent().setAction(null);
            } else if (!videoSaved) {

                // count is forwarded, and a pending result goes to the restarted instance.
                Intent intent = new Intent(OfflineVideoActivity.this, OfflineVideoActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                intent.putExtra("count", count);
                intent.putExtra("folderpath", foldePath);
                intent.putExtra("carType", carType);
                intent.putExtra("folder", getIntent().getStringExtra("folder"));
                // The replacement instance marks its own intent in onCreate, so it does not
                // restart again on its first resume.
                startActivity(intent);
                finish();
            }
            // pause is cleared so timer ticks count again.
            super.onResume();
            pause = false;
        }
    }

    @Override
    protected void onPause() {  //onPause
        super.onPause();

        if(mp1 !=null && mp1.isPlaying()){
            mp1.stop();
        }
        // Releasing the recorder below ends any recording in progress; on return onResume deletes
        // that file and restarts the screen because videoSaved is still false.
        pause = true;
        //when onPause() is called the
        // MediaRecorder is reset and the camera is also released
        releaseMediaRecorder();
        releaseCamera();
    }

    @Override
    protected void onDestroy() {
        // The timer is a daemon but is cancelled here so no tick posts to views of a destroyed
        // activity.
        if (t != null) {
            t.cancel();
        }
        if (mp != null) {
            mp.release();
            mp = null;
        }
        if (mp1 != null) {
            mp1.release();
            mp1 = null;
        }
        super.onDestroy();
    }

    /**
     * Result true means recording started, false means preparation failed and the activity
     * finishes, null means start threw and only the recorder is released.
     */
    class MediaPrepareTask extends AsyncTask<Void, Void, Boolean> {  //prepares and starts recording in the background

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loader stays up until the first clock tick, at 00:01, dismisses it.
            Utility.showProgressDialog_Loader(OfflineVideoActivity.this,getString(R.string.preparing),"");
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            if (prepareVideoRecorder()) {

                try {
                    if (mMediaRecorder != null) {
                        // start throws when the recorder is in a bad state; the error is reported
                        // and null returned so no timer is started.
                        mMediaRecorder.start();
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    return null;
                }

                // Daemon timer with its first tick after one second and then every second; each
                // tick posts its work to the UI thread through textview.
                t = new Timer("hello", true);
                t.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        textview.post(new Runnable() {
                            @Override
                            public void run() {
                                if (pause == false) {
                                    textview.setVisibility(View.VISIBLE);
                                    tv_titile.setVisibility(View.GONE);   //seconds timer
                                    // Clock rollover: second 60 becomes 0 and adds a minute;
                                    // minute 60 adds an hour.
                                    seconds = seconds + 1;

                                    if (seconds == 60) {
                                        seconds = 0;
                                        minute = minute + 1;
                                    }
                                    if (minute == 60) {
                                        minute = 0;
                                        hour = hour + 1;
                                    }

                                    // The first tick of a recording dismisses the preparing
                                    // loader.
                                    if (minute == 0 && seconds == 1) {
                                        if (!isFinishing())
                                            Utility.dismissDialog_Loader(OfflineVideoActivity.this);
                                    }
                                    // With max_time 80, 01:20 gives 80 and fills the bar.
                                    progressBar.setProgress(minute * 60 + seconds);

                                    if (seconds >= 0) {
                                        // Two-digit fields: hour 0, minute 1, seconds 5 show as 00
                                        // : 01 : 05.
                                        textview.setText("" + (hour > 9 ? hour : "0" + hour) + " : " + (minute > 9 ? minute : "0" + minute) + " : " + (seconds > 9 ? seconds : "0" + seconds));
                                    } else {

                                        textview.setText("00:00:00");
                                    }
                                    if (carType != -1) {
                                        showVehicleInstruction();
                                    }
                                    // At max_time the timer stops itself and saves; with 80 this
                                    // is minute 1, second 20.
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

                // Set on the background thread after the timer is scheduled, before onPostExecute
                // changes the button to Stop.
                isRecording = true;
                return true;
            } else {
                if(!isFinishing())
                    Utility.dismissDialog_Loader(OfflineVideoActivity.this);
                releaseMediaRecorder();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result != null) {
                if (!result) {
                    finish();
                }
            } else {
                if (!isFinishing())
                    Utility.dismissDialog_Loader(OfflineVideoActivity.this);
                releaseMediaRecorder();
                return;
            }
            // inform the user that recording has started
            setCaptureButtonText("Stop");
        }
    }

    /**
     * Shows the flash button for every title except one matching the localized start string,
     * compared ignoring case.
     */
    private void setCaptureButtonText(String title) {  // For capture naming

        if (title.equalsIgnoreCase(getString(R.string.start))) {
            button_splash.setVisibility(View.GONE);
        } else {
            button_splash.setVisibility(View.VISIBLE);
        }
        captureButton.setText(title);
    }

    /**
     * Name pattern is VID_ plus yyyyMMdd_HHmmss plus .mp4 with US-locale digits, so two recordings
     * started in the same second get the same name. The bare name is also kept in filename.
     */
    public File getOutputMediaFile(int type) {  //names the video file by time

        File mediaFile = null;

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());

        if (type == MEDIA_TYPE_VIDEO) {
            File mediaStorageDir = new File(foldePath);
            mediaFile = new File(mediaStorageDir.getPath(), "VID_" + timeStamp.replace("/", "-") + ".mp4");
            filename = "VID_" + timeStamp.replace("/", "-") + ".mp4";
        } else {
            return null;
       }
        return mediaFile;
    }

    /**
     * Called on every tick when carType is set; fires the exterior stage at 15 seconds and the
     * interior stage at end, 65 by default.
     */
    private void showVehicleInstruction() {   //vehicle instruction

        if (minute > 0) {
            // For 01:05 this gives 65, the default end.
            totalseconds = (minute * 60) + seconds;
        } else {
            totalseconds = seconds;
        }

        if (totalseconds == 15) {
            if (mp != null) {
                mp.release();
            }

            mp = MediaPlayer.create(this, R.raw.v_exterior);

            MListener.onPrepared(mp);

            tv_titile.setText(getString(R.string.vehilce_exterior));

            // True for the default max_time of 80.
            if (max_time <= 80) {

                setVehicleImageType("top");

                Animation a=null;

                // carType 1 and 2 slide the overlay with BikeAnimation over 160 dp for 20 s; other
                // types use MyAnimation over 130 dp for 30 s, both sized through dpToPx.
                if (carType == 1 || carType == 2)
                {

                    a = new BikeAnimation(imageView, dpToPx(160));
                    a.setDuration(20000);
                }
                else{

                     a = new MyAnimation(imageView, dpToPx(130), 0.23f);
                    a.setDuration(30000);
                }

            // The listener shows both images when the animation starts and hides the overlay when
            // it ends.
            a.setAnimationListener(new MyAnimationListener());
                imageView.startAnimation(a);
            }

        } else if (totalseconds == end) {

            if (carType != -1) {
                if (mp != null) {
                    mp.release();
                }

                mp = MediaPlayer.create(this, R.raw.v_interior);

                MListener.onPrepared(mp);
            }
            setVehicleImageType("dashboard");
            // carType 2 gets the odometer-damages title; all other types get the
            // interior-and-odometer title.
            if(carType == 2)
                tv_titile.setText(getString(R.string.odometer_damages));
            else
                tv_titile.setText(getString(R.string.vehilce_interior_odometer));

        }
    }

    /**
     * Maps carType 0 to 7 and a stage to an image: "chassis", "top", and any other string meaning
     * the interior or odometer view. Unlisted types, including -1, hide the image instead.
     */
    private void setVehicleImageType(String imageFor) {
        switch (carType) {
            case 0:
                if (imageFor.equals("chassis"))
                    imageViewcar.setImageResource(R.mipmap.bonnet_open_grey);
                else if (imageFor.equals("top"))
                    imageViewcar.setImageResource(R.mipmap.top_view_of_car_grey);
                else
                    imageViewcar.setImageResource(R.mipmap.odometer);
                break;
            case 1:

                if (imageFor.equals("chassis"))
                    imageViewcar.setImageResource(R.mipmap.auto_chasis);
                else if (imageFor.equals("top"))
                    imageViewcar.setImageResource(R.mipmap.auto_top_view);
                else
                    imageViewcar.setImageResource(R.mipmap.auto_interior);
                break;

            case 2:

                if (imageFor.equals("chassis"))
                    imageViewcar.setImageResource(R.mipmap.bike_chassis);
                else if (imageFor.equals("top"))
                    imageViewcar.setImageResource(R.mipmap.bike_top_view);
                else
                    imageViewcar.setImageResource(R.mipmap.odometer);
                break;

            case 3:

                if (imageFor.equals("chassis"))
                    imageViewcar.setImageResource(R.drawable.ce_front);
                else if (imageFor.equals("top"))
                    imageViewcar.setImageResource(R.drawable.ce_top);
                else
                    imageViewcar.setImageResource(R.drawable.ce_dashboard);
                break;

            case 4:

                if (imageFor.equals("chassis"))
                    imageViewcar.setImageResource(R.drawable.fe_front);
                else if (imageFor.equals("top"))
                    imageViewcar.setImageResource(R.drawable.fe_top);
                else
                    imageViewcar.setImageResource(R.drawable.fe_dashboard);
                break;

            case 5:

                if (imageFor.equals("chassis"))
                    imageViewcar.setImageResource(R.drawable.ie_front);
                else if (imageFor.equals("top"))
                    imageViewcar.setImageResource(R.drawable.ie_top);
                else
                    imageViewcar.setImageResource(R.drawable.ie_dashboard);
                break;

            case 6:

                if (imageFor.equals("chassis"))
                    imageViewcar.setImageResource(R.mipmap.chassis_icon);
                else if (imageFor.equals("top"))
                    imageViewcar.setImageResource(R.mipmap.truck_top_view);
                else
                    imageViewcar.setImageResource(R.mipmap.odometer);
                break;

            case 7:

                if (imageFor.equals("chassis"))
                    imageViewcar.setImageResource(R.drawable.er_front);
                else if (imageFor.equals("top"))
                    imageViewcar.setImageResource(R.drawable.er_top);
                else
                    imageViewcar.setImageResource(R.drawable.er_dashboard);
                break;

            default:
                imageViewcar.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Starts each prompt sound; MediaPlayer.create hands over its players already prepared.
     */
    public MediaPlayer.OnPreparedListener MListener = new MediaPlayer.OnPreparedListener() {
        public void onPrepared(MediaPlayer mediaPlayer) {
            mediaPlayer.start();
        }
    };

    /**
     * Ties the overlay's visibility to the animation: visible while it runs, cleared and hidden
     * once it ends.
     */
    private class MyAnimationListener implements Animation.AnimationListener {
        public void onAnimationEnd(Animation animation) {

            imageView.clearAnimation();
            imageView.setVisibility(View.GONE);
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
            imageView.setVisibility(ImageView.VISIBLE);
            imageViewcar.setVisibility(ImageView.VISIBLE);
        }
    }

    /**
     * Toggles the flash through the cached parameters. When not recording it locks the camera
     * first and unlocks it at the end; while recording both calls are skipped since MediaRecorder
     * holds the camera.
     */
    public void flash() {  //flash on and off

        try
        {
            if (!isRecording)
                if (mCamera != null)
                    mCamera.lock();
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        try {

            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {

                // parameters were cached when the preview started; a null here throws and is
                // reported by the catch below.
                List<String> flashModes = parameters.getSupportedFlashModes();

                // Devices that list no flash modes, or only off, are left unchanged.
                if (flashModes != null && !flashModes.isEmpty() && !(flashModes.size() == 1 && flashModes.get(0).equals(Camera.Parameters.FLASH_MODE_OFF))) {
                    // The icon shows the state after the toggle: when flash is currently torch or
                    // on it becomes the no-flash icon, since it is about to turn off.
                    if (parameters.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH) || parameters.getFlashMode().equals(Camera.Parameters.FLASH_MODE_ON)) {
                        button_splash.setImageResource(R.drawable.ic_no_flash);
                    } else {
                        button_splash.setImageResource(R.drawable.ic_flash_on);
                    }
                    // Torch is preferred; devices without it toggle between on and off instead.
                    if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH))
                        parameters.setFlashMode(parameters.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH) ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH);
                    else
                        parameters.setFlashMode(parameters.getFlashMode().equals(Camera.Parameters.FLASH_MODE_ON) ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_ON);

                    mCamera.setParameters(parameters);
                }
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        if (!isRecording && mCamera != null)
            mCamera.unlock();
    }

    /**
     * Writes the saved video as a database row with upload flag n and marks videoSaved, then
     * either counts down into CameraActivityOffline when count is 0 or returns result code
     * TAKE_MULTI_PICTURE to the caller.
     */
    public void printPaths() {   //saves the video record and moves on

        CapturedImages capturedImages = new CapturedImages();
        capturedImages.setCaptured_time(DateFormat.format("dd-MM-yyyy HH:mm:ss", new Date()).toString());
        // Coordinates are read from LocationUpdates' static fields and stored as strings at save
        // time.
        capturedImages.setLatitude("" + LocationUpdates.lat);
        capturedImages.setLongitude("" + LocationUpdates.lng);
        capturedImages.setReg_no(getIntent().getStringExtra("folder"));
        capturedImages.setFolder_path(foldePath);
        capturedImages.setImage_path(video_path);
        capturedImages.setUploaded("n");
        capturedImages.setSegment_image_name("VEHICLE VIDEO");
        LocalDB.getInstance(this).getDb().meltevelDao().insertCapturedImage(capturedImages);
        // From here onResume keeps the folder and no longer restarts the screen.
        videoSaved = true;

        if (count == 0) {
            ((LinearLayout) findViewById(R.id.layTimer)).setVisibility(View.VISIBLE);

            // Counts down once a second from newseconds 5: 4, 3, 2, then at 1 it stops and moves
            // on, so the hand-off comes about four seconds after saving.
            t = new Timer("hello", true);
            t.schedule(new TimerTask() {
                @Override
                public void run() {

                    tvRemaintime.post(new Runnable() {
                        @Override
                        public void run() {

                            if (pause == false) {
                                newseconds = newseconds - 1;
                                if (newseconds == 1) {
                                    if(t!=null){
                                        t.cancel();
                                    }
                                    tvRemaintime.setText("0");

                                    // Marks the folder record finished with the current date and Y
                                    // before leaving.
                                    LocalDB.getInstance(OfflineVideoActivity.this).getDb().meltevelDao().updateFolder(Utility.getCurrentDate(),getIntent().getStringExtra("folder"),foldePath,"Y");

                                    Intent intent = new Intent(OfflineVideoActivity.this, CameraActivityOffline.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("folderpath", foldePath);
                                    bundle.putString("folder", getIntent().getStringExtra("folder"));
                                    bundle.putInt("count", 0);
                                    // The timer preference holds minutes with an m suffix, so 2m
                                    // gives 120 seconds.
                                    bundle.putInt("secs", Integer.parseInt(Pref.getIn().getTimercount().replace("m", "")) * 60);
                                    intent.putExtras(bundle);
                                    startActivityForResult(intent,TAKE_MULTI_PICTURE);
                                    finish();
                                }
                                tvRemaintime.setText("" + newseconds);
                            }
                        }
                    });
                }
            }, 1000, 1000);


        }else{
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            intent.putExtras(bundle);
            // The caller receives 12 as the result code, with an empty extras bundle.
            setResult(TAKE_MULTI_PICTURE, intent);
            finish();
        }

    }

    /**
     * Drops clicks arriving within 800 ms of the previous one. mLastClickTime is updated even for
     * dropped clicks, so continuous tapping keeps being ignored; the first click passes because
     * mLastClickTime starts at 0.
     */
    public abstract class OnSingleClickListener implements View.OnClickListener {

        private static final long MIN_CLICK_INTERVAL = 800;
        private long mLastClickTime;

        public abstract void onSingleClick(View v);

        @Override
        public final void onClick(View v) {

            long currentClickTime = SystemClock.uptimeMillis();
            long elapsedTime = currentClickTime - mLastClickTime;
            mLastClickTime = currentClickTime;

            // if already clicked => wait for MIN_CLICK_INTERVAL milliseconds
            if (elapsedTime <= MIN_CLICK_INTERVAL) {
                return;
            }

            onSingleClick(v);
        }
    }

    public int dpToPx(int dp) {
        // Adding 0.5 before truncating rounds the result: 160 dp at density 2.0 gives 320.5, which
        // becomes 320.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Automatic stop at max_time, called from the timer tick after it cancels the timer; like
     * Recording it finalizes the file, releases the camera and hands off to printPaths.
     */
    public void saveVideo(){    //Save video
        releaseMediaRecorder();
        setCaptureButtonText("Start");
        isRecording = false;

        releaseCamera();

        Utility.eventTrack(OfflineVideoActivity.this, "OfflineVideoActivity|"+(Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"), "OfflineVideoActivity| "+(Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"  )+ "| CaptureVideo|FinishRecording", "");

        Toast.makeText(this, "Video saved", Toast.LENGTH_SHORT).show();

        ((LinearLayout) findViewById(R.id.layTimer)).setVisibility(View.GONE);
        captureButton.setVisibility(View.GONE);
        video_path = mOutputFile.getAbsolutePath();

        if(mp1 !=null && mp1.isPlaying()){
            mp1.stop();
        }

        printPaths();

    }

    /**
     * new_handler_executed keeps the pivot from being scheduled more than once; new_pivot_saved
     * turns on the sector checks after the delay.
     */
    boolean new_pivot_saved = false, new_handler_executed = false;

    /**
     * Sector numbers 1 to 12 for the current heading and for the sector just behind the last one
     * reached.
     */
    int current_quad = 0, prev_current_quad = 0;

    @Override
    public void onSensorChanged(SensorEvent event) {

        // values[0] is rounded to whole degrees; get_Quadrant expects readings in 0 to 360.
        degree = Math.round(event.values[0]);


        // The first event schedules the pivot one second later, using the latest degree at that
        // moment as the starting sector.
        if (!new_pivot_saved && !new_handler_executed) {

            new_handler_executed = true;

            // record azimuth after 1 sec of turning start
            new Handler().postDelayed(
                    new TimerTask() {
                        @Override
                        public void run() {

                            new_pivot_saved = true;
                            setQuadrants(degree);

                        }
                    }, 1000);
        }



        // Checks start only after setQuadrants has filled the maps.
        if (!(deg_quad.size() == 0)) {


            if (new_pivot_saved) {


                // setQuadrants fills every multiple of 30 from 0 to 330, which is all get_Quadrant
                // can return, so this lookup always finds a sector.
                current_quad = deg_quad.get(get_Quadrant(degree));

                // prev_current_quad is the sector one step behind next_visit_quad. With a pivot
                // sector of 90, next_visit_quad 2 starts at 60, and 60 + 30 = 90 maps back to 1; a
                // sector starting at 330 wraps to key 0.
                if(next_visit_quad != 0)
                {

                    if(quad_deg.get(next_visit_quad)+30 != 360)
                        prev_current_quad = deg_quad.get(quad_deg.get(next_visit_quad)+30);
                    else
                        prev_current_quad = deg_quad.get(0);
                }


                // Once sector 12 is reached the whole circle has been covered and nothing further
                // is checked.
                if(!(next_visit_quad == 12))
                {

            // Staying in the expected sector or moving one number up counts as progress and
            // silences the error sound; numbers rise as the reading drops by 30 degrees.
            if ((current_quad-next_visit_quad == 1) || (current_quad-next_visit_quad == 0)) {
                next_visit_quad = current_quad;
                if(mp1 !=null && mp1.isPlaying()){
                    mp1.pause();
                }
            }
            else {

                // Any other sector plays the error sound, except sliding back into the sector just
                // behind, which only pauses it.
                if (prev_current_quad != current_quad) {
                    if (mp1 == null)
                        mp1 = MediaPlayer.create(this, R.raw.v_error);
                    if (!mp1.isPlaying())
                        mp1.start();
                } else {
                    if(mp1 !=null && mp1.isPlaying()){
                        mp1.pause();
                    }
                }
            }
                }
            }
        }
    }

    /**
     * Highest sector reached in order; 0 until the pivot sector is entered.
     */
    int next_visit_quad = 0;

    /**
     * deg_quad maps a sector's starting degree to its number 1 to 12; quad_deg is the reverse
     * mapping.
     */
    HashMap<Integer, Integer> deg_quad = new HashMap<>();
    HashMap<Integer, Integer> quad_deg = new HashMap<>();

    /**
     * Numbers the twelve sectors from the pivot: the pivot's sector gets 1 and each sector 30
     * degrees lower gets the next number. For a reading of 100, get_Quadrant gives 90 and the loop
     * assigns 120 to 12, 150 to 11, up to 0 to 4, 30 to 3, 60 to 2, 90 to 1, returning 90.
     */
    int setQuadrants(float degree) {
        int i, j = 0;

        i = get_Quadrant(degree);


        for (j = 12; j >= 1; j--) {
            i = (i + 30);
            // 360 wraps to 0 so keys stay within get_Quadrant's range.
            if (i == 360)
                i = 0;
            deg_quad.put(i, j);

            quad_deg.put(j, i);
        }

        String string_deg_value = " " + deg_quad;
        return i;

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    /**
     * Releases recorder and camera here as well, which ends any recording when the system saves
     * state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        releaseMediaRecorder();
        releaseCamera();
    }

    /**
     * Returns the start of the 30-degree sector with inclusive upper bounds: 45 gives 30, 30 gives
     * 0, 360 gives 330. Values at or below 0 or above 360 match no branch and give 0.
     */
    int get_Quadrant(float degree) {

        int i = 0;

        if ((degree > 0 && degree <= 30)) {

            i = 0;

        } else if ((degree > 30 && degree <= 60)) {
            i = 30;

        } else if ((degree > 60 && degree <= 90)) {
            i = 60;

        } else if ((degree > 90 && degree <= 120)) {
            i = 90;

        } else if ((degree > 120 && degree <= 150)) {
            i = 120;

        } else if ((degree > 150 && degree <= 180)) {
            i = 150;

        } else if ((degree > 180 && degree <= 210)) {
            i = 180;

        } else if ((degree > 210 && degree <= 240)) {

            i = 210;

        } else if ((degree > 240 && degree <= 270)) {

            i = 240;

        } else if ((degree > 270 && degree <= 300)) {

            i = 270;

        } else if ((degree > 300 && degree <= 330)) {

            i = 300;

        } else if ((degree > 330 && degree <= 360)) {

            i = 330;
        }

        return i;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }
}
