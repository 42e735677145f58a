/*
 * Asks the user to rate the app. showDialog displays it only while both preference flags are
 * false, and each button sets one of those flags, which stops later calls from showing it again.
 * Like opens a store page, dislike opens the feedback screen with a preset message, and not-now
 * just closes the dialog.
 */
package com.elsanor.mobifitnessdemo.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.activity.FeedbackActivity;
import com.elsanor.mobifitnessdemo.utils.Prefs;

public class RateDialog extends BaseDialogFragment {

    public static void showDialog(FragmentActivity context) {
        if (!Prefs.getBoolean(R.string.pref_rate_dialog_do_not_show_again)
                && !Prefs.getBoolean(R.string.pref_rate_dialog_show_later)) {
            // Non-cancelable, so the dialog closes only through one of the three buttons, and each
            // of them sets a flag.
            BaseDialogBuilder<?> builder = new BaseDialogBuilder<>(context).setCancelable(false);
            builder.build(RateDialog.class).show(context.getSupportFragmentManager(), null);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View root = LayoutInflater.from(builder.getContext()).inflate(R.layout.rate_dialog, null);

        root.findViewById(R.id.likeButton).setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=example.android.app"));
            startActivity(intent);
            dismiss();
            Prefs.putBoolean(R.string.pref_rate_dialog_do_not_show_again, true);
        });

        root.findViewById(R.id.dislikeButton).setOnClickListener(v -> {
            startActivity(FeedbackActivity.createIntent(getActivity(), getString(R.string.dislike_app_message)));
            dismiss();
            Prefs.putBoolean(R.string.pref_rate_dialog_do_not_show_again, true);
        });

        root.findViewById(R.id.notNowButton).setOnClickListener(v -> {
            dismiss();
            // Uses a different flag from the other two buttons, but showDialog checks both flags.
            // While this one stays true, the dialog does not reappear either.
            Prefs.putBoolean(R.string.pref_rate_dialog_show_later, true);
        });
        builder.setView(root);

        return builder.create();
    }

}
