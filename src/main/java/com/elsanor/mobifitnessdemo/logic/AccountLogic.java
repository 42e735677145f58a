/*
 * Allows changing clubs when the user is not logged in, or when the cached default club has no
 * integration set.
 */
package com.elsanor.mobifitnessdemo.logic;

import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.utils.Prefs;

public class AccountLogic {

    private AccountLogic() {
    }

    public static boolean isClubChangeAllowed() {
        return !Prefs.isLoggedIn() || !IntegrationLogic.isIntegrationEnabled(ClubService.getInstance().getDefaultClubFromCache());
    }
}
