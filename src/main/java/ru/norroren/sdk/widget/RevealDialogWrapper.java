package ru.norroren.sdk.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;

/**
 * A wrapper-helper class for the {@link Dialog} instance. Intended to provide a more convenient way
 * of dealing with the circular reveal animation.
 */
public final class RevealDialogWrapper {
    private OnHideAnimationEndDelegate onHideAnimationEndDelegate;
    private Dialog dialog;

    /**
     * Wraps the given {@code Dialog} with  {@code RevealDialogWrapper} for easier access to the common
     * for a NorroRen Dialogs methods.
     *
     * @param dialog a {@code Dialog} instance for further wrapping.
     */
    public RevealDialogWrapper(final Dialog dialog, final OnHideAnimationEndDelegate onHideAnimationEndDelegate) {
        this.onHideAnimationEndDelegate = onHideAnimationEndDelegate;
        this.dialog = dialog;
        // Posting defers the reveal until the decor view is laid out, so its width and height are
        // known when the animation is built.
        this.dialog.setOnShowListener(dialogInterface -> {
            dialog.getWindow().getDecorView().post(() -> {
                RevealDialogWrapper.this.revealShow(dialog.getWindow().getDecorView(), true, null);
            });
        });

        // A transparent window background keeps the area outside the growing circle see-through.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Show a Dialog contained within the current RevealDialogWrapper.
     */
    public final void show() {
        dialog.show();
    }

    /**
     * Hide a Dialog contained within the current RevealDialogWrapper.
     */
    public final void hide() {
        // Nothing happens, and the delegate is not called, if the dialog is not showing, or no
        // longer shows when the posted hide runs (it was dismissed at once meanwhile).
        if (dialog.isShowing()) {
            dialog.getWindow().getDecorView().post(() -> {
                if (dialog.isShowing()) {
                    RevealDialogWrapper.this.revealShow(dialog.getWindow().getDecorView(), false, dialog);
                }
            });
        }
    }

    /**
     * dialog is read only when reveal is false and must then be non-null; the reveal path passes
     * null.
     */
    private void revealShow(final View rootView, final boolean reveal, final Dialog dialog) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final int w = rootView.getWidth();
            final int h = rootView.getHeight();
            // Half the diagonal, so a circle from the center covers the corners; e.g. w=600, h=800
            // gives sqrt(90000+160000)=500.
            final float maxRadius = (float) Math.sqrt(w * w / 4 + h * h / 4);

            if (reveal) {
                final Animator revealAnimator = ViewAnimationUtils.createCircularReveal(rootView, w / 2, h / 2, 0, maxRadius);
                // Made visible before starting because the hide path leaves the view INVISIBLE.
                rootView.setVisibility(View.VISIBLE);
                revealAnimator.start();
            } else {
                final Animator anim = ViewAnimationUtils.createCircularReveal(rootView, w / 2, h / 2, maxRadius, 0);
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        dialog.dismiss();
                        rootView.setVisibility(View.INVISIBLE);
                        if (onHideAnimationEndDelegate != null) {
                            onHideAnimationEndDelegate.onEvent();
                        }
                    }
                });
                anim.start();
            }
        } else {
            // Below Lollipop there is no animation: the field dialog is shown or dismissed at once
            // and the delegate runs immediately.
            if (reveal) {
                this.dialog.show();
            } else {
                this.dialog.dismiss();
                if (onHideAnimationEndDelegate != null) {
                    onHideAnimationEndDelegate.onEvent();
                }
            }
        }
    }

    /**
     * Event call-back, provides the ability to register a delegate for this event, which is called
     * once when the animation hiding the dialog is finished
     */
    public interface OnHideAnimationEndDelegate {
        void onEvent();
    }
}
