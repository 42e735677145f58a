/*
 * Tells the drawer whether at most one club exists, using a synchronous club count from
 * ClubService.
 */
package com.elsanor.mobifitnessdemo.fragment;

import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.mvp.Presenter;

public class NavigationPresenter extends Presenter<NavigationFragment> {

    public boolean isSingleClub() {
        long clubCount = ClubService.getInstance().getClubsCountSync();
        return clubCount <= 1;
    }

}
