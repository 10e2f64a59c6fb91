/*
 * Draws a dot on a SeekBar for each ad cue point. Each dot sits along the progress drawable's
 * width in proportion to the cue's position relative to the bar's max.
 */
package com.akamai.amp.uimobile.generic.media;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.akamai.amp.ads.AdsInfo;

import java.util.List;

/**
 * An extension of SeekBar allowing to draw CuePoint on the bar
 */
public class CuePointSeekBar extends SeekBar {
    private double pos = 0;
    private List<AdsInfo> cuePoints;
    private Paint dotsPaint;

    public CuePointSeekBar(Context context) {
        super(context);

        dotsPaint = new Paint();
        dotsPaint.setAntiAlias(true);
    }

    public CuePointSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        dotsPaint = new Paint();
        dotsPaint.setAntiAlias(true);
        // Only this constructor sets a dot colour; the other two keep the paint's default until
        // setDotsColor is called.
        setDotsColor(Color.YELLOW);
    }

    public CuePointSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        dotsPaint = new Paint();
        dotsPaint.setAntiAlias(true);
    }

    /**
     * Sets the dots paint color
     *
     * @param dotsColor color of the cue point dots
     */
    public void setDotsColor(int dotsColor) {
        dotsPaint.setColor(dotsColor);
    }

    /**
     * The list is kept as given and read on the next draw.
     */
    public void setCuePoints(List<AdsInfo> cuePoints) {
        this.cuePoints = cuePoints;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // With no list set, only the stock bar is drawn.
        if (cuePoints == null) {
            return;
        }

        int width = getProgressDrawable().getBounds().right;
        // Half the view height vertically centres the dots, which have a radius of 5 pixels.
        int height = getHeight() / 2;
        double progressCount = getMax();

        for (AdsInfo cuePoint : cuePoints) {
            double progress = cuePoint.positionInStream / progressCount;
            // Example: a cue at 30 with max 120 and width 600 gives progress 0.25, so pos = 600 *
            // 0.25 + 45 = 195, including the fixed 45-pixel offset.
            pos = width * progress + 45;

            canvas.drawCircle((float) pos, height, 5, dotsPaint);
        }
    }
}
