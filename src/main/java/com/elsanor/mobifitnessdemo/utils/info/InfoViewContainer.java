/*
 * Keeps one view per InfoId in a hash map and offers fluent setters that each return the
 * container, so calls can be chained. Each setter has a keyed form and a form for the current
 * view. A missing key, or a current view of null, turns every setter into a silent no-op, and the
 * getters then return null or report empty instead. The text, error and text-length operations
 * cast the stored view to TextView, so only TextView-based views may be used with them.
 */
package com.elsanor.mobifitnessdemo.utils.info;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.annimon.stream.function.Consumer;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

// The container class for chaining methods on views stored by infoId
// Operations are applied either to the view with given infoId
// or to the current view selected with to(infoId),
// which is returned by getCurrent()
public class InfoViewContainer {

    /**
     * Holds one view per id, and adding a second view under the same id replaces the first.
     */
    private Map<InfoId, View> mViewMap;
    /**
     * Only to() assigns this field. Neither clear() nor addView resets it, so it keeps the view
     * from the last to() call.
     */
    private View current;

    public InfoViewContainer() {
        mViewMap = new HashMap<>();
    }

    public void clear() {
        mViewMap.clear();
    }

    /**
     * If infoId has no view, current becomes null, and every current-view call does nothing until
     * to() is called with a stored id.
     */
    public InfoViewContainer to(InfoId infoId) {
        current = findById(infoId);
        return this;
    }

    /**
     * Keyed operations check only that the key exists before using the view, so the view passed
     * here should not be null.
     */
    public InfoViewContainer addView(InfoId infoId, View v) {
        mViewMap.put(infoId, v);
        return this;
    }

    /**
     * HashMap.values() is a live view of the map in no fixed order, so a later addView or clear
     * shows up in the returned collection.
     */
    public Collection<View> getAllAsList() {
        return mViewMap.values();
    }

    public View findById(InfoId infoId) {
        return mViewMap.get(infoId);
    }

    public boolean hasId(InfoId infoId) {
        return mViewMap.containsKey(infoId);
    }

    public boolean hasCurrent() {
        return current != null;
    }

    public InfoViewContainer applyEnabled(InfoId infoId, boolean isEnabled) {
        if (hasId(infoId)) {
            findById(infoId).setEnabled(isEnabled);
        }
        return this;
    }

    public InfoViewContainer applyEnabled(boolean isEnabled) {
        if (hasCurrent()) {
            current.setEnabled(isEnabled);
        }
        return this;
    }

    /**
     * A null text is shown as an empty string, so the view never displays "null".
     */
    public InfoViewContainer applyText(InfoId infoId, String text) {
        if (hasId(infoId)) {
            ((TextView) findById(infoId)).setText(text == null ? "" : text);
        }
        return this;
    }

    public InfoViewContainer applyText(String text) {
        if (hasCurrent()) {
            ((TextView) current).setText(text == null ? "" : text);
        }
        return this;
    }

    public InfoViewContainer applyAction(InfoId infoId, View.OnClickListener action) {
        if (hasId(infoId)) {
            findById(infoId).setOnClickListener(action);
        }
        return this;
    }

    public InfoViewContainer applyAction(View.OnClickListener action) {
        if (hasCurrent()) {
            current.setOnClickListener(action);
        }
        return this;
    }

    public InfoViewContainer applyBackground(InfoId infoId, Drawable drawable) {
        if (hasId(infoId)) {
            ViewUtils.setBackground(findById(infoId), drawable);
        }
        return this;
    }

    public InfoViewContainer applyBackground(Drawable drawable) {
        if (hasCurrent()) {
            ViewUtils.setBackground(current, drawable);
        }
        return this;
    }

    public InfoViewContainer applyVisibility(InfoId infoId, int visibility) {
        if (hasId(infoId)) {
            findById(infoId).setVisibility(visibility);
        }
        return this;
    }

    public InfoViewContainer applyVisibility(int visibility) {
        if (hasCurrent()) {
            current.setVisibility(visibility);
        }
        return this;
    }

    /**
     * The consumer runs only when the id is stored, so it always receives a non-null view if
     * addView was given one.
     */
    public InfoViewContainer apply(InfoId infoId, Consumer<? super View> consumer) {
        if (hasId(infoId)) {
            consumer.accept(findById(infoId));
        }
        return this;
    }

    public InfoViewContainer apply(Consumer<? super View> consumer) {
        if (hasCurrent()) {
            consumer.accept(current);
        }
        return this;
    }

    /**
     * The value is trimmed, so "  abc " comes back as "abc". An unknown id gives null rather than
     * an empty string.
     */
    public String getText(InfoId infoId) {
        return hasId(infoId) ? ((TextView) findById(infoId)).getText().toString().trim() : null;
    }

    public String getText() {
        return hasCurrent() ? ((TextView) current).getText().toString().trim() : null;
    }

    /**
     * Passing null to TextView.setError removes any error shown on the view.
     */
    public InfoViewContainer applyError(InfoId infoId, String error) {
        if (hasId(infoId)) {
            ((TextView) findById(infoId)).setError(error);
        }
        return this;
    }

    public InfoViewContainer applyError(String error) {
        if (hasCurrent()) {
            ((TextView) current).setError(error);
        }
        return this;
    }

    public View getCurrent() {
        return current;
    }

    /**
     * An unknown id counts as empty. The length is taken before trimming, so "  " is not empty
     * here even though getText returns "" for it.
     */
    public boolean isTextEmpty(InfoId infoId) {
        return !hasId(infoId) || ((TextView) findById(infoId)).getText().length() <= 0;
    }

    public boolean isTextEmpty() {
        return !hasCurrent() || ((TextView) current).getText().length() <= 0;
    }

}
