package com.ixvorix.stvv;

/**
 * The registration form opened from the login screen; the customer id it gets under
 * ProfileFragment.CUSTOMER_ID_KEY goes with the new account.
 */
public class ProfileCreateActivity extends RegisterAccountActivity {
}
