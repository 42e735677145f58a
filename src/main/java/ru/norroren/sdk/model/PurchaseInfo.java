/*
 * Describes what is being bought: a name, a description and an amount. There are no setters, so
 * the values are fixed when the object is built.
 */
package ru.norroren.sdk.model;

public class PurchaseInfo {

    private String purchaseName;
    private String description;
    /**
     * NorrorenSdkManager.build rejects an amount of zero or less. It passes the amount on as a
     * float extra.
     */
    private float amount;

    public PurchaseInfo(String purchaseName, String description, float amount) {
        this.purchaseName = purchaseName;
        this.description = description;
        this.amount = amount;
    }

    public final String getPurchaseName() {
        return purchaseName;
    }

    public final String getDescription() {
        return description;
    }

    public final float getAmount() {
        return amount;
    }

    @Override
    public String toString() {
        return "PurchaseInfo{" +
                "purchaseName='" + purchaseName + '\'' +
                ", description='" + description + '\'' +
                ", amount=" + amount +
                '}';
    }
}
