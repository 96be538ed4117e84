/*
 * Renders a horizontal progress bar for an app download with a state label drawn over it. The
 * state and apk type come from setDownloadState, which invalidates the view, and the percentage
 * comes from setDownloadProgress, which feeds both the gradient drawable and the overlay. On each
 * draw the paint is recoloured for the state. In-progress, paused and failed states draw the label
 * twice, the second copy masked to the progressed width on a scratch bitmap and composited on top.
 */
package com.transsion.appupdate.oslabui.widgets;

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
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.LayoutDirection;
import android.widget.ProgressBar;

import com.transsion.appupdate.R;
import com.transsion.appupdate.download.DownloadState;
import com.transsion.appupdate.utils.Constants;
import com.transsion.appupdate.utils.MeasureUtil;

import java.util.Locale;

public class OsLabDownloadProgressBar extends ProgressBar {

    /**
     * This must be set through setDownloadState before the first draw, since onDraw switches on
     * it.
     */
    private DownloadState mState;
    private Paint mPaint;
    private Context mContext;
    private Bitmap mTmpBitmap;
    private PorterDuffXfermode mPorterDuffXfermode;
    /**
     * Percentage read by the overlay rectangle; INITIAL resets it to 0 during drawing.
     */
    private float mProgress;
    /**
     * When this equals APK_TYPE_UPDATE, the update label is picked over download; the one-argument
     * setter leaves it unchanged.
     */
    private int mApkType = Constants.APK_TYPE_RECOMMEND;

    public OsLabDownloadProgressBar(Context context) {
        super(context, null, android.R.attr.progressBarStyleHorizontal);
        mContext = context;
        init();
    }

    public OsLabDownloadProgressBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public synchronized void setDownloadState(DownloadState state) {
        mState = state;
        invalidate();
    }

    public synchronized void setDownloadState(DownloadState state, int apkType) {
        mState = state;
        mApkType = apkType;

        invalidate();
    }

    /**
     * The value is stored twice: ProgressBar's copy drives the drawable, and mProgress sets the
     * width of the recoloured label.
     */
    public synchronized void setDownloadProgress(int progress) {
        super.setProgress(progress);
        mProgress = progress;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // Finished states and INITIAL draw centred text only; every other state also draws the
        // masked overlay.
        switch (mState) {
            case WAITING:
            case DOWNLOADING:
            case PAUSE:
            case FAILED:
                drawIconAndText(canvas, mState, false, mApkType);
                break;
            case INITIAL:
            case OPENED:
            case FINISHED:
            case INSTALLING:
            case INSTALLED:
                drawIconAndText(canvas, mState, true, mApkType);
                break;
            default:
                drawIconAndText(canvas, mState, false, mApkType);
                break;
        }

    }

    private void init() {
        setIndeterminate(false);
        setIndeterminateDrawable(ContextCompat.getDrawable(mContext, android.R.drawable.progress_indeterminate_horizontal));
        setProgressDrawable(ContextCompat.getDrawable(mContext, R.drawable.oslab_shape_download_progress_gradient));

        // A maximum of 100 makes the raw progress value and the percentage used by the overlay
        // coincide.
        setMax(100);

        mPaint = new Paint();
        mPaint.setDither(true);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setTextAlign(Paint.Align.LEFT);
        mPaint.setTextSize(MeasureUtil.sp2px(mContext, TEXT_SIZE_SP));
        mPaint.setFakeBoldText(true);
        // Created once and reused; it is attached to the paint only while the overlay rectangle is
        // drawn.
        mPorterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    }

    private void drawIconAndText(Canvas canvas, DownloadState state, boolean onlyText, int apkType) {
        // This must come before measuring, because the overlay of the previous frame leaves the
        // paint in the progress-text colour.
        initForState(state);
        String text = getText(state, apkType);

        Rect textBounds = new Rect();
        // Bounds are measured around a baseline at zero, so centerY is negative and subtracting it
        // moves the baseline below the middle.
        mPaint.getTextBounds(text, 0, text.length(), textBounds);

        if (onlyText) {
            // Example: width 120, height 30 and bounds (1,-11) to (41,3) give centerX 21 and
            // centerY -4, so the text starts at (39, 19).
            float textOriginX = getWidth() / 2 - textBounds.centerX();
            float textOriginY = getHeight() / 2 - textBounds.centerY();
            canvas.drawText(text, textOriginX, textOriginY, mPaint);
        } else {
            // bitmap 的高/宽均不应该大于控件的高/宽
            float textOriginX = getWidth() / 2 - getOffsetX(0, textBounds.centerX(), ICON_TEXT_SPACING_DP, true);
            float textOriginY = getHeight() / 2 - textBounds.centerY();
            // The full label is drawn in the state colour; the masked copy later covers only the
            // progressed part.
            canvas.drawText(text, textOriginX, textOriginY, mPaint);

            if (state == DownloadState.INITIAL) {// 此状态完全无值，通过上一个draw即可
                return;
            }

            // The scratch bitmap is reused while the view keeps its size. Erasing it each frame
            // keeps the old label from showing. A zero size makes createBitmap throw.
            Bitmap tmpBitmap = mTmpBitmap != null && mTmpBitmap.getWidth() == getWidth() && mTmpBitmap.getHeight() == getHeight()
                    ? mTmpBitmap : Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            mTmpBitmap = tmpBitmap;
            tmpBitmap.eraseColor(Color.TRANSPARENT);

            Canvas tmpCanvas = new Canvas(tmpBitmap);
            // Drawn at the first pass's origin so the masked copy lines up glyph for glyph.
            tmpCanvas.drawText(text, textOriginX, textOriginY, mPaint);
            mPaint.setXfermode(mPorterDuffXfermode);

           // The overlay colour outlives this draw; initForState restores the state colour next
           // time.
           mPaint.setColor(ContextCompat.getColor(mContext, R.color.download_detail_progress_text));
            RectF rectF;
            // In right-to-left layouts the fill starts from the right: width 300 at progress 50
            // gives 150 to 300, while left to right gives 0 to 150.
            if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == LayoutDirection.RTL) {
                rectF = new RectF(getWidth() * (1.0f - mProgress / 100.f), 0.0f, getWidth(), getHeight());
            } else {
                rectF = new RectF(0, 0, getWidth() * mProgress / 100.f, getHeight());
            }
            // With SRC_IN only glyph pixels inside the rectangle take the new colour; the rest of
            // the scratch bitmap stays transparent.
            tmpCanvas.drawRect(rectF, mPaint);

            canvas.drawBitmap(tmpBitmap, 0, 0, null);
            mPaint.setXfermode(null);

        }

    }

    private void initForState(DownloadState state) {
        // Colours the paint per state. Finished-type states force ProgressBar to 100, and initial
        // or unlisted states force it to 0.
        switch (state) {
            case WAITING:
            case DOWNLOADING:
            case PAUSE:
                mPaint.setColor(ContextCompat.getColor(mContext, R.color.ic_vector_fill_color));
                break;
            case FAILED:
                mPaint.setColor(ContextCompat.getColor(mContext, R.color.ic_vector_fill_color));
                break;
            case INITIAL:
                setProgress(0);
                // Because mProgress is also reset, after INITIAL the overlay starts empty until
                // setDownloadProgress runs again.
                mProgress = 0;
                mPaint.setColor(ContextCompat.getColor(mContext, R.color.ic_vector_fill_color));
                break;
            case OPENED:
            case FINISHED:
            case INSTALLING:
            case INSTALLED:
                setProgress(100);
                mPaint.setColor(ContextCompat.getColor(mContext, R.color.download_detail_progress_text));
                break;
            default:
                setProgress(0);
                mPaint.setColor(ContextCompat.getColor(mContext, R.color.ic_vector_fill_color));
                break;
        }
    }

    private String getText(DownloadState state, int apkType) {
        String downloadBtnText;
        // Shows stop while waiting or downloading; update or download by apk type when paused,
        // failed or initial; installing once finished or installing; open when installed; download
        // for OPENED and the rest.
        switch (state) {
            case WAITING:
                downloadBtnText = mContext.getString(R.string.download_state_stop);
                break;
            case DOWNLOADING:
                downloadBtnText = mContext.getString(R.string.download_state_stop);
                break;
            case PAUSE:
                if (Constants.APK_TYPE_UPDATE == apkType) {
                    downloadBtnText = mContext.getString(R.string.download_state_update);
                } else {
                    downloadBtnText = mContext.getString(R.string.download_state_download);
                }
                break;
            case FAILED:
                if (Constants.APK_TYPE_UPDATE == apkType) {
                    downloadBtnText = mContext.getString(R.string.download_state_update);
                } else {
                    downloadBtnText = mContext.getString(R.string.download_state_download);
                }
                break;
            case INITIAL:
                if (Constants.APK_TYPE_UPDATE == apkType) {
                    downloadBtnText = mContext.getString(R.string.download_state_update);
                } else {
                    downloadBtnText = mContext.getString(R.string.download_state_download);
                }
                break;
            case FINISHED:
                downloadBtnText = mContext.getString(R.string.download_state_installing);
                break;
            case INSTALLING:
                downloadBtnText = mContext.getString(R.string.download_state_installing);
                break;
            case INSTALLED:
                downloadBtnText = mContext.getString(R.string.download_state_open);
                break;
            default:
                downloadBtnText = mContext.getString(R.string.download_state_download);
                break;
        }

        return downloadBtnText;
    }

    /**
     * With width 0, textOnly, centerX 40 and dip2px(5) = 15, totalWidth is 95. The result is 47.5
     * - 15 = 32.5.
     */
    private float getOffsetX(float width, float centerX, float gapDp, boolean textOnly) {
        // For width 0 and textOnly this returns centerX minus half the gap, so the label shifts
        // right of centre by half the gap.
        float totalWidth = width + MeasureUtil.dip2px(mContext, gapDp) + centerX * 2;
        if (textOnly) {
            return totalWidth / 2 - width - MeasureUtil.dip2px(mContext, gapDp);
        }
        return totalWidth / 2 - width;
    }

    /**
     * The 12sp label size is converted to pixels once in init.
     */
    private static final float TEXT_SIZE_SP = 12f;
    private static final float ICON_TEXT_SPACING_DP = 5f;

}
