/*
 * Holds franchise-wide data: the Franchise itself, the list of statuses with their credit
 * thresholds, the prizes and the feature flags. newInstance fills every field with an empty
 * object. The setters then keep those fields from becoming null: by Assert for the franchise and
 * prizes, by substituting an empty list for statuses, and by ignoring null for features.
 */
package com.elsanor.mobifitnessdemo.settings;

import com.elsanor.mobifitnessdemo.api.models.Features;
import com.elsanor.mobifitnessdemo.api.models.Franchise;
import com.elsanor.mobifitnessdemo.api.models.Prize;
import com.elsanor.mobifitnessdemo.api.models.settings.Status;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import junit.framework.Assert;

public class FranchiseSettings {
    public static final long ID = 2;

    private Franchise franchise;
    private ArrayList<Status> statuses;
    private List<Prize> prizes;
    private Features features;

    public static FranchiseSettings newInstance() {
        FranchiseSettings franchiseSettings = new FranchiseSettings();
        franchiseSettings.setFranchise(new Franchise());
        franchiseSettings.setStatuses(new ArrayList<Status>());
        franchiseSettings.setPrizes(new ArrayList<Prize>());
        franchiseSettings.setFeatures(new Features());
        return franchiseSettings;
    }

    public Franchise getFranchise() {
        return franchise;
    }

    public void setFranchise(Franchise franchise) {
        Assert.assertNotNull(franchise);
        this.franchise = franchise;
    }

    public ArrayList<Status> getStatuses() {
        return statuses;
    }

    public void setStatuses(ArrayList<Status> statuses) {
        if (statuses == null){
            statuses = new ArrayList<>();
        }
        // Sorts the given list in place by ascending totalCredits, which
        // AccountSettings.getCurrentStatus and getNextStatus depend on. The sort is stable, so
        // statuses with equal thresholds keep their order.
        Collections.sort(statuses, (lhs, rhs) -> lhs.getTotalCredits() - rhs.getTotalCredits());
        this.statuses = statuses;
    }

    public List<Prize> getPrizes() {
        return prizes;
    }

    public void setPrizes(List<Prize> prizes) {
        Assert.assertNotNull(prizes);
        this.prizes = prizes;
    }

    public Features getFeatures() {
        return features;
    }

    public void setFeatures(Features features) {
        // A null argument leaves the previous features in place.
        if (features != null) {
            this.features = features;
        }
    }
}
