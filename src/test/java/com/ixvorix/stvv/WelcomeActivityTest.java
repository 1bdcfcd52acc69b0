/*
 * Tests the welcome screen. It covers its layout, email login (success stores the customer and
 * links the device, failures show messages), the verification dialog for an unverified account,
 * and its links. It also covers registration followed by verification and login, and sign-up
 * through Facebook and Google. storedProfile reads the saved profile from the local database and
 * is shared with ProfileLoginActivityTest. started peeks at the next started screen, so repeated
 * polling never consumes it.
 */
package com.ixvorix.stvv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixvorix.stvv.db.IxvoRixDatabaseHelper;
import com.ixvorix.stvv.db.bean.ProfileBean;
import com.ixvorix.stvv.utils.StadiaCacheMain;
import com.ixvorix.stvv.utils.StadiaSettings;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class WelcomeActivityTest extends AppTestCase {
    /**
     * Passing null opens the screen with no extras, as a plain launch would.
     */
    private WelcomeActivity open(Intent intent) {
        return open(WelcomeActivity.class, intent);
    }

    private static void login(Activity activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.etEmail)).setText(email);
        ((EditText) activity.findViewById(R.id.etPass)).setText(password);
        activity.findViewById(R.id.btnDoLogin).performClick();
    }

    /**
     * Opens a new helper and closes it on each call, so every read sees what the app wrote last.
     * It gives null when no profile is stored, which the wrong-password case relies on.
     */
    static ProfileBean storedProfile() {
        IxvoRixDatabaseHelper db = new IxvoRixDatabaseHelper(app());
        ProfileBean profile = db.getProfile(db.getReadableDatabase());
        db.close();
        return profile;
    }

    /**
     * Only peeks at the queue, so waitFor can poll it many times. Gives null until something is
     * started.
     */
    private static String started(Activity activity) {
        Intent next = shadowOf(activity).peekNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void opensOnItsLayoutWithTheSocialButtonsHidden() {
        WelcomeActivity activity = open(null);
        // Only that the views exist is checked. The social buttons and the sponsor image must
        // start hidden.
        for (int id : new int[]{R.id.etEmail, R.id.etPass, R.id.btnDoLogin, R.id.btnRegister, R.id.tvContinue,
                R.id.tvTerms, R.id.tvNoAccountYet, R.id.tvOpenPrivacyPolicy, R.id.btnFacebook}) {
            assertNotNull(activity.findViewById(id));
        }
        assertEquals(View.GONE, activity.findViewById(R.id.ivFB).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ivGP).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ivSponsor).getVisibility());
    }

    @Test
    public void verifiedLoginStoresTheCustomerWithItsDetailsAndAssociatesTheDevice() throws Exception {
        // The device id is saved before the screen opens. After login the server's account for
        // customer 1001 must end up with device_id device-7.
        StadiaCacheMain.addDeviceIdToPrefences("device-7", app());
        WelcomeActivity activity = open(null);
        login(activity, "fan@riverside.example", "goal2024");
        waitFor(() -> StadiaHome.class.getName().equals(started(activity)));
        // The welcome screen finishes once home is started.
        assertTrue(activity.isFinishing());
        JSONObject account = server.account("customer_id", "1001");
        // Device linking is checked with its own wait, because it may finish after the home screen
        // has started.
        waitFor(() -> "device-7".equals(account.optString("device_id")));
        ProfileBean profile = storedProfile();
        assertEquals("1001", profile.getId());
        assertEquals("Robin", profile.getName());
        assertEquals("SRO-1001", profile.getSroCrmId());
    }

    @Test
    public void loginErrorsShowTheFormMessageOrTheServersReason() throws Exception {
        WelcomeActivity activity = open(null);
        login(activity, "", "");
        waitFor(() -> snackbarText(activity) != null);
        // Empty fields put both form messages, joined by a newline, into one snackbar.
        assertEquals(activity.getString(R.string.error_profile_email) + "\n" + activity.getString(R.string.password_empty),
                snackbarText(activity));

        // The wrong password is tried on a second screen, and its snackbar is read from that
        // screen's own window.
        WelcomeActivity second = open(null);
        login(second, "fan@riverside.example", "offside");
        waitFor(() -> activity.getString(R.string.wrong_password).equals(snackbarText(second)));
        // A refused login leaves nothing stored.
        assertEquals(null, storedProfile());
    }

    @Test
    public void unverifiedAccountOffersVerification() throws Exception {
        WelcomeActivity activity = open(null);
        login(activity, "waiting@riverside.example", "kickoff");
        // The dialog is waited for until it is showing, because it appears only after the server's
        // answer.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.confirmation_required),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Confirming opens verification, and the email that was typed is passed on.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent verify = shadowOf(activity).getNextStartedActivity();
        assertEquals(VerifyAccountActivity.class.getName(), verify.getComponent().getClassName());
        assertEquals("waiting@riverside.example", verify.getStringExtra("email"));
    }

    @Test
    public void linksOpenHomeRegistrationTermsAndPrivacy() {
        WelcomeActivity activity = open(null);
        activity.findViewById(R.id.btnRegister).performClick();
        assertEquals(RegisterAccountActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The "no account yet" dialog also leads to registration when confirmed.
        activity.findViewById(R.id.tvNoAccountYet).performClick();
        AlertDialog noAccount = (AlertDialog) ShadowDialog.getLatestDialog();
        noAccount.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RegisterAccountActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.tvTerms).performClick();
        Dialog terms = ShadowDialog.getLatestDialog();
        // Terms opens its own dialog, different from the one shown before.
        assertTrue(terms != noAccount && terms.isShowing());

        // Only the first URL span of the privacy text is checked. Either host form is accepted.
        Spanned privacy = (Spanned) ((TextView) activity.findViewById(R.id.tvOpenPrivacyPolicy)).getText();
        // The club's page before the sources are known, the server's after.
        assertTrue(privacy.getSpans(0, privacy.length(), URLSpan.class)[0].getURL().matches("https://(www\\.)?club\\.example/privacy"));

        // Continuing without login opens home and finishes the welcome screen.
        activity.findViewById(R.id.tvContinue).performClick();
        assertEquals(StadiaHome.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void registeredAccountIsVerifiedThenLogsIn() throws Exception {
        RegisterAccountActivity register = open(RegisterAccountActivity.class, null);
        ((EditText) register.findViewById(R.id.etFirstName)).setText("Dana");
        ((EditText) register.findViewById(R.id.etLastName)).setText("Goal");
        ((EditText) register.findViewById(R.id.etEmail)).setText("dana@riverside.example");
        ((EditText) register.findViewById(R.id.etPass)).setText("header");
        register.findViewById(R.id.btnRegister).performClick();
        waitFor(() -> started(register) != null);
        Intent toVerify = shadowOf(register).getNextStartedActivity();
        assertEquals(VerifyAccountActivity.class.getName(), toVerify.getComponent().getClassName());

        VerifyAccountActivity verify = open(VerifyAccountActivity.class, toVerify);
        ((EditText) verify.findViewById(R.id.etCode)).setText(server.account("email", "dana@riverside.example").getString("code"));
        verify.findViewById(R.id.btnVerify).performClick();
        waitFor(() -> started(verify) != null);
        Intent back = shadowOf(verify).getNextStartedActivity();
        // Verification sends the user back with acc_verified set. A welcome screen opened with
        // that intent shows a dialog straight away, and the new account can then log in.
        assertTrue(back.getBooleanExtra("acc_verified", false));

        WelcomeActivity welcome = open(back);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        login(welcome, "dana@riverside.example", "header");
        waitFor(() -> StadiaHome.class.getName().equals(started(welcome)));
        assertEquals(server.account("email", "dana@riverside.example").getString("customer_id"), storedProfile().getId());
    }

    @Test
    public void facebookAndGoogleSignUpsCreateTheCustomer() throws Exception {
        // These switches are static. The finally block turns them off so later tests see the
        // buttons hidden.
        StadiaSettings.hasFacebookLogin = true;
        StadiaSettings.hasGoogleLogin = true;
        try {
            WelcomeActivity fb = open(null);
            fb.findViewById(R.id.ivFB).performClick();
            waitFor(() -> RegSuccessActivity.class.getName().equals(started(fb)));
            // Takes the success screen off the queue so the Google part starts with an empty
            // queue.
            shadowOf(fb).getNextStartedActivity();
            JSONObject fbAccount = server.account("email", "sam.fb@fans.example");
            assertEquals("10001", fbAccount.getString("social_id"));
            assertEquals(fbAccount.getString("customer_id"), storedProfile().getId());
            assertEquals("10001", storedProfile().getFbId());

            // Clears the Facebook profile so storedProfile later reads the Google one.
            new IxvoRixDatabaseHelper(app()).getWritableDatabase().delete("profile", null, null);
            // GET_ACCOUNTS is granted before the Google button is clicked.
            shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.GET_ACCOUNTS);
            WelcomeActivity google = open(null);
            google.findViewById(R.id.ivGP).performClick();
            // The sign-in intent is taken from the for-result queue and from the plain queue, so
            // started() afterwards only sees the success screen.
            Intent signIn = shadowOf(google).getNextStartedActivityForResult().intent;
            shadowOf(google).getNextStartedActivity();
            // An OK result with an empty intent acts as a completed sign-in, after which the
            // customer is created.
            shadowOf(google).receiveResult(signIn, Activity.RESULT_OK, new Intent());
            waitFor(() -> RegSuccessActivity.class.getName().equals(started(google)));
            JSONObject googleAccount = server.account("email", "alex.google@fans.example");
            assertEquals("GOOGLE", googleAccount.getString("source"));
            assertEquals("Alex", storedProfile().getName());
        } finally {
            StadiaSettings.hasFacebookLogin = false;
            StadiaSettings.hasGoogleLogin = false;
        }
    }
}
