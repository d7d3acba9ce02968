/*
 * Draws a ring gauge for a whole-number share, with a title and a subtitle centred inside it. The
 * constructor reads the layout attributes once and sets up four paints. After that,
 * animateProgressTo is the only thing that changes progress. Each animation frame stores the new
 * value and invalidates the view, and onDraw rebuilds the ring from progress, title and subTitle.
 * Only one animation runs at a time, because starting another cancels the one held in animator.
 */
package com.lorronor.apkbackup.restore.tool.sdCard;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lorronor.apkbackup.restore.tool.R;

/**
 * A ring that shows a share in percent (0 to 100), with a title and a subtitle in its middle.
 * The layout gives the ring's colour and the first title and subtitle.
 */
public class CircularProgressBar extends View {

    /** Told when an animation of the ring starts, at each step with the value shown, and at its end. */
    public interface ProgressAnimationListener {
        void onAnimationStart();

        void onAnimationProgress(int progress);

        void onAnimationFinish();
    }

    /**
     * The track paint draws a full circle behind the arc; the progress paint draws the arc over it
     * with the same 12 dp stroke, so the two line up exactly.
     */
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint subTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused on every onDraw call so that drawing allocates no new rectangle.
     */
    private final RectF ring = new RectF();
    private String title = "";
    private String subTitle = "";
    /**
     * The last value set by the animator; it may fall outside 0 to 100, because onDraw clamps it
     * only when drawing.
     */
    private int progress;
    /**
     * Kept so that a later call can cancel the running animation before starting a new one.
     */
    private ValueAnimator animator;

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularProgressBar);
        int color = a.getColor(R.styleable.CircularProgressBar_cpb_progressColor, Color.parseColor("#1565C0"));
        // getString returns null when the attribute is absent; in that case the field keeps "", so
        // drawText always gets a string from the layout path.
        if (a.getString(R.styleable.CircularProgressBar_cpb_title) != null) {
            title = a.getString(R.styleable.CircularProgressBar_cpb_title);
        }
        if (a.getString(R.styleable.CircularProgressBar_cpb_subtitle) != null) {
            subTitle = a.getString(R.styleable.CircularProgressBar_cpb_subtitle);
        }
        // The TypedArray goes back to the pool here, so it must not be read after this line.
        a.recycle();
        // Converts dp to pixels; with density 2 the 12 dp stroke becomes 24 px.
        float density = getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(12 * density);
        trackPaint.setColor(Color.parseColor("#DDDDDD"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(12 * density);
        // Only the progress arc gets round ends; the track is a closed circle and needs no cap.
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(color);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setColor(color);
        subTitlePaint.setTextAlign(Paint.Align.CENTER);
        subTitlePaint.setColor(Color.parseColor("#555555"));
    }

    public void setTitle(String title) {
        this.title = title;
        invalidate();
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
        invalidate();
    }

    /** Moves the ring from one share to another over a second and a half, telling the listener. */
    public void animateProgressTo(int from, int to, final ProgressAnimationListener listener) {
        // Cancelling sets the old listener's cancelled flag, so the old caller gets no
        // onAnimationFinish for the animation it lost.
        if (animator != null) {
            animator.cancel();
        }
        // from may be larger than to, in which case the ring counts down.
        animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(1500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // progress is stored before invalidate so the next onDraw sees the new value; the
                // listener is called on every frame and must not be null.
                progress = (Integer) animation.getAnimatedValue();
                invalidate();
                listener.onAnimationProgress(progress);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // Each call adds a fresh adapter, so this flag belongs to one animation only.
            private boolean cancelled;

            @Override
            public void onAnimationStart(Animator animation) {
                listener.onAnimationStart();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // ValueAnimator also calls onAnimationEnd after a cancel; the flag makes sure
                // onAnimationFinish reports only a run that reached its end.
                if (!cancelled) {
                    listener.onAnimationFinish();
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The side of the largest square that fits inside the padding; for a 300×200 view with 10
        // px padding all round, min(280, 180) = 180.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        // A stroke is centred on its path, so pulling the oval in by half the stroke keeps the
        // whole ring inside the square.
        float inset = trackPaint.getStrokeWidth() / 2;
        // Centres the square in the free space; in the example above, left = 10 + (280 − 180) / 2
        // = 60 and top = 10.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        ring.set(left + inset, top + inset, left + size - inset, top + size - inset);
        canvas.drawArc(ring, 0, 360, false, trackPaint);
        // Starts at −90°, the top of the ring, and sweeps clockwise; progress 25 gives 90°, 150 is
        // clamped to a full 360° and −5 to 0°.
        canvas.drawArc(ring, -90, 360f * Math.max(0, Math.min(progress, 100)) / 100, false, progressPaint);
        // Text scales with the ring: a 180 px square gives a 36 px title and a subtitle of about
        // 13.8 px.
        titlePaint.setTextSize(size / 5);
        subTitlePaint.setTextSize(size / 13);
        // The title's baseline sits on the centre, so the title appears just above it; the
        // subtitle's baseline lies 1.8 of its own text sizes below the centre.
        canvas.drawText(title, ring.centerX(), ring.centerY(), titlePaint);
        canvas.drawText(subTitle, ring.centerX(), ring.centerY() + subTitlePaint.getTextSize() * 1.8f, subTitlePaint);
    }
}
