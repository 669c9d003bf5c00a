package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;

/**
 * Replaces MPAndroidChart's PieChart (not served by the registry) with the part the app uses: it
 * draws the data set's slices clockwise from the top in onDraw, with slice gaps, a centre hole
 * (percent of the radius) holding the centre text, optional value and entry labels, the
 * description and legend when enabled, and a tapped slice moved out by the selection shift when
 * highlighting is on.
 */
public class PieChart extends View {

    /** The on/off switch that the library's Description and Legend share. */
    public static class ComponentBase {
        boolean enabled = true;

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }

    private final ComponentBase description = new ComponentBase();
    private final ComponentBase legend = new ComponentBase();
    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private PieData data;
    private CharSequence centerText = "";
    private float holeRadiusPercent = 50f;
    private boolean drawEntryLabels = true;
    private boolean drawMarkers = true;
    private int highlighted = -1;

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public ComponentBase getDescription() {
        return description;
    }

    public ComponentBase getLegend() {
        return legend;
    }

    public void setCenterText(CharSequence text) {
        centerText = text == null ? "" : text;
        invalidate();
    }

    public void setDrawEntryLabels(boolean enabled) {
        drawEntryLabels = enabled;
        invalidate();
    }

    /** Markers need a marker view, which this chart has none of; the flag is kept as given. */
    public void setDrawMarkers(boolean enabled) {
        drawMarkers = enabled;
    }

    public void setHoleRadius(float percent) {
        holeRadiusPercent = percent;
        invalidate();
    }

    public void setData(PieData data) {
        this.data = data;
        highlighted = -1;
        invalidate();
    }

    private float dp(float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    private float total(List<PieEntry> entries) {
        float sum = 0f;
        for (PieEntry e : entries) sum += Math.abs(e.getValue());
        return sum;
    }

    private float radius(PieDataSet set) {
        return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom()) / 2f
                - (set.isHighlightEnabled() ? dp(set.getSelectionShift()) : 0f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        PieDataSet set = data == null ? null : data.getDataSet();
        float sum = set == null ? 0f : total(set.getEntries());
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(dp(12));
        if (sum <= 0f) {
            canvas.drawText("No chart data available.", cx, cy, textPaint);
            return;
        }
        float r = radius(set);
        if (r <= 0f) return;
        List<PieEntry> entries = set.getEntries();
        float gapDeg = entries.size() > 1 ? (float) Math.toDegrees(dp(set.getSliceSpace()) / r) : 0f;
        float start = 270f;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = 360f * Math.abs(entries.get(i).getValue()) / sum;
            if (sweep <= 0f) continue;
            float ri = r + (i == highlighted ? dp(set.getSelectionShift()) : 0f);
            oval.set(cx - ri, cy - ri, cx + ri, cy + ri);
            slicePaint.setColor(set.getColor(i));
            canvas.drawArc(oval, start + gapDeg / 2f, Math.max(0f, sweep - gapDeg), true, slicePaint);
            drawSliceText(canvas, set, entries.get(i), cx, cy, r, start + sweep / 2f);
            start += sweep;
        }
        float hole = r * holeRadiusPercent / 100f;
        if (hole > 0f) {
            slicePaint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, hole, slicePaint);
        }
        textPaint.setColor(Color.BLACK);
        String[] lines = centerText.toString().split("\n");
        float lineHeight = textPaint.getFontSpacing();
        float y = cy - (lines.length - 1) * lineHeight / 2f - (textPaint.ascent() + textPaint.descent()) / 2f;
        for (String line : lines) {
            canvas.drawText(line, cx, y, textPaint);
            y += lineHeight;
        }
        drawComponents(canvas, set);
    }

    private void drawSliceText(Canvas canvas, PieDataSet set, PieEntry entry, float cx, float cy, float r, float midDeg) {
        String label = entry.getLabel();
        boolean value = set.isDrawValuesEnabled();
        boolean name = drawEntryLabels && label != null && !label.isEmpty();
        if (!value && !name) return;
        float mid = r * (1f + holeRadiusPercent / 100f) / 2f;
        float x = cx + mid * (float) Math.cos(Math.toRadians(midDeg));
        float y = cy + mid * (float) Math.sin(Math.toRadians(midDeg));
        textPaint.setColor(set.getValueTextColor());
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, set.getValueTextSize(), getResources().getDisplayMetrics()));
        if (value) {
            String v = entry.getValue() == (long) entry.getValue() ? String.valueOf((long) entry.getValue()) : String.valueOf(entry.getValue());
            canvas.drawText(v, x, y, textPaint);
            y += textPaint.getFontSpacing();
        }
        if (name) canvas.drawText(label, x, y, textPaint);
    }

    private void drawComponents(Canvas canvas, PieDataSet set) {
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(dp(8));
        if (description.enabled) {
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText("Description Label", getWidth() - getPaddingRight() - dp(5), getHeight() - getPaddingBottom() - dp(5), textPaint);
        }
        if (legend.enabled) {
            textPaint.setTextAlign(Paint.Align.LEFT);
            float box = dp(8), x = getPaddingLeft() + dp(5), y = getHeight() - getPaddingBottom() - dp(5);
            for (int i = 0; i < set.getEntries().size(); i++) {
                slicePaint.setColor(set.getColor(i));
                canvas.drawRect(x, y - box, x + box, y, slicePaint);
                String label = set.getEntries().get(i).getLabel();
                x += box + dp(4);
                if (label != null && !label.isEmpty()) {
                    canvas.drawText(label, x, y, textPaint);
                    x += textPaint.measureText(label) + dp(8);
                }
            }
        }
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        PieDataSet set = data == null ? null : data.getDataSet();
        if (set == null || !set.isHighlightEnabled()) return super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - getWidth() / 2f, dy = event.getY() - getHeight() / 2f;
            float dist = (float) Math.hypot(dx, dy), r = radius(set);
            int hit = -1;
            float sum = total(set.getEntries());
            if (sum > 0f && dist <= r && dist >= r * holeRadiusPercent / 100f) {
                float angle = ((float) Math.toDegrees(Math.atan2(dy, dx)) - 270f + 720f) % 360f, start = 0f;
                for (int i = 0; i < set.getEntries().size() && hit < 0; i++) {
                    start += 360f * Math.abs(set.getEntries().get(i).getValue()) / sum;
                    if (angle < start) hit = i;
                }
            }
            highlighted = hit == highlighted ? -1 : hit;
            invalidate();
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
