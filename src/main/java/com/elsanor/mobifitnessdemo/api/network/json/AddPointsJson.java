/*
 * Answer to adding points: the new balance and the bonus just granted, with its help text.
 */
package com.elsanor.mobifitnessdemo.api.network.json;

import com.elsanor.mobifitnessdemo.api.models.settings.BalanceJson;

public class AddPointsJson {
    public BalanceJson balance;
    public BonusJson bonus;

    public static class BonusJson {
        public int credits;
        public String help;
    }
}
