/*
 * A full-size overlay that draws a payment progress animation on its canvas and reveals its own
 * child views (loading text, success view, failure text and buttons), which it finds by fixed ids.
 * startLoading sets the loading flag and posts mTick, which invalidates every 16 ms. onDraw reads
 * the clock each frame to draw growing ripple circles in cycling colors, and after showSuccess or
 * showFailure it draws a success or failure flood on top. Child views animate separately through
 * ViewPropertyAnimator chains, close hides everything and stops the tick, and button clicks go to
 * the Callback.
 */
package ru.norroren.sdk.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import ru.norroren.sdk.R;

public class LoadingView extends FrameLayout implements View.OnClickListener {

    private static final int DEFAULT_DURATION = 800;
    /**
     * Stretches both the cycle length and the maximum radius, and the factor cancels in mMaxRadius
     * / mDuration. The ripple therefore grows by one diagonal per 800 ms and keeps growing past it
     * for the extra 30% of the cycle.
     */
    private static final float DELAY_RATIO = 1.3f;

    /**
     * Used in turn, one color per cycle. The array must be non-empty, because getRippleColor takes
     * the cycle modulo its length.
     */
    private int[] mLoadingColors = new int[]{Color.WHITE, Color.RED};
    private int mSuccessColor = Color.GREEN;
    private int mFailureColor = Color.RED;

    /**
     * Null until the first layout or a setCenter call. startLoading, showSuccess, showFailure and
     * drawing all read it, so they need the view laid out or a center set first.
     */
    private PointF mCenter = null;
    /**
     * Once a caller sets the center, later layouts stop replacing it with the middle of the view.
     */
    private boolean isCenterSet = false;
    private float mMaxRadius;

    /**
     * Zero means not yet started. It is set only once and close does not reset it, so a later
     * startLoading continues the color cycle counted from the first start.
     */
    private long mStartTime = 0;
    private long mFinishTime;
    private int mDuration = (int) (DEFAULT_DURATION * DELAY_RATIO);
    private boolean isLoading = false;
    private Paint mPaint = null;
    private boolean isSuccess = false;
    private boolean isFailure = false;

    private View mSuccessView = null;

    private TextView tvLoading;

    private TextView btnOk = null;
    private View btnSuccess = null;
    private View btnReceipt = null;
    private View btnFailure = null;
    private TextView tvFailure;

    private boolean showSuccessButton = true;
    private Callback mCallback = null;

    public LoadingView(Context context) {
        super(context);
        init();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LoadingView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init();
    }

    /**
     * ViewGroups skip onDraw by default, so setWillNotDraw(false) is what lets the ripple be drawn
     * at all.
     */
    private void init() {
        if (mPaint == null) {
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setColor(mLoadingColors[0]);
            mPaint.setStyle(Paint.Style.FILL);
        }

        setWillNotDraw(false);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Recomputed on every layout so that a size change rescales the ripple. The default center
        // follows the middle unless a caller has fixed it.
        mMaxRadius = (float) Math.hypot(getWidth(), getHeight()) * DELAY_RATIO;

        if (!isCenterSet)
            setCenter(new PointF(getWidth() / 2f, getHeight() / 2f), false);
    }

    private boolean isAnimating() {
        return isLoading || isFinished();
    }

    private boolean isFinished() {
        return isSuccess || isFailure;
    }

    private int getRippleColor(int cycle) {
        return mLoadingColors[cycle % mLoadingColors.length];
    }

    private TextView getLoadingTextView() {
        if (tvLoading == null) {
            tvLoading = (TextView) findViewById(R.id.tvLoading);
        }
        return tvLoading;
    }

    private TextView getFailureTextView() {
        if (tvFailure == null) {
            tvFailure = (TextView) findViewById(R.id.tvFailure);
        }
        return tvFailure;
    }

    /**
     * Switching to a different id hides the previously used success view first, because close only
     * hides the current one.
     */
    public void setSuccessViewId(int id) {
        if (mSuccessView != null) {
            if (mSuccessView.getId() != id) {
                mSuccessView.setVisibility(INVISIBLE);
            }
        }
        mSuccessView = findViewById(id);
    }

    private View getSuccessView() {
        if (mSuccessView == null) {
            mSuccessView = findViewById(R.id.success);
        }
        return mSuccessView;
    }

    /**
     * The first lookup of each button also registers this view as its click listener, so the
     * listener is attached once. The ids must exist among this view's children.
     */
    private TextView getBtnOk() {
        if (btnOk == null) {
            btnOk = (TextView) findViewById(R.id.btnOk);
            btnOk.setOnClickListener(this);
        }
        return btnOk;
    }

    private View getBtnSuccess() {
        if (btnSuccess == null) {
            btnSuccess = findViewById(R.id.btnSuccess);
            btnSuccess.setOnClickListener(this);
        }
        return btnSuccess;
    }

    private View getBtnReceipt() {
        if (btnReceipt == null) {
            btnReceipt = findViewById(R.id.btnReceipt);
            btnReceipt.setOnClickListener(this);
        }
        return btnReceipt;
    }

    private View getBtnFailure() {
        if (btnFailure == null) {
            btnFailure = findViewById(R.id.btnFailure);
            btnFailure.setOnClickListener(this);
        }
        return btnFailure;
    }

    /**
     * Without a callback, OK falls back to close and the other buttons do nothing.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btnOk) {
            if (mCallback != null) {
                mCallback.onOkClick();
            } else {
                close();
            }
        } else if (viewId == R.id.btnSuccess) {
            if (mCallback != null) {
                mCallback.onSuccessClick();
            }
        } else if (viewId == R.id.btnFailure) {
            if (mCallback != null) {
                mCallback.onFailureClick();
            }
        } else if (viewId == R.id.btnReceipt) {
            if (mCallback != null) {
                mCallback.onReceiptClick();
            }
        }

    }

    private int getViewHeight(View view) {
        return getViewHeight(view, false);
    }

    /**
     * A view not yet laid out reports height 0, so it is measured instead. forceMeasure is for
     * views whose text just changed, where the old height may be stale.
     */
    private int getViewHeight(View view, boolean forceMeasure) {
        int result = view.getHeight();
        if (forceMeasure || result == 0) {
            remeasure(view);
            result = view.getMeasuredHeight();
        }
        return result;
    }

    /**
     * Measures against the overlay's width, or against the parent's width while the overlay has
     * none yet (for example while GONE), with unbounded height.
     */
    private void remeasure(View view) {
        int width = getWidth();
        if (width == 0) {
            ViewGroup parent = (ViewGroup) getParent();
            width = parent.getWidth();
        }

        int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The finished flood is drawn over the ripple, so the ripple still shows at the edges
        // until the flood covers the view.
        if (isAnimating()) {
            drawLoadingState(canvas);
            if (isFinished())
                drawFinishedState(canvas);
        }
    }

    private void drawLoadingState(Canvas canvas) {
        // With the default 1040 ms cycle, 2500 ms in gives cycle 2, 420 ms into it. The view is
        // filled with cycle 1's color (the ripple that just completed), and a cycle 2 circle of
        // radius mMaxRadius * 420 / 1040 is drawn over it. In cycle 0 nothing is filled, so
        // whatever lies behind shows around the first circle.
        int elapsed = (int) (SystemClock.uptimeMillis() - mStartTime);
        int cycle = elapsed / mDuration;
        elapsed = elapsed - cycle * mDuration;
        if (cycle > 0) {
            canvas.drawColor(getRippleColor(cycle - 1));
        }
        float radius = mMaxRadius / mDuration * elapsed;
        mPaint.setColor(getRippleColor(cycle));
        canvas.drawCircle(mCenter.x, mCenter.y, radius, mPaint);
    }

    private void drawFinishedState(Canvas canvas) {
        int color = isSuccess ? mSuccessColor : mFailureColor;
        int elapsed = (int) (SystemClock.uptimeMillis() - mFinishTime);
        // The flood grows over three quarters of a cycle (780 ms by default) and then fills the
        // whole canvas.
        int duration = (int) (mDuration * 0.75);
        if (elapsed >= duration) {
            canvas.drawColor(color);
        } else {
            mPaint.setColor(color);
            float radius = mMaxRadius / duration * elapsed;
            canvas.drawCircle(mCenter.x, mCenter.y, radius, mPaint);
        }
    }

    public void setSuccessColor(int color) {
        mSuccessColor = color;
    }

    public void setFailureColor(int color) {
        mFailureColor = color;
    }

    public void setColors(int[] loadingColors, int successColor, int failureColor) {
        setLoadingColors(loadingColors);
        setSuccessColor(successColor);
        setFailureColor(failureColor);
    }

    public void setLoadingColors(int[] mLoadingColors) {
        this.mLoadingColors = mLoadingColors;
    }

    public void setCenter(PointF center) {
        setCenter(center, true);
    }

    /**
     * Also centers the loading text vertically on the point, so the child with id tvLoading must
     * already exist.
     */
    private void setCenter(PointF center, boolean user) {
        this.mCenter = center;
        getLoadingTextView().setY(mCenter.y - getViewHeight(getLoadingTextView()) / 2f);
        if (user) isCenterSet = true;
    }

    public void setDuration(int duration) {
        // Scaled by DELAY_RATIO like the default, so 1000 gives a 1300 ms cycle.
        mDuration = (int) (duration * DELAY_RATIO);
    }

    public void setLoadingText(String loadingText) {
        getLoadingTextView().setText(loadingText);
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public boolean isLoading() {
        return isLoading;
    }

    /**
     * Hides the buttons and failure text, clears the finish flags and posts mTick. The loading
     * text is then re-measured and centered, and after a quarter cycle (260 ms by default) it pops
     * in from 20% scale with an overshoot lasting a sixth of a cycle (173 ms).
     */
    public void startLoading() {
        getBtnOk().setVisibility(INVISIBLE);
        getBtnSuccess().setVisibility(INVISIBLE);
        getBtnReceipt().setVisibility(INVISIBLE);
        getBtnFailure().setVisibility(INVISIBLE);
        getFailureTextView().setVisibility(INVISIBLE);

        isSuccess = false;
        isFailure = false;

        if (mStartTime == 0)
            mStartTime = SystemClock.uptimeMillis();

        isLoading = true;
        setVisibility(VISIBLE);
        mHandler.post(mTick);

        final TextView textView = getLoadingTextView();
        textView.setVisibility(INVISIBLE);
        textView.setY(mCenter.y - getViewHeight(textView, true) / 2f);
        textView.postDelayed(new Runnable() {
            @Override
            public void run() {
                textView.setScaleX(0.2f);
                textView.setScaleY(0.2f);
                textView.setVisibility(VISIBLE);
                textView.animate().scaleX(1f).scaleY(1f)
                        .setInterpolator(AnimationUtils.loadInterpolator(getContext(), android.R.interpolator.overshoot))
                        .setDuration(mDuration / 6).setListener(null).start();
            }
        }, mDuration / 4);
    }

    /**
     * Hides the overlay, the success view, the loading text and the success-path buttons, clears
     * all three flags and removes pending ticks. The failure text and button are hidden by
     * startLoading instead.
     */
    public void close() {
        setVisibility(GONE);
        getSuccessView().setVisibility(INVISIBLE);
        getLoadingTextView().setVisibility(INVISIBLE);
        getBtnOk().setVisibility(INVISIBLE);
        getBtnSuccess().setVisibility(INVISIBLE);
        getBtnReceipt().setVisibility(INVISIBLE);
        isLoading = false;
        isSuccess = false;
        isFailure = false;
        mHandler.removeCallbacks(mTick);
    }

    /**
     * Switches drawing to the success flood at once, then chains the child animations. The loading
     * text shrinks for a sixth of a cycle and is hidden, and the success view is centered and pops
     * in after a quarter cycle. Only when that ends does OK appear, along with the success and
     * receipt buttons if showSuccessButton is set.
     */
    public void showSuccess() {
        mFinishTime = SystemClock.uptimeMillis();
        isLoading = false;
        isSuccess = true;
        isFailure = false;
        final TextView textView = getLoadingTextView();
        textView.animate().cancel();
        textView.animate().scaleX(0.2f).scaleY(0.2f)
                .setDuration(mDuration / 6).setInterpolator(null)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        textView.setVisibility(INVISIBLE);
                        final View successView = getSuccessView();
                        successView.setY(mCenter.y - getViewHeight(successView) / 2f);
                        successView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                successView.setScaleX(0.2f);
                                successView.setScaleY(0.2f);
                                successView.setVisibility(VISIBLE);
                                successView.animate().scaleX(1f).scaleY(1f)
                                        .setInterpolator(AnimationUtils.loadInterpolator(getContext(), android.R.interpolator.overshoot))
                                        .setDuration(mDuration / 6)
                                        .setListener(new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                getBtnOk().setText(getContext().getString(android.R.string.ok));
                                                getBtnOk().setVisibility(VISIBLE);
                                                if (showSuccessButton) {
                                                    getBtnSuccess().setVisibility(VISIBLE);
                                                    getBtnReceipt().setVisibility(VISIBLE);
                                                }
                                            }
                                        })
                                        .start();
                            }
                        }, mDuration / 4);
                    }
                })
                .start();
    }

    /**
     * The message is set before measuring so that the failure text is centered by its new height.
     * Unlike showSuccess, the failure text and button appear as soon as the loading text has
     * shrunk, with no extra delay.
     */
    public void showFailure(String message) {
        final TextView tvFailure = getFailureTextView();
        tvFailure.setText(message);
        tvFailure.setY(mCenter.y - getViewHeight(tvFailure, true) / 2f);

        mFinishTime = SystemClock.uptimeMillis();
        isLoading = false;
        isSuccess = false;
        isFailure = true;
        final TextView loading = getLoadingTextView();
        loading.animate().cancel();
        loading.animate().scaleX(0.2f).scaleY(0.2f)
                .setDuration(mDuration / 6).setInterpolator(null)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        loading.setVisibility(INVISIBLE);
                        tvFailure.setVisibility(VISIBLE);
                        getBtnFailure().setVisibility(VISIBLE);
                    }
                })
                .start();
    }

    /**
     * Created along with the view, so it is bound to the looper of the thread that builds the
     * view.
     */
    private Handler mHandler = new Handler();

    // Redraws roughly every frame while an animation is running
    private Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // Keeps ticking after showSuccess or showFailure, because a finished state still
            // counts as animating; the chain ends only when close clears the flags.
            if (isAnimating()) {
                invalidate();
                mHandler.postDelayed(this, 16);
            }
        }
    };

    /**
     * Read only once the success view has finished popping in, so it takes effect on a showSuccess
     * whose pop-in has not ended yet.
     */
    public void showSuccessButton(boolean show) {
        showSuccessButton = show;
    }

    /**
     * Click events from the four buttons; each method runs when the button with the matching id is
     * clicked.
     */
    public interface Callback {
        void onOkClick();

        void onSuccessClick();

        void onReceiptClick();

        void onFailureClick();
    }
}
