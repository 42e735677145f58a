/*
 * Reply to ServerApi.moduleSettingsRequest, holding flags, names, a currency code and a nested
 * base commission.
 */
package ru.norroren.sdk.api;

public class ModuleSettingsResponse {
    public boolean phone_disable;
    public boolean have_commission;
    public BaseCommission base_commission;
    public boolean is_test;
    public boolean allow_bind_card;
    public String oferta_url;
    public String merchant_name;
    public boolean is_old;
    public int currency;

    /**
     * A non-static inner class, so each instance belongs to an enclosing ModuleSettingsResponse.
     * Creating one directly needs an outer instance.
     */
    public class BaseCommission {
        public float commission;
        public int min_value;
    }

}
