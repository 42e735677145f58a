/*
 * A row that can hide its action buttons when asked to.
 */
package com.elsanor.mobifitnessdemo.fragment;

public interface ScheduleViewHolder {
    void hideActionButtons();
}
