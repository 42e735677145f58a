package ru.norroren.sdk.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import ru.norroren.sdk.R;
import ru.norroren.sdk.adapters.SpinnerAdapter;
import ru.norroren.sdk.adapters.SpinnerBaseAdapter;

/**
 * Custom version of the android Spinner widget.
 * Differs from the android implementation as follows:
 * <p>
 * 1. Implemented as <code>TextView</code> with additional drawable to indicate a menu.
 * Menu item selection should be monitored via instances of <code>PopupWindow</code>
 * and <code>ListView</code>
 */
public final class NorrorenSpinner extends TextView {

    /**
     * Drawable levels run from 0 to 10,000; the arrow is animated across this full range.
     */
    private static final int MAX_LEVEL = 10_000;

    private ListView listView;
    private PopupWindow popup;
    private SpinnerBaseAdapter adapter;
    private Drawable arrowDrawable;
    private GotFocusDelegate gotFocusDelegate;

    public NorrorenSpinner(Context context) {
        super(context);
        init(context);
    }

    public NorrorenSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NorrorenSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Assign a delegate which can be used to provide a callback on spinner's action
     *
     * @param gotFocusDelegate a delegate to assign
     */
    public final void setGotFocusDelegate(final GotFocusDelegate gotFocusDelegate) {
        this.gotFocusDelegate = gotFocusDelegate;
    }

    private void init(Context context) {
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        setBackgroundResource(R.drawable.corner_background_default);

        // If the resource cannot be loaded, arrowDrawable stays null and no arrow is drawn. The
        // wrapped drawable is the one both shown and animated.
        final Drawable basicDrawable = ContextCompat.getDrawable(context, R.drawable.sdk_arrow);
        if (basicDrawable != null) {
            arrowDrawable = DrawableCompat.wrap(basicDrawable);
        }
        this.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDrawable, null);

        this.listView = new ListView(context);
        // Copies the id the spinner has at construction; a later setId on the spinner is not
        // passed on.
        this.listView.setId(getId());
        this.listView.setDivider(null);
        this.listView.setItemsCanFocus(true);
        // Clicks can only arrive once attachDataSource has set the list adapter, so adapter is set
        // by then. Dismissing here runs the dismiss listener, which resets the background and
        // arrow.
        this.listView.setOnItemClickListener((parent, view, position, id) -> {
            adapter.notifyItemSelected(position);
            setText(adapter.getItemInDataset(position).toString());
            this.popup.dismiss();
        });

        this.popup = new PopupWindow(context);
        this.popup.setContentView(listView);
        // Every way the popup closes passes through here, so background and arrow are restored in
        // one place.
        this.popup.setOnDismissListener(() -> {
            setBackgroundResource(R.drawable.corner_background_default);
            animateArrow(false);
        });
        // Touches outside close the popup; focusability lets it take key events such as Back.
        this.popup.setOutsideTouchable(true);
        this.popup.setFocusable(true);
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The popup is as wide as the size offered to the spinner, and this is updated on every
        // measure pass.
        popup.setWidth(View.MeasureSpec.getSize(widthMeasureSpec));
        popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP toggles the popup; every event still goes to super so click and
        // pressed-state handling keep working.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (!popup.isShowing()) {
                if (gotFocusDelegate != null) {
                    gotFocusDelegate.onEvent();
                }
                setBackgroundResource(R.drawable.corner_background_selected);
                animateArrow(true);
                popup.showAsDropDown(this);
            } else {
                this.popup.dismiss();
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Attach a list of strings as the data source of the spinner.
     *
     * @param dataset data source for the spinner's adapter.
     */
    public final void attachDataSource(final List<String> dataset) {
        // Each call replaces the adapter and clears the shown text.
        this.adapter = new SpinnerAdapter(getContext(), dataset);
        setAdapterInternal(adapter);
    }

    private void setAdapterInternal(final SpinnerBaseAdapter adapter) {
        this.listView.setAdapter(adapter);
        setText("");
    }

    private void animateArrow(boolean shouldRotateUp) {
        final int start = shouldRotateUp ? 0 : MAX_LEVEL;
        final int end = shouldRotateUp ? MAX_LEVEL : 0;
        // "level" resolves by reflection to Drawable.setLevel(int). Each run starts from an end
        // value, not from the current level.
        final ObjectAnimator animator = ObjectAnimator.ofInt(arrowDrawable, "level", start, end);
        animator.setInterpolator(new LinearOutSlowInInterpolator());
        animator.start();
    }

    /**
     * A delegate to be called on the specific action occurred with the custom {@link NorrorenSpinner} instance.
     */
    public interface GotFocusDelegate {
        /**
         * Called when the spinner is touched and its popup is about to be shown.
         */
        void onEvent();
    }
}
