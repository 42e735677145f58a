package com.foursquare.android.nativeoauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.foursquare.android.nativeoauth.model.AccessTokenResponse;
import com.foursquare.android.nativeoauth.model.AuthCodeResponse;

/**
 * Stand-in for the sign-in library's FoursquareOAuth (the library is not served by any registry,
 * and its sign-in, done by the check-in service's own app, cannot be had here). Its two intents
 * name no component: whoever plays the device's part (the launcher or a test) answers them with
 * RESULT_OK and the extra {@link #EXTRA_CODE} or {@link #EXTRA_ACCESS_TOKEN}. Any other answer
 * gives a response holding a FoursquareOAuthException.
 */
public final class FoursquareOAuth {
    public static final String ACTION_CONNECT = "com.foursquare.android.nativeoauth.action.CONNECT";
    public static final String ACTION_TOKEN_EXCHANGE = "com.foursquare.android.nativeoauth.action.TOKEN_EXCHANGE";
    public static final String EXTRA_CLIENT_ID = "client_id";
    public static final String EXTRA_CLIENT_SECRET = "client_secret";
    public static final String EXTRA_CODE = "code";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";

    private FoursquareOAuth() {
    }

    public static Intent getConnectIntent(Context context, String clientId) {
        return new Intent(ACTION_CONNECT).putExtra(EXTRA_CLIENT_ID, clientId);
    }

    public static AuthCodeResponse getAuthCodeFromResult(int resultCode, Intent data) {
        AuthCodeResponse response = new AuthCodeResponse();
        String code = resultCode == Activity.RESULT_OK && data != null ? data.getStringExtra(EXTRA_CODE) : null;
        if (code != null) {
            response.setCode(code);
        } else {
            response.setException(new FoursquareOAuthException("no_code"));
        }
        return response;
    }

    public static Intent getTokenExchangeIntent(Context context, String clientId, String clientSecret, String authCode) {
        return new Intent(ACTION_TOKEN_EXCHANGE)
                .putExtra(EXTRA_CLIENT_ID, clientId)
                .putExtra(EXTRA_CLIENT_SECRET, clientSecret)
                .putExtra(EXTRA_CODE, authCode);
    }

    public static AccessTokenResponse getTokenFromResult(int resultCode, Intent data) {
        AccessTokenResponse response = new AccessTokenResponse();
        String token = resultCode == Activity.RESULT_OK && data != null ? data.getStringExtra(EXTRA_ACCESS_TOKEN) : null;
        if (token != null) {
            response.setAccessToken(token);
        } else {
            response.setException(new FoursquareOAuthException("no_token"));
        }
        return response;
    }
}
