package com.dortaren.android.whalen.wiget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A SeekBar that draws the label of its progress above the thumb. The labels come from a string
 * array (android:entries in the layout, or setLabels). The listener hears only the user: it is
 * called when a drag ends, never for setProgress from code.
 */
public class MarkSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {

    public interface OnSeekBarChangedListener {
        void onProgressChanged(MarkSeekBar markSeekBar, int progress);
    }

    private OnSeekBarChangedListener mListener;
    private String[] mLabels;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MarkSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        mPaint.setTextAlign(Paint.Align.CENTER);
        super.setOnSeekBarChangeListener(this);
        int labels = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "entries", 0);
        if (labels != 0) {
            setLabels(labels);
        }
    }

    public void setSeekBarChangedListener(OnSeekBarChangedListener listener) {
        mListener = listener;
    }

    /**
     * Shows the strings of the array as labels; the bar gets one step a label.
     */
    public void setLabels(int arrayId) {
        mLabels = getResources().getStringArray(arrayId);
        setMax(mLabels.length - 1);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mLabels != null && getThumb() != null) {
            canvas.drawText(mLabels[getProgress()], getPaddingLeft() + getThumb().getBounds().centerX(),
                    mPaint.getTextSize(), mPaint);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (mListener != null) {
            mListener.onProgressChanged(this, getProgress());
        }
    }
}
