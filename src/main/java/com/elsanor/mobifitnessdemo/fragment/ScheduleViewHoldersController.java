/*
 * Keeps schedule row holders so at most one shows its action buttons: every registered holder is
 * tracked, and when one reports its buttons revealed, each other holder is told to hide them.
 */
package com.elsanor.mobifitnessdemo.fragment;

import java.util.ArrayList;
import java.util.List;

public class ScheduleViewHoldersController implements ScheduleViewHolderListener{

    private final List<ScheduleViewHolder> mViewHolders = new ArrayList<>();

    public void addViewHolder(ScheduleViewHolder holder){
        mViewHolders.add(holder);
    }

    @Override
    public void onActionButtonsRevealed(ScheduleViewHolder currentHolder) {
        for (ScheduleViewHolder holder : mViewHolders) {
            // Identity check, so the holder that revealed its buttons keeps them open.
            if (holder != currentHolder) {
                holder.hideActionButtons();
            }
        }
    }


}
