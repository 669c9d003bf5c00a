package com.meltevel.adroitauto.activities.offlineimages;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.format.DateFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.models.CapturedImages;
import com.meltevel.adroitauto.utils.LocaleManager;
import com.meltevel.adroitauto.utils.LocationUpdates;
import com.meltevel.adroitauto.utils.OnSingleClickListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

/**
 * Takes photos for an offline folder (extras folderpath, folder, count = photos already taken,
 * secs = time allowed, 0 for no limit). Each photo is saved as IMG_<time>.jpg in the folder, the
 * signature shot as signature_<time>.jpg (folder sync and linking look for it by that name), and
 * recorded in table_captured_images (reg_no = folder, uploaded "n", location and capture time),
 * which the gallery, linking and folder sync read. Done, or the end of the time, closes it.
 */
public class CameraActivityOffline extends AppCompatActivity implements SurfaceHolder.Callback {

    private static final int REQUEST_CAMERA = 1;
    private Camera camera;
    private SurfaceHolder holder;
    private String folderPath;
    private String folder;
    private int count;
    private boolean busy;
    private TextView countView;
    private CountDownTimer timer;
    private boolean permissionAsked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        LocaleManager.setLocale(this);
        setContentView(R.layout.activity_camera_offline);
        folderPath = getIntent().getStringExtra("folderpath");
        folder = getIntent().getStringExtra("folder");
        count = getIntent().getIntExtra("count", 0);
        int secs = getIntent().getIntExtra("secs", 0);
        if (folderPath != null) new File(folderPath).mkdirs();

        countView = findViewById(R.id.tv_count);
        countView.setText(String.valueOf(count));
        ((SurfaceView) findViewById(R.id.camera_preview)).getHolder().addCallback(this);
        findViewById(R.id.button_capture).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                takePicture("IMG_");
            }
        });
        findViewById(R.id.btn_signature).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                takePicture("signature_");
            }
        });
        findViewById(R.id.btn_done).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                done();
            }
        });

        final TextView timerView = findViewById(R.id.tv_timer);
        if (secs > 0) {
            timer = new CountDownTimer(secs * 1000L, 1000) {
                @Override
                public void onTick(long left) {
                    timerView.setText(String.format(Locale.ENGLISH, "%02d:%02d", left / 60000, (left / 1000) % 60));
                }

                @Override
                public void onFinish() {
                    done();
                }
            }.start();
        } else {
            timerView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else if (!permissionAsked) {
            permissionAsked = true;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    @Override
    protected void onPause() {
        releaseCamera();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (timer != null) timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CAMERA) return;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            Toast.makeText(this, getString(R.string.need_camera_permission), Toast.LENGTH_SHORT).show();
        }
    }

    private void openCamera() {
        if (camera != null) return;
        try {
            camera = Camera.open();
            if (camera == null) throw new RuntimeException("no back camera");
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, info);
            int[] degrees = {0, 90, 180, 270};
            int rotation = (info.orientation - degrees[getWindowManager().getDefaultDisplay().getRotation() % 4] + 360) % 360;
            camera.setDisplayOrientation(rotation);
            Camera.Parameters params = camera.getParameters();
            params.setRotation(rotation);
            Camera.Size best = null;
            List<Camera.Size> sizes = params.getSupportedPictureSizes();
            if (sizes != null) {
                for (Camera.Size size : sizes) {
                    if (size.width <= 1920 && (best == null || size.width * size.height > best.width * best.height)) best = size;
                }
            }
            if (best != null) params.setPictureSize(best.width, best.height);
            camera.setParameters(params);
            if (holder != null) startPreview();
        } catch (RuntimeException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            releaseCamera();
            Toast.makeText(this, getString(R.string.cant_connect_to_camera_pls_close_already_open_camera), Toast.LENGTH_SHORT).show();
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void releaseCamera() {
        if (camera == null) return;
        camera.stopPreview();
        camera.release();
        camera = null;
        busy = false;
    }

    private void takePicture(final String prefix) {
        if (camera == null || busy || folderPath == null) return;
        busy = true;
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera cam) {
                if (camera != null) camera.startPreview();
                if (data == null || data.length == 0) {
                    busy = false;
                    return;
                }
                savePicture(data, prefix);
            }
        });
    }

    /** Writes the JPEG and its table_captured_images row off the main thread. */
    private void savePicture(final byte[] jpeg, String prefix) {
        final Date now = new Date();
        final File file = new File(folderPath, prefix + DateFormat.format("yyyyMMdd_HHmmss", now) + "_" + (now.getTime() % 1000) + ".jpg");
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                FileOutputStream out = new FileOutputStream(file);
                try {
                    out.write(jpeg);
                } finally {
                    out.close();
                }
                CapturedImages row = new CapturedImages();
                row.setCaptured_time(DateFormat.format("dd-MM-yyyy HH:mm:ss", now).toString());
                row.setLatitude("" + LocationUpdates.lat);
                row.setLongitude("" + LocationUpdates.lng);
                row.setReg_no(folder);
                row.setFolder_path(folderPath);
                row.setImage_path(file.getAbsolutePath());
                row.setUploaded("n");
                row.setSegment_image_name("");
                LocalDB.getInstance(CameraActivityOffline.this).getDb().meltevelDao().insertCapturedImage(row);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onComplete() {
                count++;
                countView.setText(String.valueOf(count));
                busy = false;
            }

            @Override
            public void onError(Throwable e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                file.delete();
                busy = false;
            }
        });
    }

    private void done() {
        if (timer != null) timer.cancel();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder surfaceHolder) {
        holder = surfaceHolder;
        if (camera != null) startPreview();
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder surfaceHolder) {
        holder = null;
        if (camera != null) camera.stopPreview();
    }
}
