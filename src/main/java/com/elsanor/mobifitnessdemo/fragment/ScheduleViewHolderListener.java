/*
 * Receives the row whose action buttons have just been revealed.
 */
package com.elsanor.mobifitnessdemo.fragment;

public interface ScheduleViewHolderListener {
    void onActionButtonsRevealed(ScheduleViewHolder holder);
}
