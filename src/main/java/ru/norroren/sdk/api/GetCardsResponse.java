/*
 * Reply to ServerApi.getCards: a result flag and a list of Card entries. Each entry has an int id,
 * bank and type data, a pan array, and active and default flags.
 */
package ru.norroren.sdk.api;

import java.util.List;

public class GetCardsResponse {
    public boolean result;
    public List<Card> list;

    public static class Card {
        public int id;
        public String bank_name;
        public String[] pan;
        public String card_type;
        public boolean card_sub_type;
        public boolean active;
        public boolean is_default;
    }
}
