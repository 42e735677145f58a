/*
 * Static checks on a club's integration string: whether any value is set, whether it is devpark,
 * and whether the cached default club uses a listed reserve-style integration. Also checks whether
 * an account's customer is externally active.
 */
package com.elsanor.mobifitnessdemo.logic;

import com.elsanor.mobifitnessdemo.api.models.Customer;
import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.settings.AccountSettings;

public class IntegrationLogic extends BaseLogic {

    private IntegrationLogic() {
    }

    /**
     * Entries are lowercase because callers lowercase the club value first; for example, "Helix"
     * becomes "helix" and matches.
     */
    private static final String[] RESERVE_STYLE_PRE_ENTRY_INTEGRATION_ARRAY = {"helix", "devpark"};

    public static boolean isIntegrationEnabled(Club club) {
        // A null or empty string both mean no integration.
        return club.getIntegration() != null && club.getIntegration().length() > 0;
    }

    public static boolean isDevparkIntegration(Club club) {
        return club.getIntegration() != null && "devpark".equals(club.getIntegration().toLowerCase());
    }

    public static boolean isReservingIntegrated() {
        Club club = ClubService.getInstance().getDefaultClubFromCache();
        return isIntegrationEnabled(club) && checkIntegrationList(club.getIntegration().toLowerCase());
    }

    private static boolean checkIntegrationList(String itemToCheck) {
        for (int i = 0; i < RESERVE_STYLE_PRE_ENTRY_INTEGRATION_ARRAY.length; i++) {
            if (RESERVE_STYLE_PRE_ENTRY_INTEGRATION_ARRAY[i].equals(itemToCheck)){
            return true;
            }
        }
        return false;
    }


    public static boolean isActiveUser(AccountSettings accountSettings) {
        return accountSettings.getCustomer().getExternalStatus() == Customer.ExternalStatus.ACTIVE;
    }
}
