/*
 * Draws a download button on top of a horizontal progress bar: the bar's progress drawable paints
 * the fill, then a centered label chosen from the current DownloadState is painted over it.
 * Callers set the state with setDownloadState, which redraws, and the percent with
 * setDownloadProgress. A state must be set before the first draw because onDraw switches on it. On
 * each draw initForState picks the text color and may force the bar to full, and getText picks the
 * label. For most states the label is drawn twice, so the part lying over the filled region shows
 * in the inverse color.
 */
package com.transsion.appupdate.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.transsion.appupdate.R;
import com.transsion.appupdate.download.DownloadState;
import com.transsion.appupdate.utils.MeasureUtil;

/**
 * 支持所有状态的显示
 */
public class DownloadProgressBar extends ProgressBar {

    private Context mContext;

    /**
     * Shared by all text drawing; its color and xfermode change during a draw, so initForState
     * resets the color at the start of every draw and the xfermode is cleared at the end.
     */
    private Paint mPaint;
    /**
     * Offscreen layer the same size as the view, kept between draws so a bitmap is not allocated
     * each frame; replaced when the view size changes.
     */
    private Bitmap mTmpBitmap;
    /**
     * SRC_IN keeps the source color only where the destination already has alpha, so a rectangle
     * drawn with it recolors just the text pixels beneath it.
     */
    private PorterDuffXfermode mPorterDuffXfermode;

    private static final float TEXT_SIZE_SP = 14;
    private static final float ICON_TEXT_SPACING_DP = 5f;

    // 当前状态
    private DownloadState mState;
    /**
     * Last percent passed to setDownloadProgress, 0 to 100 because max is 100; it sizes the
     * inverse-colored text region and is not changed by the setProgress(100) calls in
     * initForState.
     */
    private float mProgress;

    public DownloadProgressBar(Context context) {
        super(context, null, android.R.attr.progressBarStyleHorizontal);
        mContext = context;
        init();
    }

    public DownloadProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public synchronized void setDownloadState(DownloadState state) {
        mState = state;
        invalidate();
    }

    /**
     * Updates both the bar fill, through ProgressBar, and the copy used to clip the inverse text.
     */
    public synchronized void setDownloadProgress(int progress) {
        super.setProgress(progress);
        mProgress = progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The superclass draws the progress drawable first so the label lands on top of it.
        super.onDraw(canvas);
        // FINISHED, INSTALLING and INSTALLED draw the label once, centered; every other state
        // takes the two-layer path, which stops after one layer for INITIAL.
        switch (mState) {
            case FINISHED:
            case INSTALLING:
            case INSTALLED:
                drawIconAndText(canvas, mState, true);
                break;
            case INITIAL:
            case WAITING:
            case DOWNLOADING:
            case PAUSE:
            case FAILED:
            case OPENED:
            default:
                drawIconAndText(canvas, mState, false);
                break;
        }
    }

    private void init() {
        setIndeterminate(false);
        setIndeterminateDrawable(ContextCompat.getDrawable(mContext, android.R.drawable.progress_indeterminate_horizontal));
        setProgressDrawable(ContextCompat.getDrawable(mContext, R.drawable.shape_download_detail_progress_gradient));
        // A max of 100 lets the progress value be read as a percent, which drawIconAndText divides
        // by 100.
        setMax(100);

        mPaint = new Paint();
        mPaint.setDither(true);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setTextAlign(Paint.Align.LEFT);
        mPaint.setTextSize(MeasureUtil.sp2px(mContext, TEXT_SIZE_SP));
        mPaint.setFakeBoldText(true);

        mPorterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    }

    /**
     * With onlyText true a single centered label is drawn; with false the label is shifted by
     * getOffsetX and, except in INITIAL, covered by an inverse-colored copy clipped to the
     * progress width.
     */
    private void drawIconAndText(Canvas canvas, DownloadState state, boolean onlyText) {
        initForState(state);

        // 文字
        final String text = getText(state);
        // getTextBounds measures relative to a baseline at the origin, so centerY is negative for
        // text above the baseline; subtracting it from half the height puts the glyph box's center
        // at the view's center.
        Rect textBounds = new Rect();
        mPaint.getTextBounds(text, 0, text.length(), textBounds);
        if (onlyText) {
            // getWidth() / 2 is integer division, e.g. a width of 301 gives 150.
            float ltX = getWidth() / 2 - textBounds.centerX();
            float ltY = getHeight() / 2 - textBounds.centerY();
            canvas.drawText(text, ltX, ltY, mPaint);
        } else {
            // 背景文字
            float ltX = getWidth() / 2 - getOffsetX(0, textBounds.centerX(), ICON_TEXT_SPACING_DP, true);
            float ltY = getHeight() / 2 - textBounds.centerY();
            canvas.drawText(text, ltX, ltY, mPaint);
            // INITIAL already paints the label in the inverse color over a bar forced to full, so
            // no overlay is drawn.
            if (state == DownloadState.INITIAL) {
                return;
            }
            // 前景文字
            Bitmap tmpBitmap;
            // The bitmap is reused while the view keeps its size, so it is cleared before each use.
            if (mTmpBitmap != null && mTmpBitmap.getWidth() == getWidth() && mTmpBitmap.getHeight() == getHeight()) {
                tmpBitmap = mTmpBitmap;
            } else {
                tmpBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                mTmpBitmap = tmpBitmap;
            }
            tmpBitmap.eraseColor(Color.TRANSPARENT);
            Canvas tmpCanvas = new Canvas(tmpBitmap);
            // Same position and color as the background label, so the layer holds an exact copy of
            // its pixels.
            tmpCanvas.drawText(text, ltX, ltY, mPaint);
            mPaint.setXfermode(mPorterDuffXfermode);
            mPaint.setColor(ContextCompat.getColor(mContext, R.color.download_detail_progress_text_inverse));
            // Covers the filled part of the bar: width 400 and mProgress 35 give a right edge of
            // 140, so only the label's pixels left of x = 140 turn inverse.
            RectF rect = new RectF(0, 0, getWidth() * mProgress / 100, getHeight());
            tmpCanvas.drawRect(rect, mPaint);
            // A null paint draws the layer as is, placing the recolored pixels over the background
            // label.
            canvas.drawBitmap(tmpBitmap, 0, 0, null);
            // 恢复
            mPaint.setXfermode(null);
        }
    }

    /**
     * Sets the label color and, for INITIAL, OPENED, FINISHED and the default branch, fills the
     * bar to 100 so the label sits on a solid background.
     */
    private void initForState(DownloadState state) {
        switch (state) {
            case INITIAL: // 安装
                setProgress(100);
                mPaint.setColor(ContextCompat.getColor(mContext, R.color.download_detail_progress_text_inverse));
                break;
            case WAITING: // 等待下载
                mPaint.setColor(ContextCompat.getColor(mContext, R.color.download_detail_progress_text));
                break;
            case DOWNLOADING: // 下载中
                mPaint.setColor(ContextCompat.getColor(mContext, R.color.download_detail_progress_text));
                break;
            case PAUSE: // 暂停
                mPaint.setColor(ContextCompat.getColor(mContext, R.color.download_detail_progress_text));
                break;
            case FAILED: // 失败
                mPaint.setColor(ContextCompat.getColor(mContext, R.color.download_detail_progress_text));
                break;
            case OPENED: // 打开
                setProgress(100);
                mPaint.setColor(ContextCompat.getColor(mContext, R.color.download_detail_progress_text_inverse));
                break;
            case FINISHED: // 完成
                setProgress(100);
                mPaint.setColor(ContextCompat.getColor(mContext, R.color.download_detail_progress_text_inverse));
                break;
            case INSTALLING: // 安装中
                mPaint.setColor(ContextCompat.getColor(mContext, R.color.download_detail_progress_text_inverse));
                break;
            case INSTALLED: // 已安装
                mPaint.setColor(ContextCompat.getColor(mContext, R.color.download_detail_progress_text_inverse));
                break;
            default: // 安装
                setProgress(100);
                mPaint.setColor(Color.WHITE);
                break;
        }
    }

    /**
     * WAITING and DOWNLOADING both return the pause string, PAUSE returns continue, FAILED and the
     * default return install, and FINISHED already returns the installing string.
     */
    private String getText(DownloadState state) {
        String text;
        switch (state) {
            case INITIAL: // 安装
                text = mContext.getString(R.string.download_state_install);
                break;
            case WAITING: // 等待, 暂停
                text = mContext.getString(R.string.download_state_pause);
                break;
            case DOWNLOADING: // 下载中, 暂停
                text = mContext.getString(R.string.download_state_pause);
                break;
            case PAUSE: // 暂停, 继续
                text = mContext.getString(R.string.download_state_continue);
                break;
            case FAILED: // 安装
                text = mContext.getString(R.string.download_state_install);
                break;
            case FINISHED: // 完成, 安装中
                text = mContext.getString(R.string.download_state_installing);
                break;
            case INSTALLING: // 安装中
                text = mContext.getString(R.string.download_state_installing);
                break;
            case INSTALLED: // 打开
                text = mContext.getString(R.string.download_state_open);
                break;
            default: // 安装
                text = mContext.getString(R.string.download_state_install);
                break;
        }
        return text;
    }

    /**
     * textWidth receives the text bounds' centerX, about half the label width, which is why it is
     * doubled in the total.
     */
    private float getOffsetX(float iconWidth, float textWidth, float spacing, boolean onlyTextBounds) {
        // Example: iconWidth 0, spacing 5, textWidth 60, and dip2px returns 10. The total is 130.
        // With onlyTextBounds the result is 65 - 0 - 10 = 55, otherwise 65.
        float totalBoundsWidth = iconWidth + MeasureUtil.dip2px(mContext, spacing) + 2 * textWidth;
        if (onlyTextBounds) {
            return totalBoundsWidth / 2 - iconWidth - MeasureUtil.dip2px(mContext, spacing);
        }
        return totalBoundsWidth / 2 - iconWidth;
    }

}
