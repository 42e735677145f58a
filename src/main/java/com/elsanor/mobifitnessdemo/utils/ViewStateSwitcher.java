/*
 * Lifts a screen's main view out of its parent into a new FrameLayout put in the same slot with
 * the same layout parameters, then stacks extra state views in that frame, each hidden until
 * chosen. The factories build the frame and a centred loading spinner; the static helpers then add
 * the empty and error views, which share one centred message layout. switchToState walks the
 * ordered state map, showing the chosen view and hiding all others. The error text view is kept so
 * setErrorText can change the message later; before addStandardErrorView it is null and that call
 * does nothing.
 */
package com.elsanor.mobifitnessdemo.utils;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.IdRes;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elsanor.mobifitnessdemo.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Shows one of several views in the place of a screen's main view: "main", "loading", "error",
 * "empty" or any state added with addViewState. The main view is moved into a frame that takes
 * its place and layout parameters; the other state views are laid over it there.
 */
public class ViewStateSwitcher {
    public static final String STATE_MAIN = "main";
    public static final String STATE_LOADING = "loading";
    public static final String STATE_ERROR = "error";
    public static final String STATE_EMPTY = "empty";
    private static final int FADE_DURATION = 200;

    private final Context mContext;
    private final FrameLayout mFrame;
    /**
     * Insertion order keeps "main" first and later states layered in the order added; each name
     * holds one view, and adding a name again replaces its view.
     */
    private final Map<String, View> mStates = new LinkedHashMap<>();
    /**
     * Set only by addStandardErrorView.
     */
    private TextView mErrorText;

    /**
     * The main view must already be attached to a ViewGroup parent, since its slot and layout
     * parameters are read from there.
     */
    private ViewStateSwitcher(Context context, View mainView) {
        mContext = context;
        ViewGroup parent = (ViewGroup) mainView.getParent();
        int index = parent.indexOfChild(mainView);
        ViewGroup.LayoutParams params = mainView.getLayoutParams();
        // Removing the view and adding the frame at the same index keeps sibling order, and the
        // frame takes the original parameters, so the parent lays it out as it laid out the main
        // view.
        parent.removeViewAt(index);
        mFrame = new FrameLayout(context);
        parent.addView(mFrame, index, params);
        // A size of 0, as used with layout weights, would collapse the main view inside the frame,
        // so 0 becomes MATCH_PARENT; for example 0 x WRAP_CONTENT becomes MATCH_PARENT x
        // WRAP_CONTENT.
        mFrame.addView(mainView, new FrameLayout.LayoutParams(
                params.width == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : params.width,
                params.height == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : params.height));
        mStates.put(STATE_MAIN, mainView);
    }

    public static ViewStateSwitcher createStandardSwitcher(Activity activity, @IdRes int mainViewId, boolean showMain) {
        return createStandardSwitcher(activity, activity.findViewById(mainViewId), showMain);
    }

    /**
     * With showMain the main view stays visible until another state is chosen, otherwise the
     * switcher starts in the loading state.
     */
    public static ViewStateSwitcher createStandardSwitcher(Context context, View mainView, boolean showMain) {
        // Only the loading state exists after this; switching to an unadded state such as error
        // leaves every view hidden, with the main view invisible.
        ViewStateSwitcher switcher = new ViewStateSwitcher(context, mainView);
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        switcher.addViewState(STATE_LOADING, progressBar, params);
        // No fade at creation, so the first state appears at once.
        switcher.switchToState(showMain ? STATE_MAIN : STATE_LOADING, false);
        return switcher;
    }

    public static void addEmptyStateViewToSwitcher(ViewStateSwitcher switcher, Context context) {
        LinearLayout view = switcher.createMessageView(context.getString(R.string.empty_state_message));
        switcher.addViewState(STATE_EMPTY, view);
    }

    /**
     * The error state: a message and a retry button that runs onRetry.
     */
    public static void addStandardErrorView(ViewStateSwitcher switcher, Runnable onRetry) {
        Context context = switcher.mContext;
        LinearLayout view = switcher.createMessageView(context.getString(R.string.error_loading_data));
        // Child 0 is the TextView made by createMessageView, read before the retry button is
        // appended after it.
        switcher.mErrorText = (TextView) view.getChildAt(0);
        Button retry = new Button(context);
        retry.setText(R.string.retry);
        retry.setOnClickListener(v -> onRetry.run());
        view.addView(retry, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        switcher.addViewState(STATE_ERROR, view);
    }

    /**
     * Returns a vertical, centred layout whose only child so far is the message text, padded by a
     * dimension resource and coloured with the secondary text colour from Prefs; callers may
     * append more views below it.
     */
    private LinearLayout createMessageView(String message) {
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int padding = mContext.getResources().getDimensionPixelSize(R.dimen.state_message_padding);
        layout.setPadding(padding, padding, padding, padding);
        TextView text = new TextView(mContext);
        text.setGravity(Gravity.CENTER);
        text.setText(message);
        text.setTextColor(Prefs.getColorSettings().getTextSecondaryColor());
        layout.addView(text, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    public void addViewState(String state, View view) {
        addViewState(state, view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * put returns the view formerly held under the name, which is taken out of the frame so
     * replaced views do not pile up. Views added later are drawn above earlier ones.
     */
    private void addViewState(String state, View view, FrameLayout.LayoutParams params) {
        View old = mStates.put(state, view);
        if (old != null) {
            mFrame.removeView(old);
        }
        // Every new state view starts hidden and only appears through switchToState.
        view.setVisibility(View.GONE);
        mFrame.addView(view, params);
    }

    public void setErrorText(String text) {
        if (mErrorText != null) {
            mErrorText.setText(text);
        }
    }

    /**
     * Shows the view of the state and hides the others; the main view only turns invisible, so
     * it keeps its size.
     */
    public void switchToState(String state, boolean animate) {
        for (Map.Entry<String, View> entry : mStates.entrySet()) {
            View view = entry.getValue();
            if (entry.getKey().equals(state)) {
                // The fade runs only when the view was not already visible, so switching to the
                // current state again does not flash it; alpha is reset to 0 and animated to 1
                // over FADE_DURATION (200 ms).
                if (animate && view.getVisibility() != View.VISIBLE) {
                    view.setAlpha(0f);
                    view.animate().alpha(1f).setDuration(FADE_DURATION);
                }
                view.setVisibility(View.VISIBLE);
            } else {
                // The main view turns INVISIBLE rather than GONE so the frame keeps its size
                // around the overlay; every other state view becomes GONE.
                view.setVisibility(entry.getKey().equals(STATE_MAIN) ? View.INVISIBLE : View.GONE);
            }
        }
    }

    public void switchToMain(boolean animate) {
        switchToState(STATE_MAIN, animate);
    }

    public void switchToLoading(boolean animate) {
        switchToState(STATE_LOADING, animate);
    }

    public void switchToError(boolean animate) {
        switchToState(STATE_ERROR, animate);
    }
}
