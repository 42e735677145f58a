package ru.norroren.sdk.util;

import android.app.Activity;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared elements for a scene transition that keep the system bars in place: the status bar
 * background (when asked for) and the navigation bar background, each only if the window has it.
 */
public final class TransitionHelper {

    private TransitionHelper() {
    }

    @SuppressWarnings("unchecked")
    public static Pair<View, String>[] createSafeTransitionParticipants(Activity activity, boolean includeStatusBar) {
        View decor = activity.getWindow().getDecorView();
        List<Pair<View, String>> participants = new ArrayList<>();
        if (includeStatusBar) {
            addParticipant(participants, decor.findViewById(android.R.id.statusBarBackground));
        }
        addParticipant(participants, decor.findViewById(android.R.id.navigationBarBackground));
        return participants.toArray(new Pair[participants.size()]);
    }

    private static void addParticipant(List<Pair<View, String>> participants, View view) {
        if (view != null && ViewCompat.getTransitionName(view) != null) {
            participants.add(Pair.create(view, ViewCompat.getTransitionName(view)));
        }
    }
}
