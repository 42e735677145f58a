/*
 * Reply to ServerApi.getBinInfo: a result flag and a nested BinInfo with bank name, card type and
 * a boolean card_sub_type.
 */
package ru.norroren.sdk.api;

public class GetBinInfoResponse {
    public boolean result;
    public BinInfo bin_info;

    public static class BinInfo {
        public String bank_name;
        public String card_type;
        public boolean card_sub_type;
    }
}
