/*
 * Provides a dialog fragment whose whole configuration lives in its arguments Bundle, so it is
 * restored when the system recreates the fragment. BaseDialogBuilder writes the title, message,
 * button texts, request code, params and cancelable flag into that Bundle. Its build method
 * instantiates the chosen fragment class and attaches the Bundle and an optional target fragment.
 * On display, onCreate applies the cancelable flag and buildDialog turns the stored texts into an
 * AlertDialog. Subclasses override the button hooks and getListenerClass to route clicks to a
 * target fragment or the hosting activity.
 */
package com.elsanor.mobifitnessdemo.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

public class BaseDialogFragment<T> extends StyledAlertDialogFragment {

    static final String PARAM_POSITIVE_BUTTON_TEXT = "PARAM_POSITIVE_BUTTON_TEXT";
    static final String PARAM_NEGATIVE_BUTTON_TEXT = "PARAM_NEGATIVE_BUTTON_TEXT";
    static final String PARAM_NEUTRAL_BUTTON_TEXT = "PARAM_NEUTRAL_BUTTON_TEXT";
    static final String PARAM_MESSAGE = "PARAM_MESSAGE";
    static final String PARAM_TITLE = "PARAM_TITLE";
    static final String PARAM_REQUEST_CODE = "PARAM_REQUEST_CODE";
    static final String PARAM_PARAMS = "PARAM_PARAMS";
    static final String PARAM_CANCELABLE = "PARAM_CANCELABLE";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are required here, so a fragment not made through the builder has none to
        // read. The builder defaults the flag to true, but a Bundle without the key yields false.
        setCancelable(getArguments().getBoolean(PARAM_CANCELABLE));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return buildDialog().create();
    }

    /**
     * Subclasses can override this to supply a differently themed builder; buildDialog starts from
     * it.
     */
    protected AlertDialog.Builder newDialogBuilderInstance() {
        return new AlertDialog.Builder(getActivity());
    }

    protected AlertDialog.Builder buildDialog() {
        AlertDialog.Builder builder = newDialogBuilderInstance()
                .setTitle(getArguments().getString(PARAM_TITLE))
                .setMessage(getArguments().getString(PARAM_MESSAGE));
        String positiveButtonText = getArguments().getString(PARAM_POSITIVE_BUTTON_TEXT);
        // A button is added only when its text is non-null and non-empty, so a dialog with no
        // button texts set has no buttons.
        if (!TextUtils.isEmpty(positiveButtonText)) {
            builder.setPositiveButton(positiveButtonText, (dialog, which) -> onPositiveButtonClicked());
        }
        String negativeButtonText = getArguments().getString(PARAM_NEGATIVE_BUTTON_TEXT);
        if (!TextUtils.isEmpty(negativeButtonText)) {
            builder.setNegativeButton(negativeButtonText, (dialog, which) -> onNegativeButtonClicked());
        }
        String neutralButtonText = getArguments().getString(PARAM_NEUTRAL_BUTTON_TEXT);
        if (!TextUtils.isEmpty(neutralButtonText)) {
            builder.setNeutralButton(neutralButtonText, (dialog, which) -> onNeutralButtonClicked());
        }
        return builder;
    }

    /**
     * The base returns null, which makes getListener return null, so click callbacks are skipped
     * unless a subclass names its interface.
     */
    protected Class<T> getListenerClass() {
        return null;
    }

    @SuppressWarnings("unchecked")
    protected T getListener() {
        T listener = null;
        // A target fragment, when set, takes precedence and is cast without the instance check
        // that the activity gets; the activity is used only when it implements the listener class.
        Class<T> listenerClass = getListenerClass();
        if (listenerClass != null) {
            if (getTargetFragment() != null) {
                listener = (T) getTargetFragment();
            } else if (listenerClass.isInstance(getActivity())) {
                listener = (T) getActivity();
            }
        }
        return listener;
    }

    /**
     * Returns 0 when no request code was set.
     */
    protected int getRequestCode() {
        return getArguments().getInt(PARAM_REQUEST_CODE);
    }

    protected void onNegativeButtonClicked() {
        dismiss();
    }

    protected void onPositiveButtonClicked() {
        dismiss();
    }

    protected void onNeutralButtonClicked() {
        dismiss();
    }

    protected Bundle getParams() {
        return getArguments().getBundle(PARAM_PARAMS);
    }

    /**
     * T is the concrete builder type, so setters inherited by a subclass builder return that
     * subclass and a chain can go on to its own setters.
     */
    public static class BaseDialogBuilder<T extends BaseDialogBuilder> {

        protected final Context context;
        protected Bundle args;
        protected Fragment targetFragment;

        public BaseDialogBuilder(Context context) {
            this.context = context;
            this.args = new Bundle();
            // Dialogs are cancelable unless setCancelable(false) is called later.
            setCancelable(true);
        }

        @SuppressWarnings("unchecked")
        protected T self() {
            return (T) this;
        }

        public T setRequestCode(int requestCode) {
            args.putInt(PARAM_REQUEST_CODE, requestCode);
            return self();
        }

        public T setTargetFragment(Fragment fragment) {
            targetFragment = fragment;
            return self();
        }

        public T setTitle(String title) {
            args.putString(PARAM_TITLE, title);
            return self();
        }

        public T setTitle(@StringRes int title) {
            return setTitle(context.getString(title));
        }

        public T setMessage(String message) {
            args.putString(PARAM_MESSAGE, message);
            return self();
        }

        public T setMessage(@StringRes int message) {
            return setMessage(context.getString(message));
        }

        public T setPositiveButtonText(String text) {
            args.putString(PARAM_POSITIVE_BUTTON_TEXT, text);
            return self();
        }

        public T setPositiveButtonText(@StringRes  int text) {
            return setPositiveButtonText(context.getString(text));
        }

        public T setNegativeButtonText(String text) {
            args.putString(PARAM_NEGATIVE_BUTTON_TEXT, text);
            return self();
        }

        public T setNegativeButtonText(@StringRes  int text) {
            return setNegativeButtonText(context.getString(text));
        }

        public T setNeutralButtonText(String text) {
            args.putString(PARAM_NEUTRAL_BUTTON_TEXT, text);
            return self();
        }

        public T setNeutralButtonText(@StringRes  int text) {
            return setNeutralButtonText(context.getString(text));
        }

        public T setParams(Bundle params) {
            args.putBundle(PARAM_PARAMS, params);
            return self();
        }

        public T setCancelable(boolean cancelable) {
            args.putBoolean(PARAM_CANCELABLE, cancelable);
            return self();
        }

        /**
         * The dialog class needs a public no-argument constructor for newInstance, and reflection
         * failures are rethrown as unchecked exceptions. The target fragment gets request code 0
         * because the real code travels in the arguments.
         */
        public <D extends DialogFragment> D build(Class<D> dialogClass) {
            D result;
            try {
                result = dialogClass.newInstance();
                result.setArguments(args);
                if (targetFragment != null) {
                    result.setTargetFragment(targetFragment, 0);
                }
                return result;
            } catch (java.lang.InstantiationException e) {
                throw new RuntimeException(e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
