/*
 * Draws the scan frame over the camera preview on every onDraw: four mask rectangles around a
 * centred square, then the square's outline, then the notice below it. Colours, stroke width and
 * text size are read once in the constructor. setNoticeStr and drawViewfinder only invalidate the
 * view, which triggers the redraw.
 */
package com.drarodor.cloud2.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.drarodor.cloud2.R;

/**
 * Lies over the camera preview: dims all but a centred square frame where the code belongs, and
 * writes the notice under the frame (the screen's notice, else the default hint).
 */
public final class ViewfinderView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int maskColor;
    private final int frameColor;
    private final int textColor;
    private final float frameStroke;
    private String noticeStr;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources resources = getResources();
        maskColor = resources.getColor(R.color.viewfinder_mask);
        frameColor = resources.getColor(R.color.viewfinder_frame);
        textColor = resources.getColor(R.color.white);
        // Three density-independent pixels, converted to pixels.
        frameStroke = 3 * resources.getDisplayMetrics().density;
        // 14sp; scaledDensity also follows the user's font scale.
        paint.setTextSize(14 * resources.getDisplayMetrics().scaledDensity);
        // Centre alignment makes the x passed to drawText the middle of the text, so width / 2
        // centres it.
        paint.setTextAlign(Paint.Align.CENTER);
        noticeStr = resources.getString(R.string.capture_notice);
    }

    public void setNoticeStr(String noticeStr) {
        this.noticeStr = noticeStr;
        invalidate();
    }

    public void drawViewfinder() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // For example, a 1080 by 1920 view gives side 675, left 202, top 622, right 877 and bottom
        // 1297.
        int side = Math.min(width, height) * 5 / 8;
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        int right = left + side;
        int bottom = top + side;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(maskColor);
        // The left and right strips span only from top to bottom, so the four rectangles cover
        // everything outside the square without overlapping, and a translucent mask is never
        // painted twice.
        canvas.drawRect(0, 0, width, top, paint);
        canvas.drawRect(0, top, left, bottom, paint);
        canvas.drawRect(right, top, width, bottom, paint);
        canvas.drawRect(0, bottom, width, height, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(frameStroke);
        paint.setColor(frameColor);
        // The stroke is centred on the square's edge, so half of its width lies over the mask.
        canvas.drawRect(left, top, right, bottom, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        // The baseline sits two text heights below the frame; with a text size of 42 px, that is
        // bottom + 84.
        canvas.drawText(noticeStr, width / 2f, bottom + 2 * paint.getTextSize(), paint);
    }
}
