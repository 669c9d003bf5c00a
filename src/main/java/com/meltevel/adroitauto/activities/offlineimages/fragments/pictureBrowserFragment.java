package com.meltevel.adroitauto.activities.offlineimages.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.offlineimages.utils.pictureFacer;
import com.meltevel.adroitauto.zoom_image_slider.ZoomImageAct;

import java.util.ArrayList;

/**
 * Browses a folder's media full screen over the grid, starting at the tapped one: swipe between
 * them, zoom as in ZoomImageAct, with "n / total  name" below. Back closes it (the host adds it to
 * the back stack).
 */
public class pictureBrowserFragment extends Fragment {

    private ArrayList<pictureFacer> allImages = new ArrayList<>();
    private int position;

    public pictureBrowserFragment() {
    }

    public static pictureBrowserFragment newInstance(ArrayList<pictureFacer> allImages, int imagePosition, Context anim) {
        pictureBrowserFragment fragment = new pictureBrowserFragment();
        Bundle args = new Bundle();
        args.putSerializable("pictures", allImages);
        args.putInt("position", imagePosition);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().getSerializable("pictures") != null) {
            allImages = (ArrayList<pictureFacer>) getArguments().getSerializable("pictures");
            position = getArguments().getInt("position");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_picture_browser, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final TextView name = view.findViewById(R.id.tv_count);
        ArrayList<String> paths = new ArrayList<>();
        for (pictureFacer p : allImages) paths.add(p.getPicturePath());
        ViewPager pager = view.findViewById(R.id.viewpager);
        // The tapped grid cell is the shared element named position + "picture".
        ViewCompat.setTransitionName(pager, position + "picture");
        pager.setAdapter(new ZoomImageAct.ZoomPagerAdapter(paths));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int page) {
                showName(name, page);
            }
        });
        pager.setCurrentItem(position, false);
        showName(name, position);
    }

    private void showName(TextView name, int page) {
        if (page < 0 || page >= allImages.size()) return;
        name.setText((page + 1) + " / " + allImages.size() + "  " + allImages.get(page).getPicturName());
    }
}
