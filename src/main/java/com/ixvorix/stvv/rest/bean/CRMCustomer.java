/*
 * Holds one CRM contact's id, e-mail, names and card number. Gson sets every field by reflection,
 * so the names and card number need no setters. Only the contact id and e-mail can also be changed
 * from code.
 */
package com.ixvorix.stvv.rest.bean;

/**
 * A CRM contact, read with Gson from the "contact" object of a login answer.
 */
public class CRMCustomer {
    private String contactID;
    private String emailAddress;
    private String firstName;
    private String lastName;
    private String cardNumber;

    public String getContactID() {
        return contactID;
    }

    public void setContactID(String contactID) {
        this.contactID = contactID;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getCardNumber() {
        return cardNumber;
    }
}
