/*
 * Records one vehicle inspection video with the legacy Camera API and MediaRecorder, then opens
 * the photo capture screen or finishes with result code 198. onCreate reads the case extras and
 * time limits, onSurfaceTextureAvailable opens the camera and starts the preview, and the capture
 * button goes through onCaptureClick to captureVideo, which either starts MediaPrepareTask or
 * stops through Recording. A timer that ticks once a second counts elapsed time, plays spoken
 * prompts at fixed points and calls saveVideo when max_time is reached; both stop paths then run a
 * short countdown before navigating. The fields mCamera, mMediaRecorder, t, seconds and pause are
 * shared by all of these paths. onPause releases the recorder and camera, and a later onResume
 * relaunches the screen instead of continuing.
 */
package com.meltevel.adroitauto.camera2.video;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.meltevel.adroitauto.activities.MeltevelApplication;
import com.meltevel.adroitauto.activities.bgv.BGVNewCaseStep3Activity;
import com.meltevel.adroitauto.activities.directcaseflow.NewCaseStep3Activity;
import com.meltevel.adroitauto.camera2.CameraActivity;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.utils.BikeAnimation;
import com.meltevel.adroitauto.utils.LocaleManager;
import com.meltevel.adroitauto.utils.MyAnimation;
import com.meltevel.adroitauto.utils.Utility;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the TextureView's surface listener for the preview and as a sensor listener whose
 * callbacks check that the heading moves through 30-degree bands in order.
 */
public class VideoActivityDir extends CameraConstants implements TextureView.SurfaceTextureListener,SensorEventListener {
    private static final String TAG = "Recorder";

    /**
     * Set in onPause and cleared in onResume; while true every timer tick is skipped without
     * touching the counters, so the elapsed clock and the countdown freeze instead of advancing.
     */
    boolean pause=false;
    ImageView button_splash;
    private Camera mCamera;
    private TextureView mPreview;
    private MediaRecorder mMediaRecorder;
    private Button captureButton;
    /**
     * Absolute path of the last saved recording. Because it is static, the value is still readable
     * after this activity finishes; onCreate clears it and Recording or saveVideo set it again.
     */
    public static String video_path = "";
    public static String video_path_temp = "";
    private File mOutputFile;
    public static boolean is_upload = false;
    public static boolean is_sensor = false;
    private static final int PERMISSION_REQUEST = 2;
    private static final int PERMISSION_REQUEST_CODE = 1;
    Timer t;
    /**
     * Rebuilt in onSurfaceTextureAvailable and again in prepareVideoRecorder, each time as 480p
     * when the device offers that profile and QVGA otherwise.
     */
    CamcorderProfile profile;
    /**
     * Elapsed recording time, advanced by the MediaPrepareTask timer. After a stop, seconds is
     * reused as the countdown before navigation.
     */
    int minute=0,seconds=0,hour=0;
    int totalseconds;
    ImageView imageView;
    ImageView imageViewcar;
    ProgressBar progressBar;
    /**
     * Limits in seconds taken from the intent; a max_time of 0 falls back to 80 with no minimum.
     */
    int max_time,min_time;
    public String VIDEO_MANDATORYFLAG;
    SharedPreferences preferences;
    /**
     * mp plays the spoken step prompts and is replaced by a new player for each prompt; mp1 plays
     * the error tone used by onSensorChanged.
     */
    MediaPlayer mp,mp1;
    /**
     * cal_min and cal_sec split max_time into the minute and second at which the timer ends the
     * recording.
     */
    int cal_min,cal_sec,end;
    String case_id = "", rowid = "", carType = "", title = "", mode = "";
    /**
     * Starts the given player at once. MediaPlayer.create already returns a prepared player, so
     * callers invoke this listener directly rather than waiting for a prepared callback.
     */
    public MediaPlayer.OnPreparedListener MListener = new MediaPlayer.OnPreparedListener(){

        @Override
        public void onPrepared(MediaPlayer mp) {
            mp.start();
        }
    };
    private TextView textview;
    private TextView tv_titile;
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake through the preview, the recording and the countdown while this
        // screen is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        LocaleManager.setLocale(this);
        setContentView(R.layout.videoact);
        // The static paths are reset so a path left by an earlier instance does not remain in
        // place for this case.
        video_path_temp="";
        video_path="";
         final MeltevelApplication application = (MeltevelApplication) getApplication();
        mp= MediaPlayer.create(this, R.raw.v_start);
        // This first recorder is released by prepareVideoRecorder before the recorder that
        // actually records is built.
        mMediaRecorder = new MediaRecorder();
        progressBar=(ProgressBar) findViewById(R.id.progressbar);
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.txt_red), PorterDuff.Mode.MULTIPLY);
        case_id=getIntent().getStringExtra("case_id");
        rowid=getIntent().getStringExtra("rowid");
        carType =getIntent().getStringExtra("carType");
        title=getIntent().getStringExtra("title");

        // carType is kept non-null so the equalsIgnoreCase checks in captureVideo and in the timer
        // never run on null.
        if (carType == null) {
            carType = "";
        }
        // mode stays "" unless the extras carry a non-null "mode". The values "direct", "xpress"
        // and "" pick different analytics labels, and in Recording they pick which step-3 screen's
        // image list is checked.
        if(getIntent().getExtras().containsKey("mode"))
        {
            if(getIntent().getExtras().getString("mode")!=null)
            {
                mode=getIntent().getExtras().getString("mode");
            }
        }
        // Any non-empty mode other than "direct" is tracked with the Xpress label. Each event is
        // keyed by case_id, or by rowid when case_id is empty.
        if(mode!=null && !mode.equalsIgnoreCase(""))
        {
            if(mode!=null && !mode.equalsIgnoreCase("direct"))
            {
                Utility.eventTrack(this,"Android|Screen3|VideoCapture|Xpress","Screen3|xpress|xpress case",""+(case_id.equals("") ? rowid : case_id));
            }
            else
            {
                Utility.eventTrack(this,"Android|Screen3|VideoCapture|Direct","Screen3|direct|direct case",""+(case_id.equals("") ? rowid : case_id));
            }
        }
        else
        {
            Utility.eventTrack(this,"Android|Screen3|VideoCapture|Normal","Screen3|VideoCapture|normal case",""+(case_id.equals("") ? rowid : case_id));
        }
        min_time=getIntent().getIntExtra("min_time",0);
        max_time=getIntent().getIntExtra("max_time",0);
        end = max_time - 15;
        mp1=MediaPlayer.create(this,R.raw.v_error);

        imageView=(ImageView) findViewById(R.id.image);
        imageViewcar=(ImageView) findViewById(R.id.car);
        button_splash=(ImageView) findViewById(R.id.button_splash);
        imageView.setVisibility(View.GONE);
        mPreview = findViewById(R.id.surface_view);
        mPreview.setSurfaceTextureListener(this);
        captureButton = (Button) findViewById(R.id.button_capture);
        textview = (TextView)findViewById(R.id.tv_timer);
        tv_titile = (TextView)findViewById(R.id.tv_title);
        tvRemaintime = (TextView)findViewById(R.id.timeRemains);

        // A zero max_time means no limit came with the intent; 80 seconds becomes the cap and the
        // minimum is dropped.
        if(max_time==0){
            max_time=80;
            min_time=0;
        }
        progressBar.setMax(max_time);

        // Example: max_time 80 gives cal_min 1 and cal_sec 20, so the timer ends the recording on
        // the tick that shows 00 : 01 : 20; max_time 45 gives 0 and 45.
        cal_min=max_time/60;
        cal_sec=max_time%60;

        ((TextView)findViewById(R.id.helpHeader)).setText((getString(R.string.recording_max_of) + max_time+ " Sec."));
        ((TextView)findViewById(R.id.helpHeader)).setText((getString(R.string.recording_max_of) + max_time+ " Sec."));
        ((TextView)findViewById(R.id.helpText)).setText((getString(R.string.video_help_text_1) + (max_time-30)+ getString(R.string.video_help_text_2)));
        ((TextView)findViewById(R.id.helpText)).setVisibility(View.GONE);
        tv_titile.setText(getString(R.string.chasis_number));
        imageViewcar.setVisibility(View.GONE);
        // This marker tells the first onResume that the screen was just created; onResume clears
        // it, so any later resume relaunches the activity.
        getIntent().setAction("Already created");

        // Flash toggles go through OnSingleClickListener, which drops taps that come within 600 ms
        // of the previous one.
        button_splash.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                flash();
            }
        });

    }

    /**
     * Permissions are checked in the order camera, location, audio. The first missing one is
     * requested, a toast is shown and nothing is recorded, so the user has to tap capture again
     * after granting it.
     */
    public void onCaptureClick(View view) {

        if(getPermisionForCamera()) {

            if (getPermisionForLocation()) {


                if (getpermissionaudio()) {

                    captureVideo();
                }else{
                    Toast.makeText(this, getString(R.string.need_audio_permission), Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(this, getString(R.string.need_location_permission), Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(this, getString(R.string.need_camera_permission), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Returns whether RECORD_AUDIO is granted. When it is not, the permission is requested with
     * code 5 and false is returned without waiting for the answer. prepareVideoRecorder also calls
     * this to decide whether the recording gets an audio source.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean getpermissionaudio() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO);
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 5);
            return false;
        } else {
            return true;
        }
    }


    /**
     * Same pattern for fine location, requested with code 6.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean getPermisionForLocation() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION);
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 6);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Same pattern for the camera, requested with PERMISSION_REQUEST_CODE, which is 1.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean getPermisionForCamera() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);
            requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Results for the camera code end here and are not passed to super; codes 5 and 6 go to super.
     * In every case recording starts only on the next capture tap, which checks all three
     * permissions again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if(grantResults.length == 1){
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                }
            }
        }
        else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * Manual stop path, reached from captureVideo once any minimum length is met. It cancels the
     * elapsed timer, releases the recorder and then the camera, stores the output path, hides the
     * recording controls and starts a countdown that decides the next screen. The recorder goes
     * first because releaseMediaRecorder locks mCamera back before releaseCamera stops the preview
     * and releases it.
     */
    public void Recording() {
        // A runtime exception from cancelling the timer, for instance when t was never created, is
        // reported and the output file is deleted; the rest of the stop still runs.
        try {
            t.cancel();
        } catch (RuntimeException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            mOutputFile.delete();
        }
        releaseMediaRecorder();
        setCaptureButtonText("Capture");
        // Cleared here so a later capture tap would take the start branch of captureVideo,
        // although the capture button is hidden below.
        isRecording = false;
        releaseCamera();
        Toast.makeText(this, getString(R.string.video_saved), Toast.LENGTH_SHORT).show();
        tvRemaintime.setText("5");
        ((LinearLayout)findViewById(R.id.layTimer)).setVisibility(View.VISIBLE);
        tv_titile.setVisibility(View.GONE);
        textview.setVisibility(View.GONE);
        imageViewcar.setVisibility(View.GONE);
        captureButton.setVisibility(View.GONE);
        // seconds now counts down. Starting at 5 and lowered once per tick, it reaches 1 on the
        // fourth tick, about four seconds after the stop, and that tick does the navigation.
        seconds=5;
        video_path = mOutputFile.getAbsolutePath();
        if(mp!=null)
        {
            if(mp.isPlaying())
                mp.stop();
        }
        if(mp1!=null)
        {
            if(mp1.isPlaying())
                mp1.stop();
        }
        // A new daemon timer replaces the cancelled one; each tick is posted to tvRemaintime so
        // the view updates, startActivity and finish run on the main thread.
        t = new Timer("hello", true);
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                tvRemaintime.post(new Runnable() {
                    @Override
                    public void run() {
                        // While paused a tick changes nothing, so the countdown continues from the
                        // same value afterwards.
                        if(!pause){
                            if(--seconds==1){
                                if (t != null){
                                t.cancel();
                                }
                                tvRemaintime.setText("0");
                                // Each mode checks the specialImagesArray of its own step-3
                                // screen: "direct" the directcaseflow one, "xpress" the
                                // expressflow one, and any other mode the base activities one. A
                                // non-empty list opens CameraActivity at position 0 with the case
                                // ids; an empty or null list finishes with result code 198.
                                if(mode!=null && mode.equalsIgnoreCase("direct"))
                                {
                                    if(NewCaseStep3Activity.specialImagesArray!=null && NewCaseStep3Activity.specialImagesArray.size()>0)
                                    {

                                        Intent it = new Intent(VideoActivityDir.this, CameraActivity.class);
                                        Utility.eventTrack(VideoActivityDir.this,"Android|Screen3|VideoCapture|Direct","Screen3|VideoCapture|direct|Navigating to Images Screen",""+(case_id.equals("") ? rowid : case_id));

                                            video_path = mOutputFile.getAbsolutePath();
                                            it.putExtra("arrpos", 0);
                                            it.putExtra("imgpos", 0);
                                            it.putExtra("Id_name", 0);
                                            it.putExtra("case_id", case_id);
                                            it.putExtra("rowid", "" + rowid);
                                            it.putExtra("mode",mode);
                                            startActivity(it);
                                            finish();

                                    } else {
                                        Intent intent = new Intent();
                                        setResult(198, intent);
                                        finish();
                                    }
                                }
                                else if(mode!=null && mode.equalsIgnoreCase("xpress")) {

                                    if (com.meltevel.adroitauto.activities.expressflow.NewCaseStep3Activity.specialImagesArray!=null && com.meltevel.adroitauto.activities.expressflow.NewCaseStep3Activity.specialImagesArray.size() > 0) {
                                        Intent it = new Intent(VideoActivityDir.this, CameraActivity.class);
                                        Utility.eventTrack(VideoActivityDir.this,"Android|Screen3|VideoCapture|Xpress","Screen3|VideoCapture|xpress|Navigating to Images Screen",""+(case_id.equals("") ? rowid : case_id));
                                        video_path = mOutputFile.getAbsolutePath();
                                        it.putExtra("arrpos", 0);
                                        it.putExtra("imgpos", 0);
                                        it.putExtra("Id_name", 0);
                                        it.putExtra("case_id", case_id);
                                        it.putExtra("rowid", "" + rowid);
                                        it.putExtra("mode",mode);
                                        startActivity(it);
                                        finish();

                                    } else {
                                        Intent intent = new Intent();
                                        setResult(198, intent);
                                        finish();
                                    }
                                }
                                else {
                                    if (com.meltevel.adroitauto.activities.NewCaseStep3Activity.specialImagesArray!=null &&  com.meltevel.adroitauto.activities.NewCaseStep3Activity.specialImagesArray.size() > 0) {
                                        Utility.eventTrack(VideoActivityDir.this,"Android|Screen3|VideoCapture|Norma","Screen3|VideoCapture|normal|Navigating to Images Screen",""+(case_id.equals("") ? rowid : case_id));
                                        Intent it = new Intent(VideoActivityDir.this, CameraActivity.class);
                                        video_path = mOutputFile.getAbsolutePath();
                                        it.putExtra("arrpos", 0);
                                        it.putExtra("imgpos", 0);
                                        it.putExtra("Id_name", 0);
                                        it.putExtra("case_id", case_id);
                                        it.putExtra("rowid", "" + rowid);
                                        it.putExtra("mode",mode);
                                        startActivity(it);
                                        finish();

                                    } else {
                                        Intent intent = new Intent();
                                        setResult(198, intent);
                                        finish();
                                    }
                                }
                            }
                            // This also runs on the final tick, right after finish has been
                            // requested.
                            tvRemaintime.setText(""+seconds);
                        }
                    }
                });
            }
        }, 1000, 1000);
    }




    /**
     * Branches on isRecording. When recording, a stop is accepted only once the minimum is
     * reached; when min_time is 0 or not below max_time, any stop is accepted. When idle, it plays
     * the chassis prompt, shows the guide image for the vehicle type and starts MediaPrepareTask,
     * which sets isRecording only after the recorder has started.
     */
    public void captureVideo() {
        ((LinearLayout)findViewById(R.id.layInfo)).setVisibility(View.GONE);
        if (isRecording) {
            if(mode!=null && !mode.equalsIgnoreCase(""))
            {
                if(mode!=null && !mode.equalsIgnoreCase("direct"))
                    Utility.eventTrack(this,"Android|Screen3|VideoCapture|Xpress","Screen3|VideoCapture|xpress|Stop Button Click",""+(case_id.equals("") ? rowid : case_id));
                else
                    Utility.eventTrack(this,"Android|Screen3|VideoCapture|Direct","Screen3|VideoCapture|direct|Stop Button Click",""+(case_id.equals("") ? rowid : case_id));
            }
            else
                Utility.eventTrack(this,"Android|Screen3|VideoCapture","Screen3|VideoCapture|Stop Button Click",""+(case_id.equals("") ? rowid : case_id));

            // stop recording and release camera
            if (min_time != 0 && max_time != 0 && min_time < max_time) {

                // The whole elapsed time in seconds is compared with min_time.
                // Example with min_time 20: 0:25 passes, 0:15 shows the toast, and 1:05 passes.
                if (hour * 3600 + minute * 60 + seconds >= min_time) {
                    Recording();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.video_should_be) + min_time + " sec", Toast.LENGTH_LONG).show();
                }

            } else {
                Recording();
            }
        } else {
            if(mode!=null && !mode.equalsIgnoreCase(""))
            {
                if(mode!=null && !mode.equalsIgnoreCase("direct"))
                    Utility.eventTrack(this,"Android|Screen3|VideoCapture|Xpress","Screen3|VideoCapture|xpress|Start Button Click",""+(case_id.equals("") ? rowid : case_id));
                else
                    Utility.eventTrack(this,"Android|Screen3|VideoCapture|Direct","Screen3|VideoCapture|direct|Start Button Click",""+(case_id.equals("") ? rowid : case_id));
            }
            else
            Utility.eventTrack(this,"Android|Screen3|VideoCapture|Normal","Screen3|VideoCapture|Start Button Click",""+(case_id.equals("") ? rowid : case_id));
            // Any non-empty carType, even one without a guide image, replaces the current prompt
            // with the chassis prompt and starts it immediately.
            if(!(carType.equalsIgnoreCase("")))
            {
                if(mp!=null)
                {
                    if(mp.isPlaying())
                        mp.stop();
                    mp.release();
                }
                mp= MediaPlayer.create(this, R.raw.v_chassis);

                if (MListener != null && mp != null) {
                    MListener.onPrepared(mp);
                }
            }


            ((RelativeLayout) findViewById(R.id.layProgress)).setVisibility(View.VISIBLE);

            imageViewcar.setVisibility(View.VISIBLE);
            // carType values 1, 2, 3 and 7 each have a chassis guide image and any other value
            // hides it. The same four values later drive the timed prompts in MediaPrepareTask.
            if(carType.equalsIgnoreCase("1"))
            {
                imageViewcar.setImageResource(R.mipmap.bonnet_open_grey);
            }else
            if(carType.equalsIgnoreCase("2"))
            {

                imageViewcar.setImageResource(R.mipmap.auto_chasis);
            }else
            if(carType.equalsIgnoreCase("3"))
            {
                imageViewcar.setImageResource(R.mipmap.bike_chassis);
            }else
            if(carType.equalsIgnoreCase("7"))
            {
                imageViewcar.setImageResource(R.mipmap.chassis_icon);
            }else
            {
                imageViewcar.setVisibility(View.GONE);
            }

            // initialize video camera
            new MediaPrepareTask().execute(null, null, null);
        }
    }

    /**
     * The flash button is hidden only when the label equals the localized start string, which
     * saveVideo sets; "Stop" from onPostExecute and the literal "Capture" from Recording leave it
     * visible.
     */
    private void setCaptureButtonText(String title) {
        if(title.equalsIgnoreCase(getString(R.string.start))){
            button_splash.setVisibility(View.GONE);
        }
        else{
            button_splash.setVisibility(View.VISIBLE);
        }
        captureButton.setText(title);
    }
    /**
     * On the first resume after onCreate the marker action is cleared. On any later resume, such
     * as a return from the background, a new instance is started with the same case extras and
     * this one finishes, so a recording cut off by onPause is never continued. The new instance
     * gets max_time after the 80-second default has already been applied.
     */
    @Override
    protected void onResume() {
        LocaleManager.setLocale(this);
         String action= getIntent().getAction();
        if(action != null && action.equals("Already created"))
        {
            getIntent().setAction(null);
        }

        else {
            Intent intent = new Intent(this, VideoActivityDir.class);
            intent.putExtra("title", title);
            intent.putExtra("carType",carType);
            intent.putExtra("min_time",min_time);
            intent.putExtra("max_time",max_time);
            intent.putExtra("case_id",case_id);
            intent.putExtra("rowid",""+rowid);
            intent.putExtra("mode",mode);
            startActivity(intent);
            finish();
        }
        super.onResume();
        pause=false;

    }

    /**
     * Stops both sounds, freezes the timers through pause and releases the recorder before the
     * camera, which ends any recording in progress at this point.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(mp!=null)
        {
            if(mp.isPlaying())
                mp.stop();
        }
        if(mp1!=null)
        {
            if(mp1.isPlaying())
                mp1.stop();
        }
        pause=true;
        // if we are using MediaRecorder, release it first
        releaseMediaRecorder();
        // release the camera immediately on pause event
        releaseCamera();

    }

    /**
     * Cancels whichever timer t holds now, the elapsed timer or the countdown, and releases both
     * players; camera and recorder were already let go in onPause, which runs before this.
     */
    @Override
    protected void onDestroy() {
        if (t != null)
            t.cancel();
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
     * stop() throws when the recorder never started or captured no data; the exception is printed
     * and reset and release still run. Afterwards mMediaRecorder is null, and a camera that is
     * still open is locked back to this process so it can be released.
     */
    private void releaseMediaRecorder() {
        if (mMediaRecorder != null) {
            try {
                mMediaRecorder.stop();

            } catch (Exception e) {
                e.printStackTrace();
            }
            mMediaRecorder.reset();   // clear recorder configuration
            mMediaRecorder.release(); // release the recorder object
            mMediaRecorder = null;
            if (mCamera != null)
                mCamera.lock();         // lock camera for later use
        }
    }

    /**
     * Stops the preview before releasing. The null it leaves in mCamera makes prepareVideoRecorder
     * open the default camera again on the next preparation.
     */
    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();        // release the camera for other applications
            mCamera = null;
        }
    }

    /**
     * Create a File for saving the video
     */
    public File getOutputMediaFile() {
        File mediaStorageDir;

        // Builds <filesDir>/BGV/onlineflow/folder_<rowid>/<title>.mp4 for BGV users and
        // <filesDir>/onlineflow/folder_<rowid>/<title>.mp4 otherwise, creating the folder when it
        // is absent. Example: rowid 42 and title clip give .../onlineflow/folder_42/clip.mp4.
        if(Pref.getIn().isBGVVuser())
        {
            mediaStorageDir=new File(getApplicationContext().getFilesDir() + "/BGV/onlineflow/folder_" + rowid);

            if (!mediaStorageDir.exists()) {
                mediaStorageDir = new File(getApplicationContext().getFilesDir() + "/BGV/onlineflow/folder_" + rowid).getAbsoluteFile();
                mediaStorageDir.mkdirs();
            }

            mediaStorageDir=new File(getApplicationContext().getFilesDir() + "/BGV/onlineflow/folder_" + rowid, title + ".mp4");

            // An existing file with the same name is deleted, so each recording replaces the
            // previous video for this row and title.
            if (mediaStorageDir.exists()) {

                mediaStorageDir.delete();
            }
        }
        else {
            mediaStorageDir=new File(getApplicationContext().getFilesDir() + "/onlineflow/folder_" + rowid);

            if (!mediaStorageDir.exists()) {
                mediaStorageDir = new File(getApplicationContext().getFilesDir() + "/onlineflow/folder_" + rowid).getAbsoluteFile();
                mediaStorageDir.mkdirs();
            }

            mediaStorageDir=new File(getApplicationContext().getFilesDir() + "/onlineflow/folder_" + rowid, title + ".mp4");

            if (mediaStorageDir.exists()) {

                mediaStorageDir.delete();
            }
        }

        // Stored rows of type "video" for this case and row are removed too; a failure there is
        // only printed. The returned File is never null, since every branch assigns a new one.
        try {
            LocalDB.getInstance(this).getDb().meltevelDao().deleteCaseImages(case_id, rowid, "video");


        } catch (Exception e) {
            e.printStackTrace();
        }

        return mediaStorageDir;

    }

    /**
     * Builds and prepares the recorder on MediaPrepareTask's background thread. It returns false,
     * with nothing started, only when no camera can be opened or prepare() fails; exceptions from
     * the other setup steps are reported and setup carries on.
     */
    private boolean prepareVideoRecorder() {
        // Step 1: Unlock and set camera to MediaRecorder
        if (mMediaRecorder != null) {
            releaseMediaRecorder();
        }

        // The preview camera opened in onSurfaceTextureAvailable is reused; another one is opened
        // only when it has been released.
        if (mCamera == null) {
            mCamera = CameraHelper.getDefaultCameraInstance();
        }

        if (mCamera == null) {
            return false;
        }

        mMediaRecorder = new MediaRecorder();

        try {
            // The camera has to be unlocked before MediaRecorder.setCamera so the recorder can use
            // it; releaseMediaRecorder locks it again afterwards.
            mCamera.unlock();

        } catch (Exception e) {
            e.printStackTrace();
        }
        mMediaRecorder.setCamera(mCamera);
        // This fresh profile, 480p when available and QVGA otherwise, is what the recorder
        // receives; the frame size set on the profile in onSurfaceTextureAvailable does not carry
        // over.
        if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)) {
            profile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
        } else {
            profile = CamcorderProfile.get(CamcorderProfile.QUALITY_QVGA);
        }

        // An audio source is added only when RECORD_AUDIO is already granted, otherwise the video
        // has no sound. Sources are set here because MediaRecorder requires them before
        // setProfile.
        try {
            if (getpermissionaudio()) {
                mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
                profile.audioCodec = MediaRecorder.AudioEncoder.AAC;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mMediaRecorder.setVideoEncodingBitRate(256000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Container and codecs in the profile are switched to MPEG-4 with H.264 video before the
        // profile is applied; AAC audio is chosen above when audio is granted.
        try {
            profile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
            profile.videoCodec = MediaRecorder.VideoEncoder.H264;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // setProfile applies output format, encoders, frame size, frame rate and bit rates
            // from the profile in a single call.
            mMediaRecorder.setProfile(profile);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }


            // Step 4: Set output file
            mOutputFile = getOutputMediaFile();
            if (mOutputFile == null) {

                releaseMediaRecorder();
                return false;
            }
        mMediaRecorder.setOutputFile(mOutputFile.getPath());


        // Step 6: Prepare configured MediaRecorder
        try {
            // Either failure is reported, the recorder is released and false is returned, which
            // makes MediaPrepareTask close the loader and finish the screen.
            mMediaRecorder.prepare();
        } catch (IllegalStateException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            StringBuilder append = new StringBuilder().append("IllegalStateException preparing MediaRecorder: ");
            e.getMessage();
            releaseMediaRecorder();
            return false;
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            StringBuilder append = new StringBuilder().append("IOException preparing MediaRecorder: ");
            e.getMessage();
            releaseMediaRecorder();
            return false;
        }
        return true;
    }

    Camera.Parameters parameters;

    /**
     * Opens the default camera once the TextureView is ready and starts the preview on it. The
     * preview size comes from CameraHelper.getOptimalVideoSize, given the supported video and
     * preview sizes and the view's size. The Parameters object stays in the parameters field,
     * which flash() later edits and applies again.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The Surface has been created, acquire the camera and tell it where
        // to draw.

        releaseCamera();
        mCamera = CameraHelper.getDefaultCameraInstance();
        if (mCamera != null) {
            parameters = mCamera.getParameters();
            List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
            Camera.Size optimalSize = CameraHelper.getOptimalVideoSize(parameters.getSupportedVideoSizes(), sizes, mPreview.getWidth(), mPreview.getHeight());
            if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P))
                profile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
            else
                profile = CamcorderProfile.get(CamcorderProfile.QUALITY_QVGA);
            profile.videoFrameWidth = optimalSize.width;
            profile.videoFrameHeight = optimalSize.height;
            parameters.setPreviewSize(profile.videoFrameWidth, profile.videoFrameHeight);
            // Continuous-video focus is chosen only when the camera lists it, since setParameters
            // throws when given an unsupported mode.
            boolean isSmoothFocusSupported = false;
            List<String> supportedFocusModes = mCamera.getParameters().getSupportedFocusModes();
            if (supportedFocusModes != null) {
                for (String focusMode : supportedFocusModes) {
                    if (Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO.equals(focusMode)) {
                        isSmoothFocusSupported = true;
                        break;
                    }
                }
            }
            if (isSmoothFocusSupported) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            // A rejected parameter set or preview texture is reported and the preview is still
            // started.
            try {
                mCamera.setParameters(parameters);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                StringBuilder append = new StringBuilder().append("set parameters");
                e.getMessage();
            }
            try {
                mCamera.setPreviewTexture(mPreview.getSurfaceTexture());
            } catch (IOException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                StringBuilder append = new StringBuilder().append("Surface texture is unavailable or unsuitable");
                e.getMessage();
            }
            mCamera.startPreview();
        }
        else{
            // Without a camera only a toast is shown; a later capture tries to open one again in
            // prepareVideoRecorder.
            Toast.makeText(this, getString(R.string.cant_connect_to_camera_pls_close_already_open_camera), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returning false leaves the SurfaceTexture for the app to release; the camera itself is
     * released in onPause.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * Asynchronous task for preparing the {@link MediaRecorder} since it's a blocking
     * operation.
     */
    class MediaPrepareTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * The loader dialog stays up from here until the first timer tick after recording starts,
         * or until onPostExecute closes it on failure.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utility.showProgressDialog_Loader(VideoActivityDir.this,getString(R.string.preparing),"");
        }

        /**
         * Prepares and starts the recorder off the main thread, then schedules the elapsed-time
         * timer with a one-second delay and period. isRecording becomes true only after start()
         * succeeds, so a failed start leaves captureVideo on its start branch.
         */
        @Override
        protected Boolean doInBackground(Void... voids) {
            // initialize video camera
            if (prepareVideoRecorder()) {
                // Camera is available and unlocked, MediaRecorder is prepared,
                // now MediaRecorder is initialized.
                try {
                    if(mMediaRecorder!=null)
                        mMediaRecorder.start();
                }
                catch (Exception e){
                    FirebaseCrashlytics.getInstance().recordException(e);
                    // A start failure returns null, which onPostExecute handles like false.
                    return null;
                }
                // The timer runs on its own daemon thread; each tick is posted to textview so view
                // updates, prompts and saveVideo run on the main thread.
                t = new Timer("hello", true);

                t.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        textview.post(new Runnable() {
                            @Override
                            public void run() {
                                if(!pause) {
                                    textview.setVisibility(View.VISIBLE);
                                    tv_titile.setVisibility(View.GONE);
                                    // seconds rolls over into minute at 60 and minute into hour at
                                    // 60. Example: the 75th tick leaves minute 1 and seconds 15.
                                    if (++seconds == 60) {
                                        seconds = 0;
                                        minute += 1;
                                    }
                                    if (minute == 60) {
                                        minute = 0;
                                        hour += 1;
                                    }
                                    // minute 0 with seconds 1 occurs only on the first tick, which
                                    // is when the loader is closed.
                                    if (minute == 0 && seconds == 1) {
                                        if (!isFinishing())
                                            Utility.dismissDialog_Loader(VideoActivityDir.this);
                                    }

                                    // Progress counts minutes and seconds but not hours, measured
                                    // against the max set from max_time in onCreate.
                                    progressBar.setProgress((minute * 60) + seconds);

                                    // Shows HH : MM : SS with zero padding; for example 1 minute 5
                                    // seconds reads 00 : 01 : 05.
                                    if (seconds >= 0)
                                        textview.setText("" + (hour > 9 ? hour : "0" + hour) + " : " + (minute > 9 ? minute : "0" + minute) + " : " + (seconds > 9 ? seconds : "0" + seconds));
                                    else
                                        textview.setText("00:00:00");

                                    // Timed prompts exist only for carType 1, 2, 3 and 7. At 15
                                    // seconds the exterior prompt plays and an animation starts;
                                    // at max_time minus 15 seconds the interior prompt plays.
                                    // Example: max_time 80 gives prompts at 15 and 65 seconds;
                                    // with max_time 30 both points are 15 and only the exterior
                                    // branch runs.
                                    if (carType.equalsIgnoreCase("1") || carType.equalsIgnoreCase("2") || carType.equalsIgnoreCase("3") || carType.equalsIgnoreCase("7")) {

                                        if (minute > 0) {
                                            totalseconds = 60 * minute + seconds;
                                        } else {
                                            totalseconds = seconds;
                                        }

                                        if (totalseconds == 15) {

                                            if(!carType.equalsIgnoreCase("")){
                                                if(mp!=null)
                                                {
                                                    if(mp.isPlaying())
                                                        mp.stop();
                                                    mp.release();
                                                }
                                            mp= MediaPlayer.create(VideoActivityDir.this, R.raw.v_exterior);

                                            MListener.onPrepared(mp);
                                            }

                                            tv_titile.setText(getString(R.string.vehilce_exterior));
                                            // Animation length follows the cap: max_time up to 50
                                            // uses 22 s for types 1 and 7 and 20 s for types 2 and
                                            // 3, up to 80 uses 30 s and 20 s, anything longer uses
                                            // 45 s and 35 s. The last MyAnimation argument also
                                            // drops from 0.33 to 0.23 to 0.15 across these ranges.
                                            if (max_time <= 50) {
                                                Animation an;
                                                an = new MyAnimation(imageView, dpToPx(130), (float) 0.33);
                                                if (carType.equalsIgnoreCase("1")) {

                                                    an = new MyAnimation(imageView, dpToPx(130), (float) 0.33);
                                                    an.setDuration(22000);

                                                    imageViewcar.setImageResource(R.mipmap.top_view_of_car_grey);
                                                } else if (carType.equalsIgnoreCase("2")) {
                                                    an = new BikeAnimation(imageView, dpToPx(160));
                                                    an.setDuration(20000);
                                                    an.setAnimationListener(new MyAnimationListener());
                                                    imageViewcar.setImageResource(R.mipmap.auto_top_view);

                                                } else if (carType.equalsIgnoreCase("3")) {
                                                    an = new BikeAnimation(imageView, dpToPx(160));
                                                    an.setDuration(20000);
                                                    an.setAnimationListener(new MyAnimationListener());
                                                    imageViewcar.setImageResource(R.mipmap.bike_top_view);
                                                } else if (carType.equalsIgnoreCase("7")) {
                                                    an = new MyAnimation(imageView, dpToPx(135), (float) 0.33);
                                                    an.setDuration(22000);
                                                    imageViewcar.setImageResource(R.mipmap.truck_top_view);
                                                }
                                                // The listener shows the animated image and the
                                                // guide image when the animation starts and hides
                                                // only the animated one when it ends.
                                                an.setAnimationListener(new MyAnimationListener());
                                                imageView.startAnimation(an);

                                            } else if (max_time <= 80) {
                                                Animation an;
                                                an = new MyAnimation(imageView, dpToPx(130), (float) 0.23);
                                                if (carType.equalsIgnoreCase("1")) {

                                                    an = new MyAnimation(imageView, dpToPx(130), (float) 0.23);
                                                    an.setDuration(30000);
                                                    imageViewcar.setImageResource(R.mipmap.top_view_of_car_grey);
                                                } else if (carType.equalsIgnoreCase("2")) {
                                                    an = new BikeAnimation(imageView, dpToPx(160));
                                                    an.setDuration(20000);
                                                    an.setAnimationListener(new MyAnimationListener());
                                                    imageViewcar.setImageResource(R.mipmap.auto_top_view);

                                                } else if (carType.equalsIgnoreCase("3")) {
                                                    an = new BikeAnimation(imageView, dpToPx(160));
                                                    an.setDuration(20000);
                                                    an.setAnimationListener(new MyAnimationListener());
                                                    imageViewcar.setImageResource(R.mipmap.bike_top_view);
                                                } else if (carType.equalsIgnoreCase("7")) {
                                                    an = new MyAnimation(imageView, dpToPx(135), (float) 0.23);
                                                    an.setDuration(30000);
                                                    imageViewcar.setImageResource(R.mipmap.truck_top_view);
                                                }

                                                an.setAnimationListener(new MyAnimationListener());
                                                imageView.startAnimation(an);
                                            } else {
                                                Animation an;
                                                an = new MyAnimation(imageView, dpToPx(135), (float) 0.15);
                                                if (carType.equalsIgnoreCase("1")) {

                                                    an = new MyAnimation(imageView, dpToPx(135), (float) 0.15);

                                                    an.setDuration(45000);
                                                    imageViewcar.setImageResource(R.mipmap.top_view_of_car_grey);
                                                } else if (carType.equalsIgnoreCase("2")) {
                                                    an = new BikeAnimation(imageView, dpToPx(160));
                                                    an.setDuration(35000);
                                                    an.setAnimationListener(new MyAnimationListener());
                                                    imageViewcar.setImageResource(R.mipmap.auto_top_view);

                                                } else if (carType.equalsIgnoreCase("3")) {
                                                    an = new BikeAnimation(imageView, dpToPx(160));
                                                    an.setDuration(35000);
                                                    an.setAnimationListener(new MyAnimationListener());
                                                    imageViewcar.setImageResource(R.mipmap.bike_top_view);
                                                } else if (carType.equalsIgnoreCase("7")) {
                                                    an = new MyAnimation(imageView, dpToPx(140), (float) 0.15);
                                                    an.setDuration(45000);
                                                    imageViewcar.setImageResource(R.mipmap.truck_top_view);
                                                }
                                                an.setAnimationListener(new MyAnimationListener());
                                                imageView.startAnimation(an);
                                            }
                                        } else if (totalseconds == (max_time - 15)) {

                                            // A new player is created for each prompt after the
                                            // previous one is stopped, and started at once.
                                            if(!carType.equalsIgnoreCase("")){
                                                if(mp!=null)
                                                {
                                                    if(mp.isPlaying())
                                                        mp.stop();
                                                    mp.release();
                                                }
                                            mp= MediaPlayer.create(VideoActivityDir.this, R.raw.v_interior);

                                            MListener.onPrepared(mp);
                                            }
                                            // Types 1, 2 and 7 share the interior and odometer
                                            // title; type 3 uses its own odometer title.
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

                                    // When the elapsed time reaches max_time, as split into
                                    // cal_min and cal_sec, the timer is cancelled and saveVideo
                                    // ends the recording. Example: max_time 80 stops on the tick
                                    // that shows 00 : 01 : 20.
                                    if (minute == cal_min && seconds == cal_sec) {
                                        if (t != null)
                                            t.cancel();
                                        saveVideo();
                                    }


                                }

                            }
                        });
                    }
                }, 1000, 1000);
                isRecording = true;
                return true;
            } else {
                // prepare didn't work, release the camera
                releaseMediaRecorder();
                return false;
            }

        }

        /**
         * A false or null result closes the loader and finishes the screen.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            if (result == null || !result) {
                Utility.dismissDialog_Loader(VideoActivityDir.this);
                finish();
                return;
            }
            // inform the user that recording has started
            setCaptureButtonText("Stop");
        }
    }
    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. Example: 130 dp at density 1.5
     * gives 195.0 + 0.5, so 195; at density 2.625 it gives 341.25 + 0.5, so 341.
     */
    public int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }



    /**
     * Drops any click that comes within 600 ms of the previous one, counting clicks that were
     * themselves dropped. Example: clicks at 0, 500 and 1000 ms run only the first, because the
     * third is measured from the dropped second.
     */
    public abstract class OnSingleClickListener implements View.OnClickListener {

        private static final long MIN_CLICK_INTERVAL = 600;

        private long mLastClickTime;

        public abstract void onSingleClick(View v);

        @Override
        public final void onClick(View v) {
            long currentClickTime = SystemClock.uptimeMillis();
            long elapsedTime = currentClickTime - mLastClickTime;
            mLastClickTime = currentClickTime;

            // if already clicked, return
            if (elapsedTime <= MIN_CLICK_INTERVAL)
                return;

            onSingleClick(v);
        }
    }

    /**
     * Toggles the flash through the parameters field saved when the preview started. When not
     * recording, the camera is locked before the change and unlocked after it; while recording it
     * is changed directly. Torch is used when listed, otherwise the mode switches between on and
     * off. Devices without a flash, or whose only flash mode is off, are left as they are, and any
     * exception is reported and then ignored.
     */
    public void flash() {
        try {
            if(!isRecording)
            {
                if (mCamera != null)
                {
                    mCamera.lock();
                }
            }
        }
       catch (Exception e)
        {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        try {
            if(getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                // parameters is the object stored by onSurfaceTextureAvailable; if the preview
                // never started it is null, and the exception this causes lands in the catch
                // below.
                List<String> flashfeature = parameters.getSupportedFlashModes();
                if (flashfeature != null && !flashfeature.isEmpty() && !(flashfeature.size() == 1 && flashfeature.get(0).equals(Camera.Parameters.FLASH_MODE_OFF))) {
                     // The icon is chosen from the mode before the toggle, so a flash that is on
                     // now ends up showing the no-flash icon once it is switched off.
                     if (parameters.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH) || parameters.getFlashMode().equals(Camera.Parameters.FLASH_MODE_ON))
                        button_splash.setImageResource(R.drawable.ic_no_flash);
                    else
                        button_splash.setImageResource(R.drawable.ic_flash_on);

                    if (flashfeature.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                        parameters.setFlashMode(parameters.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH) ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH);
                    } else {
                        parameters.setFlashMode(parameters.getFlashMode().equals(Camera.Parameters.FLASH_MODE_ON) ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_ON);
                    }
                    mCamera.setParameters(parameters);
                }
            }
        }
        catch (Exception e)
        {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        if(!isRecording && mCamera != null) {
            mCamera.unlock();
        }
    }

    /**
     * Only the animated image is cleared and hidden on end; the guide image stays visible for the
     * next prompt.
     */
    private class MyAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
            imageView.setVisibility(View.VISIBLE);
            imageViewcar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            imageView.clearAnimation();
            imageView.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

    }
    /**
     * Automatic stop path, called from the timer when max_time is reached. It works like Recording
     * but sets the start label, which hides the flash button, and picks the next screen by user
     * type rather than mode: BGV users check BGVNewCaseStep3Activity.specialImagesArray, all
     * others the base NewCaseStep3Activity one. The countdown works the same way, with navigation
     * on the fourth tick.
     */
    public void saveVideo() {

        releaseMediaRecorder();
        setCaptureButtonText(getString(R.string.start));
        isRecording = false;
        releaseCamera();
        Toast.makeText(this, getString(R.string.video_saved), Toast.LENGTH_SHORT).show();
        ((LinearLayout)findViewById(R.id.layTimer)).setVisibility(View.VISIBLE);
        captureButton.setVisibility(View.GONE);
        video_path = mOutputFile.getAbsolutePath();
        seconds=5;
        // A new daemon timer replaces the cancelled elapsed timer in t; this method is already on
        // the main thread because the tick that calls it was posted there.
        t = new Timer("hello", true);
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                tvRemaintime.post(new Runnable() {
                    @Override
                    public void run() {
                        if(!pause){
                            if(--seconds==1){
                                if (t != null)
                                    t.cancel();
                                tvRemaintime.setText("0");
                                if(mode!=null && !mode.equalsIgnoreCase(""))
                                {
                                    if(mode!=null && !mode.equalsIgnoreCase("direct"))
                                        Utility.eventTrack(VideoActivityDir.this,"Android|Screen3|VideoCapture|Xpress","Screen3|xpress|xpress case|Navigating to Images Screen",""+(case_id.equals("") ? rowid : case_id));
                                    else
                                        Utility.eventTrack(VideoActivityDir.this,"Android|Screen3|VideoCapture|Direct","Screen3|direct|direct case|Navigating to Images Screen",""+(case_id.equals("") ? rowid : case_id));
                                }
                                else
                                Utility.eventTrack(VideoActivityDir.this,"Android|Screen3|VideoCapture|Normal","Screen3|VideoCapture|normal case|Navigating to Images Screen",""+(case_id.equals("") ? rowid : case_id));
                                if(Pref.getIn().isBGVVuser()){
                                    if(BGVNewCaseStep3Activity.specialImagesArray!=null && BGVNewCaseStep3Activity.specialImagesArray.size()>0){
                                        Intent it = new Intent(VideoActivityDir.this, CameraActivity.class);
                                        video_path = mOutputFile.getAbsolutePath();
                                        it.putExtra("Id_name", 0);
                                        it.putExtra("case_id", case_id);
                                        it.putExtra("arrpos", 0);
                                        it.putExtra("rowid", "" + rowid);
                                        it.putExtra("mode",mode);
                                        startActivity(it);
                                        finish();
                                    } else {
                                        Intent intent = new Intent();
                                        setResult(198, intent);
                                        finish();
                                    }
                                }else {
                                    if (com.meltevel.adroitauto.activities.NewCaseStep3Activity.specialImagesArray!=null && com.meltevel.adroitauto.activities.NewCaseStep3Activity.specialImagesArray.size() > 0) {
                                        Intent it = new Intent(VideoActivityDir.this, CameraActivity.class);
                                        video_path = mOutputFile.getAbsolutePath();
                                        it.putExtra("Id_name", 0);
                                        it.putExtra("case_id", case_id);
                                        it.putExtra("arrpos", 0);
                                        it.putExtra("rowid", "" + rowid);
                                        it.putExtra("mode",mode);
                                        startActivity(it);
                                        finish();
                                    } else {
                                        Intent intent = new Intent();
                                        setResult(198, intent);
                                        finish();
                                    }
                                }
                            }
                            tvRemaintime.setText(""+seconds);
                        }
                    }
                });
            }
        }, 1000, 1000);
    }
    private TextView tvRemaintime;
    private boolean isRecording = false;
    /**
     * Latest heading from event.values[0], rounded to whole degrees.
     */
    float degree;
    HashMap<Integer, Integer> deg_quad = new HashMap<>(); // degree wise quadrant
    HashMap<Integer, Integer> quad_deg = new HashMap<>(); // quadrant wise degree
    /**
     * current_quad is the band number under the latest heading; prev_current_quad is the band just
     * before next_visit_quad, which the heading may fall back to without the error tone.
     */
    int current_quad = 0, prev_current_quad = 0;
    /**
     * new_handler_executed makes the first event schedule the pivot only once; new_pivot_saved
     * turns true one second later, when the bands have been numbered.
     */
    boolean new_pivot_saved = false;
    boolean new_handler_executed = false;
    /**
     * Highest band number reached so far, starting at 0; once it is 12, the band checks in
     * onSensorChanged are skipped.
     */
    int next_visit_quad = 0;
    /**
     * Checks that the heading moves through the twelve 30-degree bands in numbered order. The
     * first event schedules setQuadrants one second later with whatever heading is current then,
     * and every event returns early until that has run. After that, staying in the current band or
     * stepping to the next number updates next_visit_quad and pauses the error tone, falling back
     * one band is accepted quietly, and any other jump plays the tone until the heading is back in
     * an accepted band.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {

        degree = Math.round(event.values[0]);
        if (!new_pivot_saved && !new_handler_executed) {
            new_handler_executed = true;
            // The Handler is bound to the calling thread's Looper; the TimerTask is used here only
            // as a Runnable.
            final Handler h = new Handler();
            h.postDelayed(new TimerTask() {
                @Override
                public void run() {
                    new_pivot_saved = true;
                    setQuadrants(degree);
                }
            }, 1000);
        }
        if (deg_quad.size() == 0 || !new_pivot_saved)
            return;

        // Every 30-degree band is in deg_quad once setQuadrants has run, so this lookup always
        // finds a number.
        current_quad = deg_quad.get(get_Quadrant(degree));

        // The band 30 degrees above next_visit_quad's band has the number one lower, so
        // prev_current_quad is next_visit_quad minus one, with 1 wrapping to 12. Example with
        // pivot band 30: next_visit_quad 2 is band 0, and band 30 has number 1.
        if (next_visit_quad != 0) {
            if(quad_deg.get(next_visit_quad)+30!=360)
                prev_current_quad = deg_quad.get(quad_deg.get(next_visit_quad)+30);
            else
                prev_current_quad = deg_quad.get(0);
        }
        if(next_visit_quad!=12) {

        // Example: with next_visit_quad 3, bands 3 and 4 are accepted, band 2 is the allowed step
        // back, and band 6 starts the tone.
        if((current_quad-next_visit_quad==1) || (current_quad-next_visit_quad==0))
        {
            next_visit_quad=current_quad;
            if(mp1!=null)
            {
                if(mp1.isPlaying())
                    mp1.pause();
            }
        }
        else
        {
            if(prev_current_quad!=current_quad){

                // mp1 is released and set to null in onDestroy, so the tone player is recreated
                // here when needed.
                if(mp1==null)
                mp1= MediaPlayer.create(this, R.raw.v_error);

                if(!mp1.isPlaying())
                mp1.start();
            }
            else
            {
                if(mp1!=null)
                {
                    if(mp1.isPlaying())
                        mp1.pause();
                }
            }
        }
    }

    }

    /**
     * Numbers the twelve 30-degree bands relative to the pivot band. Going upward from the pivot
     * in 30-degree steps, wrapping at 360, the numbers run from 12 down to 1, so the pivot band
     * gets 1 and each band 30 degrees lower gets the next higher number. Example: pivot heading 45
     * gives band 30 number 1, band 0 number 2, band 330 number 3 and band 60 number 12. The return
     * value is the pivot band itself.
     */
    int setQuadrants(float current_degree) {
        int quad, current_quad_deg = get_Quadrant(current_degree);
        quad = current_quad_deg;
        for (int i = 12; i >= 1; i--) {
            quad += 30;
            // Wrapping only at exactly 360 is enough because get_Quadrant always returns a
            // multiple of 30.
            if (quad == 360)
                quad = 0;
            deg_quad.put(quad, i);
            quad_deg.put(i, quad);
        }
        StringBuilder append = new StringBuilder().append(" ").append(deg_quad);
        return quad;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
    /**
     * Releases the recorder and then the camera, in the same order as onPause.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // if we are using MediaRecorder, release it first
        releaseMediaRecorder();
        // release the camera immediately on pause event
        releaseCamera();
    }

    /**
     * Maps a heading to the lower edge of its 30-degree band; each band excludes its lower edge
     * and includes its upper edge. Example: 45 gives 30, 30 gives 0 and 360 gives 330. Values of 0
     * or less and values above 360 fall through to 0.
     */
    int get_Quadrant(float degree) {
        int angle = 0;
        if (degree > 0 && degree <= 30)
            angle = 0;
        else if (degree > 30 && degree <= 60)
            angle = 30;
        else if (degree > 60 && degree <= 90)
            angle = 60;
        else if (degree > 90 && degree <= 120)
            angle = 90;
        else if (degree > 120 && degree <= 150)
            angle = 120;
        else if (degree > 150 && degree <= 180)
            angle = 150;
        else if (degree > 180 && degree <= 210)
            angle = 180;
        else if (degree > 210 && degree <= 240)
            angle = 210;
        else if (degree > 240 && degree <= 270)
            angle = 240;
        else if (degree > 270 && degree <= 300)
            angle = 270;
        else if (degree > 300 && degree <= 330)
            angle = 300;
        else if (degree > 330 && degree <= 360)
            angle = 330;
        return angle;
    }

}
