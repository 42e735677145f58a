/*
 * Reply to ServerApi.getCommission, where commission is a float but amount is a String.
 */
package ru.norroren.sdk.api;

public class GetCommissionResponse {
    public boolean result;
    public float commission;
    public String amount;
}
