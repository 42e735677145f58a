/*
 * Message with the number of points added, the account and franchise settings passed along with
 * it, and whether a new status was reached. All four fields are final and public, set once in the
 * constructor.
 */
package com.elsanor.mobifitnessdemo.event;

import com.elsanor.mobifitnessdemo.settings.AccountSettings;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettings;

public class PointsAddedRemotelyEvent {
    public final int pointsAdded;
    public final AccountSettings mAccountSettings;
    public final FranchiseSettings franchiseSettings;
    public final boolean reachedNewStatus;

    public PointsAddedRemotelyEvent(int pointsAdded, AccountSettings accountSettings,
                                    FranchiseSettings franchiseSettings, boolean reachedNewStatus) {
        this.pointsAdded = pointsAdded;
        this.mAccountSettings = accountSettings;
        this.franchiseSettings = franchiseSettings;
        this.reachedNewStatus = reachedNewStatus;
    }
}
