/*
 * Adds card, phone, name and a prize value to BaseFormJson's fields.
 */
package com.elsanor.mobifitnessdemo.api.network.json;

public class PrizeFormJson extends BaseFormJson {
    public String card;
    public String phone;
    public String name;
    public long prize;
}
