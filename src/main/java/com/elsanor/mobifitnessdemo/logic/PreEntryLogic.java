/*
 * Static rules that decide a schedule item's pre-entry state and which booking path applies to the
 * cached default club. Pre-entry runs once its start date has passed and until it ends. It ends
 * when the class's real date is past or, for time-limited items, when the pre-entry end date is
 * past. Devpark clubs split by the customer's external status, and the payment path needs an
 * enabled integration that is not devpark.
 */
package com.elsanor.mobifitnessdemo.logic;

import com.elsanor.mobifitnessdemo.api.models.Customer;
import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.database.ScheduleItem;
import com.elsanor.mobifitnessdemo.settings.AccountSettings;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettings;

public class PreEntryLogic extends BaseLogic {

    private PreEntryLogic() {
    }

    public static boolean isPreEntryEnabled(FranchiseSettings franchiseSettings, ScheduleItem scheduleItem) {
        return franchiseSettings.getFranchise().isPreEntryEnabled() && scheduleItem.isPreEntry();
    }

    public static boolean isPreEntryEnded(ScheduleItem scheduleItem) {
        // && binds tighter than ||, so a past class date ends pre-entry even when it is not
        // time-limited.
        return (scheduleItem.getRealDateAccountingForChange().isBeforeNow()) ||
                        (scheduleItem.isPreEntryTimeLimited()) && scheduleItem.getPreEntryRealEndDate().isBeforeNow();
    }

    public static boolean isPreEntryStartsLater(ScheduleItem scheduleItem) {
        return scheduleItem.getPreEntryRealStartDate().isAfterNow();
    }

    public static boolean isPreEntryRunning(ScheduleItem scheduleItem) {
        return !isPreEntryStartsLater(scheduleItem) && !isPreEntryEnded(scheduleItem);
    }

    public static boolean isReserved(ScheduleItem scheduleItem) {
        return scheduleItem.isReserved();
    }

    public static boolean isNotifyEntryStartedNeeded(ScheduleItem scheduleItem) {
        return scheduleItem.shouldNotifyPreEntryStarted();
    }

    public static boolean isDevparkAndNotActive(AccountSettings accountSettings){
        return IntegrationLogic.isDevparkIntegration(ClubService.getInstance().getDefaultClubFromCache()) &&
                ! accountSettings.getCustomer().getExternalStatus().equals(Customer.ExternalStatus.ACTIVE);
    }

    public static boolean isDevparkAndActive(AccountSettings accountSettings){
        return IntegrationLogic.isDevparkIntegration(ClubService.getInstance().getDefaultClubFromCache()) &&
                accountSettings.getCustomer().getExternalStatus().equals(Customer.ExternalStatus.ACTIVE);
    }

    public static boolean isCancellationAvailable(ScheduleItem scheduleItem, Integer cancellationPeriod){
    // Open only while now is before the class time minus the period; for example, with a class at
    // 18:00 and a period of 3, cancelling is allowed until 15:00. A null period never allows it.
    return cancellationPeriod != null && scheduleItem.getRealDateAccountingForChange().minusHours(cancellationPeriod).isAfterNow();
    }

    public static boolean isPreEntryWithPayment(AccountSettings accountSettings){
        // For a devpark club with a non-null status, one of the two devpark checks is always true,
        // so this holds only for clubs with a non-devpark integration.
        return IntegrationLogic.isIntegrationEnabled(ClubService.getInstance().getDefaultClubFromCache()) &&
                !isDevparkAndActive(accountSettings) && !isDevparkAndNotActive(accountSettings);
    }

}
