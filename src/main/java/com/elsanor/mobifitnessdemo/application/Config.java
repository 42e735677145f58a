package com.elsanor.mobifitnessdemo.application;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.elsanor.mobifitnessdemo.activity.OldLoginActivity;
import com.elsanor.mobifitnessdemo.activity.RegistrationActivity;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettings;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettingsService;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The app's build-time switches, the flags that the franchise settings decide, and the addresses
 * of the servers the app talks to.
 */
public class Config {
    public static final boolean LOGS_ENABLED = true;

    /**
     * Screens (by class simple name) that open only for a logged-in user.
     */
    private static final Set<String> AUTH_SCREENS = new HashSet<>(Arrays.asList(
            "ProfileActivity", "PointsActivity", "PointsHistoryActivity", "PrizesActivity",
            "ChangePasswordActivity", "RenewCardActivity"));
    /**
     * Screens that need a customer whose status at the club is active.
     */
    private static final Set<String> ACTIVATION_SCREENS = new HashSet<>(Arrays.asList(
            "RenewCardActivity"));

    /**
     * Placeholders on this machine; the launcher and the tests point them at their stand-ins.
     */
    private static String sServerUrl = "http://127.0.0.1:8080/";
    private static String sPaymentGatewayUrl = "http://127.0.0.1:8081/";
    private static String sInstagramUrl = "http://127.0.0.1:8082/";
    private static String sCheckInApiUrl = "http://127.0.0.1:8083/";
    private static String sVideoPlayerUrl = "http://127.0.0.1:8084/";
    /**
     * The domain under which the Facebook SDK reaches its servers (graph.DOMAIN, m.DOMAIN).
     */
    private static String sFacebookDomain = "localhost";

    public static String getServerUrl() {
        return sServerUrl;
    }

    public static void setServerUrl(String url) {
        sServerUrl = url;
    }

    public static String getPaymentGatewayUrl() {
        return sPaymentGatewayUrl;
    }

    public static void setPaymentGatewayUrl(String url) {
        sPaymentGatewayUrl = url;
    }

    public static String getInstagramUrl() {
        return sInstagramUrl;
    }

    public static void setInstagramUrl(String url) {
        sInstagramUrl = url;
    }

    public static String getCheckInApiUrl() {
        return sCheckInApiUrl;
    }

    public static void setCheckInApiUrl(String url) {
        sCheckInApiUrl = url;
    }

    public static String getVideoPlayerUrl() {
        return sVideoPlayerUrl;
    }

    public static void setVideoPlayerUrl(String url) {
        sVideoPlayerUrl = url;
    }

    public static String getFacebookDomain() {
        return sFacebookDomain;
    }

    public static boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean hasKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(MobiFitnessApplication.getInstance(), permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isAuthNeeded(String activitySimpleName) {
        return AUTH_SCREENS.contains(activitySimpleName);
    }

    public static boolean isActivationNeeded(String activitySimpleName) {
        return ACTIVATION_SCREENS.contains(activitySimpleName);
    }

    /**
     * Registration by phone, which also leads to the login screen; the old method logs in by card.
     */
    public static Intent getLoginIntent(Context context) {
        return isNewLoginMethod() ? RegistrationActivity.getAuthIntent(context) : new Intent(context, OldLoginActivity.class);
    }

    /**
     * Login by login and password (LoginActivity), not by card and club.
     */
    public static boolean isNewLoginMethod() {
        return true;
    }

    public static boolean isAuthIntegrationEnabled() {
        return true;
    }

    public static boolean isCardNumberPasswordProtected() {
        return false;
    }

    /**
     * The franchise's own word for a club; this franchise says "клуб" everywhere.
     */
    @StringRes
    public static int getClubStringResId(@StringRes int stringId) {
        return stringId;
    }

    /**
     * The franchise's own word for a trainer; this franchise says "тренер" everywhere.
     */
    @StringRes
    public static int getTutorStringResId(@StringRes int stringId) {
        return stringId;
    }

    private static FranchiseSettings franchiseSettings() {
        return FranchiseSettingsService.getInstance().getFranchiseSettingsFromCache();
    }

    /**
     * Points exist when the franchise has a loyalty mode.
     */
    public static boolean isPointsEnabled() {
        return franchiseSettings().getFranchise().getLoyaltyMode() != null;
    }

    /**
     * Prizes exist when the franchise offers any.
     */
    public static boolean isPrizesEnabled() {
        return !franchiseSettings().getPrizes().isEmpty();
    }

    public static boolean isPrizesScreenAvailableWithNoPoints() {
        return true;
    }

    /**
     * The loyalty intro opens once when the franchise has a text for it.
     */
    public static boolean hasHomeScreenLoyaltyIntro() {
        return !TextUtils.isEmpty(franchiseSettings().getFranchise().getLoyaltyIntroText());
    }

    public static boolean isCustomPageEnabled() {
        return !TextUtils.isEmpty(franchiseSettings().getFranchise().getCustomPageUrl());
    }

    public static boolean isSocialNetworksEnabled() {
        return true;
    }

    public static boolean isScheduleEnabled() {
        return true;
    }

    public static boolean isMyScheduleEnabled() {
        return true;
    }

    public static boolean isScheduleFilterEnabled() {
        return true;
    }

    public static boolean isAddFavouritesEnabled() {
        return true;
    }

    public static boolean isAddPersonalEnabled() {
        return true;
    }

    public static boolean isCoachScreenNeeded() {
        return true;
    }

    public static boolean isProfileEnabled() {
        return true;
    }

    public static boolean isShoppingOnlineScreenEnabled() {
        return true;
    }

    public static boolean isBalanceReplenishmentEnabled() {
        return true;
    }

    public static boolean isAchievementsEnabled() {
        return true;
    }

    public static boolean isFeedbackEnabled() {
        return true;
    }

    /**
     * The user's schedule is refreshed every hour rather than twice a day.
     */
    public static boolean updateUserScheduleFrequently() {
        return false;
    }
}
