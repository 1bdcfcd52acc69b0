/*
 * Tests the profile login screen. It logs a customer in from the email and password fields and
 * stores the resulting profile in the app's local database. When a customer id comes in the
 * intent, it links a CRM contact to that stored customer. The tests also cover leaving the screen,
 * reaching it from the profile screen, and reading a profile row written under database schema
 * version 3. Stored results are read back through WelcomeActivityTest.storedProfile.
 */
package com.ixvorix.stvv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvorix.stvv.db.IxvoRixDatabaseHelper;
import com.ixvorix.stvv.db.bean.ProfileBean;
import com.ixvorix.stvv.fragments.ProfileFragment;
import com.ixvorix.stvv.utils.StadiaSettings;

import org.junit.Test;

public class ProfileLoginActivityTest extends AppTestCase {
    /**
     * A null id opens a plain login. An id such as 1001 opens the screen for linking to that
     * customer, and the id is passed on to account creation.
     */
    private ProfileLoginActivity openFor(String customerId) {
        Intent intent = new Intent(app(), ProfileLoginActivity.class);
        intent.putExtra(ProfileFragment.CUSTOMER_ID_KEY, customerId);
        return open(ProfileLoginActivity.class, intent);
    }

    /**
     * Fills in the form, clicks login and waits until a next screen is started. Taking that intent
     * off the queue means a later call waits for a fresh one.
     */
    private static Intent login(Activity activity, String email, String password) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.etEmail)).setText(email);
        ((EditText) activity.findViewById(R.id.etPass)).setText(password);
        activity.findViewById(R.id.btnDoLogin).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void loginStoresTheCustomerOrCreatesOneForACrmContact() throws Exception {
        // Logging in to an existing customer stores id 1001 and opens the home screen at position
        // 11.
        Intent home = login(openFor(null), "fan@riverside.example", "goal2024");
        assertEquals(StadiaHome.class.getName(), home.getComponent().getClassName());
        assertEquals(11, home.getIntExtra(StadiaHome.FRAGMENT_POSITION_PARAM, 0));
        assertEquals("1001", WelcomeActivityTest.storedProfile().getId());

        // Logging in as a CRM contact with no customer creates one. The stored id must equal the
        // customer_id the server recorded for that email, and the contact's card number is stored
        // too.
        login(openFor(null), "season@riverside.example", "terrace");
        ProfileBean created = WelcomeActivityTest.storedProfile();
        assertEquals(server.account("email", "season@riverside.example").getString("customer_id"), created.getId());
        assertEquals("CARD-2001", created.getCrmCardNumber());
    }

    @Test
    public void associateLinksTheCrmContactToTheStoredCustomer() throws Exception {
        // Customer 1001 is stored before the login so the screen has a stored profile to link the
        // contact to.
        ProfileBean profile = new ProfileBean();
        profile.setId("1001");
        IxvoRixDatabaseHelper db = new IxvoRixDatabaseHelper(app());
        db.addProfile(db.getWritableDatabase(), profile);
        db.close();

        login(openFor("1001"), "season@riverside.example", "terrace");
        // The server records the link on the contact's account. The stored profile keeps id 1001
        // and gains the contact's CRM id.
        assertEquals("1001", server.account("email", "season@riverside.example").getString("associated_customer"));
        ProfileBean linked = WelcomeActivityTest.storedProfile();
        assertEquals("1001", linked.getId());
        assertEquals("SRO-2001", linked.getCrmId());
    }

    @Test
    public void newAccountAndBackLeaveTheScreen() {
        ProfileLoginActivity linking = openFor("1001");
        linking.findViewById(R.id.tvNewAccount).performClick();
        Intent create = shadowOf(linking).getNextStartedActivity();
        assertEquals(ProfileCreateActivity.class.getName(), create.getComponent().getClassName());
        assertEquals("1001", create.getStringExtra(ProfileFragment.CUSTOMER_ID_KEY));

        ProfileLoginActivity plain = openFor(null);
        // Going back from a plain login opens the welcome screen with CLEAR_TOP set, so activities
        // above an existing welcome screen are cleared.
        plain.onBackPressed();
        Intent welcome = shadowOf(plain).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        assertTrue((welcome.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void profileScreenShowsTheProfileAndOpensTheLoginForIt() {
        ProfileBean profile = new ProfileBean();
        profile.setId("1001");
        profile.setName("Robin");
        profile.setLastName("Banks");
        profile.setEmail("fan@riverside.example");
        IxvoRixDatabaseHelper db = new IxvoRixDatabaseHelper(app());
        db.addProfile(db.getWritableDatabase(), profile);
        db.close();

        // Position 12 opens the screen that shows the stored profile's full name and offers the
        // login for it.
        Intent intent = new Intent(app(), StadiaHome.class).putExtra(StadiaHome.FRAGMENT_POSITION_PARAM, 12);
        StadiaHome home = open(StadiaHome.class, intent);
        // Idling lets the shown fragment fill in its views before the name is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Robin Banks", ((TextView) home.findViewById(R.id.tvProfileName)).getText().toString());
        home.findViewById(R.id.btnProfileLogin).performClick();
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(ProfileLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("1001", login.getStringExtra(ProfileFragment.CUSTOMER_ID_KEY));
    }

    @Test
    public void profileStoredBySchemaVersionThreeSurvivesTheUpgrade() {
        // The database file is created before any helper opens it, with the older profile table
        // and user_version 3, so the helper starts from version 3 when it next opens the file.
        SQLiteDatabase old = app().openOrCreateDatabase(StadiaSettings.DB_NAME, Context.MODE_PRIVATE, null);
        old.execSQL("create table profile(id text not null default '0', email text not null, password text not null, name text null, crm_id integer null)");
        ContentValues row = new ContentValues();
        row.put("id", "1001");
        row.put("email", "fan@riverside.example");
        row.put("password", "goal2024");
        row.put("name", "Robin");
        old.insert("profile", null, row);
        old.setVersion(3);
        old.close();

        // The id, name and password written in the old layout must all still be readable.
        ProfileBean profile = WelcomeActivityTest.storedProfile();
        assertEquals("1001", profile.getId());
        assertEquals("Robin", profile.getName());
        assertEquals("goal2024", profile.getPassword());
    }
}
