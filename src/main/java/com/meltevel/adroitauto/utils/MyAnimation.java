/*
 * Moves a view along a circular arc of radius r while tilting it a little more on each frame.
 * initialize takes the arc center from the view's bounds and stores it as the previous point. Each
 * applyTransformation call then computes the current point on the arc, translates by its
 * difference from the previous point and updates the view's rotation.
 */
package com.meltevel.adroitauto.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class MyAnimation extends Animation {

    private float prevDx;
    private float prevDy;
    private float prevX;
    private float prevY;
    private float cx;
    private float cy;
    private View view;
    float currentRotation = 360.0F;
    private float r;
    /**
     * Rotation step in degrees; it is applied as -rot and grows by add_rot on each frame.
     */
    private float rot = 0.12F;
    private float add_rot;

    public MyAnimation(View view, float r, float add_rot) {
        this.view = view;
        this.r = r;
        this.add_rot = add_rot;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        int width2 = width / 2, height2 = height / 2;
        cx = view.getBottom() + width2;
        cy = view.getRight() + height2;
        prevX = cx;
        prevY = cy;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // At time 0 the last offset is reused and the stored points do not advance.
        if (interpolatedTime == 0.0f) {
            t.getMatrix().setTranslate(prevDx, prevDy);
            return;
        }
        // Moves the view along a circular arc of radius r around (cx, cy).
        float degrees = -(90.0F+(300.0F * interpolatedTime)) % 360;
        // The angle goes from -90 at the start to -390 % 360 = -30 at the end, a 300-degree sweep;
        // sin(-90°) is -1, so the path begins r above the center in screen coordinates.
        float r_radian = (float) Math.toRadians((double) degrees);
        float x_prime = (float) (cx + r * Math.cos(r_radian));
        float y_prime = (float) (cy + r * Math.sin(r_radian));

        // Because setTranslate replaces the matrix on each frame, the offset is only this frame's
        // step from the new point back to the previous one, not a running total.
        float dx = prevX - x_prime;
        float dy = prevY - y_prime;

        prevX = x_prime;
        prevY = y_prime;
        prevDx = dx;
        prevDy = dy;

        t.getMatrix().setTranslate(dx, dy);
        // After 4% of the duration, each frame sets the rotation to -rot while it is above -270;
        // with add_rot 2 this gives -0.12, -2.12, -4.12 degrees.
        if (interpolatedTime > 0.04){
            if (view.getRotation() > -270){
                view.setRotation(-rot);
                rot += add_rot;
            }
        }
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }

}
