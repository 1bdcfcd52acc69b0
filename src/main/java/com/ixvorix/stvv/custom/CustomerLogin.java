/*
 * Immutable bus event for a login's outcome: whether it succeeded, an error text, the customer's
 * CRM record and the customer id. Each is set once in the constructor and returned by its getter.
 */
package com.ixvorix.stvv.custom;

import com.ixvorix.stvv.rest.bean.CRMCustomer;

/**
 * Bus event: the result of a login request.
 */
public class CustomerLogin {
    private final boolean logedIn;
    private final String error;
    private final CRMCustomer contact;
    private final String customerId;

    public CustomerLogin(boolean logedIn, String error, CRMCustomer contact, String customerId) {
        this.logedIn = logedIn;
        this.error = error;
        this.contact = contact;
        this.customerId = customerId;
    }

    public boolean isLogedIn() {
        return logedIn;
    }

    public String getError() {
        return error;
    }

    public CRMCustomer getContact() {
        return contact;
    }

    public String getCustomerId() {
        return customerId;
    }
}
