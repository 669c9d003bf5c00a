package com.meltevel.adroitauto.zoom_image_slider;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.meltevel.adroitauto.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Full-screen viewer for the images in extra "images" (ArrayList of local paths or URLs): swipe
 * between them, pinch or double-tap to zoom, drag to pan a zoomed image. Shows "n / total".
 */
public class ZoomImageAct extends AppCompatActivity {

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zoom_image);
        final ArrayList<String> images = getIntent().getSerializableExtra("images") == null
                ? new ArrayList<String>() : (ArrayList<String>) getIntent().getSerializableExtra("images");
        final TextView count = findViewById(R.id.tv_count);
        ViewPager pager = findViewById(R.id.viewpager);
        pager.setAdapter(new ZoomPagerAdapter(images));
        count.setText(images.isEmpty() ? "" : "1 / " + images.size());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                count.setText((position + 1) + " / " + images.size());
            }
        });
        findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /** Pages of zoomable images, each loaded from a path or URL. */
    public static class ZoomPagerAdapter extends PagerAdapter {
        private final ArrayList<String> images;

        public ZoomPagerAdapter(ArrayList<String> images) {
            this.images = images;
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ZoomImageView view = new ZoomImageView(container.getContext());
            Glide.with(container.getContext()).load(images.get(position)).into(view);
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }

    /** ImageView fitted to its bounds that zooms 1x to 4x and pans while zoomed. */
    public static class ZoomImageView extends AppCompatImageView {
        private static final float MAX_SCALE = 4f;
        private final Matrix base = new Matrix();
        private final Matrix zoom = new Matrix();
        private final Matrix shown = new Matrix();
        private final RectF bounds = new RectF();
        private float scale = 1f;
        private final ScaleGestureDetector scaler;
        private final GestureDetector gestures;

        public ZoomImageView(Context context) {
            this(context, null);
        }

        public ZoomImageView(Context context, AttributeSet attrs) {
            super(context, attrs);
            setScaleType(ScaleType.MATRIX);
            scaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                    return true;
                }
            });
            gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                    if (scale <= 1f) return false;
                    zoom.postTranslate(-dx, -dy);
                    apply();
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    if (scale > 1f) {
                        zoom.reset();
                        scale = 1f;
                        apply();
                    } else {
                        zoomBy(2.5f, e.getX(), e.getY());
                    }
                    return true;
                }
            });
        }

        private void zoomBy(float factor, float px, float py) {
            float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
            zoom.postScale(target / scale, target / scale, px, py);
            scale = target;
            apply();
        }

        /** Fits the image to the view, then applies the zoom, keeping the image over the view. */
        private void apply() {
            Drawable d = getDrawable();
            if (base == null || d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || getWidth() == 0) return;
            base.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
            shown.set(base);
            shown.postConcat(zoom);
            bounds.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            shown.mapRect(bounds);
            float dx = bounds.width() <= getWidth() ? (getWidth() - bounds.width()) / 2f - bounds.left
                    : bounds.left > 0 ? -bounds.left : bounds.right < getWidth() ? getWidth() - bounds.right : 0;
            float dy = bounds.height() <= getHeight() ? (getHeight() - bounds.height()) / 2f - bounds.top
                    : bounds.top > 0 ? -bounds.top : bounds.bottom < getHeight() ? getHeight() - bounds.bottom : 0;
            zoom.postTranslate(dx, dy);
            shown.postTranslate(dx, dy);
            setImageMatrix(shown);
        }

        @Override
        public void setImageDrawable(Drawable drawable) {
            super.setImageDrawable(drawable);
            // ImageView's constructor may set a drawable before this class's fields exist.
            if (zoom == null) return;
            zoom.reset();
            scale = 1f;
            apply();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            apply();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            scaler.onTouchEvent(event);
            gestures.onTouchEvent(event);
            // A zoomed image keeps the drag; at 1x the pager may swipe.
            if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(scale > 1f || event.getPointerCount() > 1);
            return true;
        }
    }
}
