package com.meltevel.adroitauto.camera2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.utils.LocationUpdates;

import java.io.File;
import java.util.Date;

/**
 * Common part of the camera fragments: the preview, the flash switch and the shutter. A shot is
 * written to target(), stamped with the time and the last location fix in the static
 * CameraFragmentNew.capturedtime/lat/lng, and handed to onPhotoSaved. Layout
 * fragment_camera_capture.
 */
public abstract class CameraAPIFragment extends Fragment implements ActivityInterface {
    /**
     * Set by CameraAPIClient.start; built from the arguments when the fragment was restored.
     */
    CameraPresenter presenter;
    FrameLayout container;
    TextView title;
    ImageView flash, shutter, done;
    private boolean busy;

    /**
     * The file for the next shot, or null when there is nothing left to take.
     */
    abstract File target();

    abstract void onPhotoSaved(File file);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera_capture, parent, false);
        container = view.findViewById(R.id.camera_preview);
        title = view.findViewById(R.id.tv_camera_title);
        flash = view.findViewById(R.id.iv_camera_flash);
        shutter = view.findViewById(R.id.iv_camera_shutter);
        done = view.findViewById(R.id.iv_camera_done);
        shutter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                capture();
            }
        });
        flash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flash.setImageResource(presenter().switchFlash() ? R.drawable.ic_flash_on : R.drawable.ic_no_flash);
            }
        });
        return view;
    }

    CameraPresenter presenter() {
        if (presenter == null) {
            Bundle args = getArguments() != null ? getArguments() : new Bundle();
            presenter = new CameraPresenter(
                    CameraAPI.LensFacing.valueOf(args.getString(CameraAPIClient.ARG_LENS_FACING, CameraAPI.LensFacing.BACK.name())),
                    args.getInt(CameraAPIClient.ARG_MAX_SIZE, 1000), null);
        }
        return presenter;
    }

    /**
     * Opens the camera once the view exists; the host calls this from its onResume and the
     * fragment from its own. A camera that cannot be opened closes the screen.
     */
    @Override
    public void resume() {
        if (container == null || !isAdded()) {
            return;
        }
        if (presenter().open(getActivity(), container)) {
            flash.setVisibility(presenter().hasFlash() ? View.VISIBLE : View.GONE);
            flash.setImageResource(presenter().isFlashOn() ? R.drawable.ic_flash_on : R.drawable.ic_no_flash);
        } else {
            Toast.makeText(getActivity(), getString(R.string.cant_connect_to_camera_pls_close_already_open_camera), Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
    }

    @Override
    public void backPressed() {
        getActivity().finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        resume();
    }

    @Override
    public void onPause() {
        presenter().close();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        container = null;
        super.onDestroyView();
    }

    void capture() {
        final File file = target();
        if (busy || file == null) {
            return;
        }
        busy = true;
        presenter().takePicture(file, new CameraPresenter.PhotoListener() {
            @Override
            public void onPhotoSaved(File saved) {
                busy = false;
                if (!isAdded()) {
                    return;
                }
                if (saved == null) {
                    Toast.makeText(getActivity(), getString(R.string.try_again), Toast.LENGTH_SHORT).show();
                    return;
                }
                CameraFragmentNew.capturedtime = DateFormat.format("dd-MM-yyyy HH:mm:ss", new Date()).toString();
                CameraFragmentNew.lat = "" + LocationUpdates.lat;
                CameraFragmentNew.lng = "" + LocationUpdates.lng;
                CameraAPIFragment.this.onPhotoSaved(saved);
            }
        });
    }

    void finishWith(int resultCode, Intent data) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.setResult(resultCode, data);
            activity.finish();
        }
    }
}
