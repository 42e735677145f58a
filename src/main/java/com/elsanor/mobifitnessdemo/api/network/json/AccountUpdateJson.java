package com.elsanor.mobifitnessdemo.api.network.json;

import com.elsanor.mobifitnessdemo.api.models.Customer;

/**
 * Registration sends card, login, password and customer; a profile update sends the customer only.
 */
public class AccountUpdateJson {
    public String card;
    public String login;
    public String password;
    public Customer customer;

    public AccountUpdateJson(String card, String login, String password, Customer customer) {
        this.card = card;
        this.login = login;
        this.password = password;
        this.customer = customer;
    }

    public AccountUpdateJson(Customer customer) {
        this.customer = customer;
    }
}
