/*
 * Moves a view along an arc of a circle of radius r and slowly turns it as it goes. initialize
 * sets the centre and the starting point. Each applyTransformation frame then computes the next
 * point on the circle and translates the view by the step from the previous point, while the
 * rotation grows in small increments.
 */
package com.meltevel.adroitauto.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class BikeAnimation extends Animation
{
    private float cx;
    private float cy;
    private float r;
    private float prevX;
    private float prevY;
    private float prevDx;
    private float prevDy;
    private float rot = 0.12f;
    float currentRotation=360;
    private View view;

    public BikeAnimation(View view, float r)
    {
        this.view = view;
        this.r = r;
    }
    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight)
    {
        super.initialize(width, height, parentWidth, parentHeight);
        cx = view.getBottom() + width / 2;
        cy = view.getRight() + height / 2;
        prevX = cx;
        prevY = cy;
    }
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t)
    {
        // At time zero the previous step's translation is applied again and no state advances.
        if (interpolatedTime == 0.0f)
        {
            t.getMatrix().setTranslate(prevDx, prevDy);
            return;
        }


        // The angle sweeps 300 degrees: -90 at t=0, -240 at t=0.5, and -390 wrapped by % 360 to
        // -30 at t=1.
        float angle = -(90 + 300 * interpolatedTime) % 360;
        float x = (float) (cx + r * Math.cos(Math.toRadians(angle)));
        float y = (float) (cy + r * Math.sin(Math.toRadians(angle)));
        // The translation is the step from the previous point, not an offset from the start.
        float dx = prevX - x;
        float dy = prevY - y;


        prevX = x;
        prevY = y;
        prevDx = dx;
        prevDy = dy;
        t.getMatrix().setTranslate(dx, dy);

        // After the first 4% of the run, each frame sets the rotation to -rot and grows rot by
        // 0.32 degrees, until the view's rotation is at or beyond -270.
        if(interpolatedTime > 0.04 && view.getRotation() > -270) {
            view.setRotation(-rot);
            rot = rot + 0.32f;
        }

    }
    @Override
    public boolean willChangeBounds()
    {
        return true;
    }
}
