package com.meltevel.adroitauto.activities;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

/**
 * One-time-code field drawn as a row of boxes, one character per box. Each box gets the item
 * background (in the selected state for the box being typed into) and a rounded outline; the
 * cursor blinks in the current box, and a newly typed character can pop in. Input is limited to
 * the item count.
 */
public class OTPinView extends AppCompatEditText {

    private static final int[] SELECTED = {android.R.attr.state_selected};
    private static final int[] NORMAL = {};
    private int itemCount = 4;
    private int itemWidth;
    private int itemHeight;
    private int itemRadius;
    private int itemSpacing;
    private int lineWidth;
    private int cursorWidth;
    private int cursorColor;
    private boolean animationEnable;
    private boolean pinCursorVisible = true;
    private boolean hideLineWhenFilled;
    private boolean blinkOn = true;
    private float popScale = 1f;
    private Drawable itemBackground;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    private final Runnable blink = new Runnable() {
        @Override
        public void run() {
            blinkOn = !blinkOn;
            invalidate();
            postDelayed(this, 500);
        }
    };

    public OTPinView(Context context) {
        this(context, null);
    }

    public OTPinView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.editTextStyle);
        float density = getResources().getDisplayMetrics().density;
        itemWidth = itemHeight = (int) (48 * density);
        itemRadius = 0;
        itemSpacing = (int) (5 * density);
        lineWidth = cursorWidth = (int) (2 * density);
        cursorColor = getCurrentTextColor();
        setBackground(null);
        super.setCursorVisible(false);
        setLongClickable(false);
        setTextIsSelectable(false);
        setItemCount(itemCount);
    }

    public void setItemCount(int count) {
        itemCount = count;
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(count)});
        requestLayout();
    }

    public void setItemHeight(int height) {
        itemHeight = height;
        requestLayout();
    }

    public void setItemWidth(int width) {
        itemWidth = width;
        requestLayout();
    }

    public void setItemRadius(int radius) {
        itemRadius = radius;
        invalidate();
    }

    public void setItemSpacing(int spacing) {
        itemSpacing = spacing;
        requestLayout();
    }

    public void setLineWidth(int width) {
        lineWidth = width;
        invalidate();
    }

    public void setAnimationEnable(boolean enable) {
        animationEnable = enable;
    }

    @Override
    public void setCursorVisible(boolean visible) {
        pinCursorVisible = visible;
        invalidate();
    }

    public void setCursorColor(int color) {
        cursorColor = color;
        invalidate();
    }

    public void setCursorWidth(int width) {
        cursorWidth = width;
        invalidate();
    }

    public void setItemBackgroundColor(int color) {
        setItemBackground(new ColorDrawable(color));
    }

    public void setItemBackgroundResources(int resId) {
        setItemBackground(ContextCompat.getDrawable(getContext(), resId));
    }

    public void setItemBackground(Drawable background) {
        itemBackground = background;
        invalidate();
    }

    public void setHideLineWhenFilled(boolean hide) {
        hideLineWhenFilled = hide;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = itemCount * itemWidth + Math.max(0, itemCount - 1) * itemSpacing + getPaddingLeft() + getPaddingRight();
        int height = itemHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        CharSequence text = getText() == null ? "" : getText();
        int current = Math.min(text.length(), itemCount - 1);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(getTextSize());
        for (int i = 0; i < itemCount; i++) {
            float left = getPaddingLeft() + i * (itemWidth + itemSpacing);
            box.set(left, getPaddingTop(), left + itemWidth, getPaddingTop() + itemHeight);
            if (itemBackground != null) {
                itemBackground.setBounds((int) box.left, (int) box.top, (int) box.right, (int) box.bottom);
                itemBackground.setState(i == current && isFocused() ? SELECTED : NORMAL);
                itemBackground.draw(canvas);
            }
            if (lineWidth > 0 && !(hideLineWhenFilled && i < text.length())) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(lineWidth);
                paint.setColor(i == current && isFocused() ? cursorColor : getCurrentHintTextColor());
                box.inset(lineWidth / 2f, lineWidth / 2f);
                canvas.drawRoundRect(box, itemRadius, itemRadius, paint);
                box.inset(-lineWidth / 2f, -lineWidth / 2f);
            }
            paint.setStyle(Paint.Style.FILL);
            if (i < text.length()) {
                float scale = i == text.length() - 1 ? popScale : 1f;
                paint.setColor(getCurrentTextColor());
                paint.setTextSize(getTextSize() * scale);
                canvas.drawText(String.valueOf(text.charAt(i)), box.centerX(), box.centerY() - (paint.ascent() + paint.descent()) / 2f, paint);
                paint.setTextSize(getTextSize());
            } else if (i == current && pinCursorVisible && isFocused() && blinkOn) {
                paint.setColor(cursorColor);
                float half = getTextSize() / 2f;
                canvas.drawRect(box.centerX() - cursorWidth / 2f, box.centerY() - half, box.centerX() + cursorWidth / 2f, box.centerY() + half, paint);
            }
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (animationEnable && lengthAfter > lengthBefore) {
            ValueAnimator pop = ValueAnimator.ofFloat(0.5f, 1f);
            pop.setDuration(150);
            pop.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    popScale = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            pop.start();
        }
        if (getText() != null && getSelectionEnd() != getText().length()) setSelection(getText().length());
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // The caret always stays after the last character.
        if (getText() != null && selEnd != getText().length()) setSelection(getText().length());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        removeCallbacks(blink);
        postDelayed(blink, 500);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(blink);
        super.onDetachedFromWindow();
    }
}
