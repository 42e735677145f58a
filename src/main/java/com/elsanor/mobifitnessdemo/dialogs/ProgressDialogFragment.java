/*
 * Builds a non-cancelable, untitled progress dialog whose only content is a text message. Each
 * factory ends in newInstance(String), which stores the message in the fragment arguments.
 * onCreateView reads the message back from there, so the text can only be set through these
 * factories.
 */
package com.elsanor.mobifitnessdemo.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.application.MobiFitnessApplication;

public class ProgressDialogFragment extends DialogFragment {

    private static final String PARAM_MESSAGE = "message";

    /**
     * Keeps the message in the arguments rather than in a field, so it comes back when the system
     * recreates the fragment.
     */
    public static ProgressDialogFragment newInstance(String message) {
        Bundle args = new Bundle();
        args.putString(PARAM_MESSAGE, message);

        ProgressDialogFragment result = new ProgressDialogFragment();
        result.setArguments(args);

        return result;
    }

    public static ProgressDialogFragment newInstance(int message) {
        // Resolves the string resource through the application instance, so no activity context is
        // needed.
        return newInstance(MobiFitnessApplication.getInstance().getString(message));
    }

    public static ProgressDialogFragment newInstance() {
        return newInstance(R.string.loading);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root of this layout must be a TextView, or the cast fails.
        TextView view = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.progress_dialog_fragment, container, false);
        view.setText(getArguments().getString(PARAM_MESSAGE));

        return view;
    }

}
