/*
 * Overlays the focus_focused drawable stretched to a given rectangle while touch mode is on.
 * setHaveTouch only stores the state and does not invalidate, so callers must trigger a redraw
 * themselves.
 */
package com.meltevel.adroitauto.camera2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.meltevel.adroitauto.R;

public class DrawingView extends View {
    private boolean haveTouch = false;
    private Rect touchArea;

    public DrawingView(final Context context, final AttributeSet set) {
        super(context, set);
    }

    public void setHaveTouch(final boolean val, final Rect rect) {
        haveTouch = val;
        touchArea = rect;
    }

    @Override
    public void onDraw(final Canvas canvas) {
        // touchArea must be non-null whenever haveTouch is true; the drawable is reloaded on each
        // draw.
        if (haveTouch) {

            Drawable back = ContextCompat.getDrawable(getContext(), R.mipmap.focus_focused);
            back.setBounds(touchArea.left, touchArea.top, touchArea.right, touchArea.bottom);
            back.draw(canvas);

        }
    }
}
