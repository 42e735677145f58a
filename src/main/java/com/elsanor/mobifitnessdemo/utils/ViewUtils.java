/*
 * Static view helpers in three groups: drawables (tinting, pressed-state backgrounds, theme
 * attribute lookups), geometry checks for touches and scroll visibility, and form builders. Each
 * form builder inflates a row layout, appends it to the parent, fills in its label, hint, icon or
 * colour, and returns the widget the caller goes on to use. Icon, accent and text colours come
 * from the colour settings in Prefs, the divider colour from ThemeUtils. Spinner adapters for
 * clubs and feedback topics and a find-or-add fragment lookup by class name complete the set.
 */
package com.elsanor.mobifitnessdemo.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewCompat;
import android.text.InputType;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.models.FeedbackTopic;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.views.AppSpinner;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ViewUtils {

    public static Drawable getDrawable(Context context, @DrawableRes int drawableId) {
        return ContextCompat.getDrawable(context, drawableId);
    }

    public static Drawable getTintedDrawable(Context context, @DrawableRes int drawableId, int color) {
        return getTintedDrawable(getDrawable(context, drawableId), color);
    }

    public static Drawable getTintedDrawable(Drawable drawable, int color) {
        // mutate gives this drawable its own state, so tinting it does not tint other drawables
        // loaded from the same resource; wrap lets the tint work through DrawableCompat on older
        // platforms.
        Drawable result = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(result, color);
        return result;
    }

    public static Drawable getTintedDrawable(Drawable drawable, ColorStateList colors) {
        Drawable result = DrawableCompat.wrap(drawable.mutate());
        // Same as above, with a tint per view state instead of one colour.
        DrawableCompat.setTintList(result, colors);
        return result;
    }

    public static void setBackground(View view, Drawable background) {
        ViewCompat.setBackground(view, background);
    }

    /**
     * The colour, mixed with the touch feedback shade while pressed.
     */
    public static Drawable makeTouchFeedbackDrawable(Context context, int color) {
        StateListDrawable result = new StateListDrawable();
        int feedback = ContextCompat.getColor(context, R.color.light_touch_feedback);
        // StateListDrawable uses the first entry that matches, so the pressed entry must come
        // before the empty state set, which matches every state.
        result.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(ThemeUtils.mixColors(color, feedback)));
        result.addState(new int[]{}, new ColorDrawable(color));
        return result;
    }

    public static Drawable getSelectableItemBackground(Context context) {
        // The drawable is read before recycle, since a recycled TypedArray must not be used again.
        TypedArray array = context.obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
        Drawable result = array.getDrawable(0);
        array.recycle();
        return result;
    }

    /**
     * The themed edit text underline: accent while focused, or the plain shape when not themed.
     */
    public static Drawable getEditTextDrawable(Context context, boolean themed) {
        return themed ? ThemeUtils.editTextBackground(context) : getDrawable(context, R.drawable.edit_text_background);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static void setLeftPadding(View view, int padding) {
        // Only the left padding changes; the other three sides are read back and kept.
        view.setPadding(padding, view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
    }

    public static void setRightPadding(View view, int padding) {
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), padding, view.getPaddingBottom());
    }

    /**
     * Whether the event, in the coordinates of the view's parent, falls on the view.
     */
    public static boolean isInViewBounds(View view, MotionEvent event) {
        Rect rect = new Rect();
        // getHitRect gives the view's bounds in its parent's coordinates, so the event must be in
        // the parent's coordinates too; its coordinates are truncated to whole pixels.
        view.getHitRect(rect);
        return rect.contains((int) event.getX(), (int) event.getY());
    }

    /**
     * Whether the view, a descendant of the scroll view, lies wholly in its visible part.
     */
    public static boolean isViewInScrollViewVisible(View view, ScrollView scrollView) {
        Rect rect = new Rect();
        view.getDrawingRect(rect);
        // Maps the view's own rectangle into the scroll view's content coordinates and compares it
        // with the visible window from scrollY to scrollY + height. For example with scrollY 100
        // and height 500, a view spanning 120 to 580 is visible, one spanning 120 to 620 is not.
        scrollView.offsetDescendantRectToMyCoords(view, rect);
        return rect.top >= scrollView.getScrollY() && rect.bottom <= scrollView.getScrollY() + scrollView.getHeight();
    }

    public static <T extends Fragment> T findOrAddFragment(FragmentActivity activity, Class<T> fragmentClass) {
        // Container id 0 adds the fragment without a view.
        return findOrAddFragment(activity, fragmentClass, 0);
    }

    /**
     * The fragment of that class added before, found by its class name as tag, or a new one
     * added to the container (without a view when the container id is 0).
     */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T findOrAddFragment(FragmentActivity activity, Class<T> fragmentClass, @IdRes int containerId) {
        // The class name serves both as the tag for lookup and as the name Fragment.instantiate
        // builds from, so the fragment class needs a public no-argument constructor.
        String tag = fragmentClass.getName();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment == null) {
            fragment = Fragment.instantiate(activity, tag);
            // commitNow adds the fragment at once, so it is attached when returned and a second
            // call finds it by tag instead of adding a duplicate.
            activity.getSupportFragmentManager().beginTransaction().add(containerId, fragment, tag).commitNow();
        }
        return (T) fragment;
    }

    public static SpinnerAdapter getSpinnerAdapter(Context context, String[] items) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    /** Fills the spinner with the clubs' titles and selects the user's default club. */
    public static void setClubs(Context context, AppSpinner spinner, List<Club> clubs) {
        String[] titles = new String[clubs.size()];
        // Stays 0, the first club, when no club has the default id; if several match, the last one
        // is selected.
        int selected = 0;
        for (int i = 0; i < clubs.size(); i++) {
            titles[i] = clubs.get(i).getTitle();
            if (clubs.get(i).getId() == Prefs.getLong(R.string.pref_default_club_id)) {
                selected = i;
            }
        }
        spinner.setAdapter(getSpinnerAdapter(context, titles));
        spinner.setCurrentPosition(selected);
    }

    /**
     * Position 0 holds the prompt to choose a topic; the topics follow from position 1.
     */
    public static SpinnerAdapter getSpinnerAdapter(Context context, List<FeedbackTopic> topics) {
        // A list of Object lets the prompt string and the topics share one adapter; the prompt
        // takes position 0, so topic i sits at position i + 1.
        List<Object> items = new ArrayList<>();
        items.add(context.getString(R.string.feedback_topic_prompt));
        items.addAll(topics);
        // The language is read once when the adapter is built, and every row then uses it.
        String language = Locale.getDefault().getLanguage();
        ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(context, android.R.layout.simple_spinner_item, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // ArrayAdapter would show toString of the item; setTitle replaces that text for
                // topics and leaves the prompt string as it is.
                return setTitle(super.getView(position, convertView, parent), getItem(position));
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                return setTitle(super.getDropDownView(position, convertView, parent), getItem(position));
            }

            private View setTitle(View view, Object item) {
                // The cast to TextView holds because both spinner layouts used here are a single
                // TextView.
                if (item instanceof FeedbackTopic) {
                    ((TextView) view).setText(((FeedbackTopic) item).getTitleForLocale(language));
                }
                return view;
            }
        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    private static View inflate(ViewGroup parent, @LayoutRes int layoutId) {
        // Inflating with attachToRoot false returns the row itself, not the parent, and addView
        // then gives it the parent's layout parameters.
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        parent.addView(view);
        return view;
    }

    /**
     * The layout must hold a TextView with id text for the label and a view with id editText,
     * which is returned.
     */
    private static View addLabeled(ViewGroup parent, @LayoutRes int layoutId, @StringRes int labelId) {
        View view = inflate(parent, layoutId);
        ((TextView) view.findViewById(R.id.text)).setText(labelId);
        return view.findViewById(R.id.editText);
    }

    /**
     * Adds a label and an edit text below it to the parent; returns the edit text.
     */
    public static View addLabeledEditText(ViewGroup parent, @StringRes int labelId) {
        return addLabeled(parent, R.layout.view_form_labeled_edit_text, labelId);
    }

    public static View addLabeledEditText(ViewGroup parent, @StringRes int labelId, int inputType,
                                          View.OnFocusChangeListener focusListener) {
        View editText = addLabeledEditText(parent, labelId);
        ((EditText) editText).setInputType(InputType.TYPE_CLASS_TEXT | inputType);
        editText.setOnFocusChangeListener(focusListener);
        return editText;
    }

    public static View addLabeledNumberEditText(ViewGroup parent, @StringRes int labelId) {
        View editText = addLabeledEditText(parent, labelId);
        ((EditText) editText).setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        return editText;
    }

    /**
     * Returns the PatternedEditText.
     */
    public static View addLabeledPatternedEditText(ViewGroup parent, @StringRes int labelId) {
        return addLabeled(parent, R.layout.view_form_labeled_patterned_edit_text, labelId);
    }

    /**
     * Returns the row: its label is R.id.text, its AppSpinner R.id.spinner.
     */
    public static ViewGroup addLabeledSpinner(ViewGroup parent, @StringRes int labelId) {
        // The whole row is returned so the caller can find the spinner inside it.
        ViewGroup view = (ViewGroup) inflate(parent, R.layout.view_form_labeled_spinner);
        ((TextView) view.findViewById(R.id.text)).setText(labelId);
        return view;
    }

    /**
     * A clickable row of an icon and a text (R.id.text) that shows the hint until it is set.
     */
    public static View addIconedSelectableText(ViewGroup parent, @DrawableRes int iconId, @StringRes int hintId,
                                               View.OnClickListener listener) {
        // The icon is tinted with the icon colour from Prefs, the same as in
        // addIconedEditTextPair.
        View view = inflate(parent, R.layout.view_form_iconed_selectable_text);
        ((ImageView) view.findViewById(R.id.icon)).setImageDrawable(
                getTintedDrawable(parent.getContext(), iconId, Prefs.getColorSettings().getIconColor()));
        ((TextView) view.findViewById(R.id.text)).setHint(hintId);
        view.setOnClickListener(listener);
        return view;
    }

    /**
     * A row of an icon and two edit texts side by side.
     */
    public static Pair<EditText, EditText> addIconedEditTextPair(ViewGroup parent, @DrawableRes int iconId,
                                                                 @StringRes int firstHintId, @StringRes int secondHintId) {
        View view = inflate(parent, R.layout.view_form_iconed_edit_text_pair);
        ((ImageView) view.findViewById(R.id.icon)).setImageDrawable(
                getTintedDrawable(parent.getContext(), iconId, Prefs.getColorSettings().getIconColor()));
        // The layout must hold two EditTexts with ids editText and editText2; the pair returns
        // them in that order.
        EditText first = (EditText) view.findViewById(R.id.editText);
        EditText second = (EditText) view.findViewById(R.id.editText2);
        first.setHint(firstHintId);
        second.setHint(secondHintId);
        return new Pair<>(first, second);
    }

    public static View addSection(ViewGroup parent, @StringRes int titleId) {
        TextView view = (TextView) inflate(parent, R.layout.view_form_section);
        view.setText(titleId);
        // Section titles take the accent colour from Prefs.
        view.setTextColor(Prefs.getColorSettings().getAccentColor());
        return view;
    }

    public static View addDivider(ViewGroup parent) {
        View view = inflate(parent, R.layout.view_divider);
        // The divider colour comes from the theme through ThemeUtils rather than from the layout.
        view.setBackgroundColor(ThemeUtils.dividerColor(parent.getContext()));
        return view;
    }
}
