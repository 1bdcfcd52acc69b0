package com.ixvorix.stvv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WelcomeActivityTest extends AppTestCase {
    @Test
    public void opensOnItsLayoutWithTheSocialButtonsHidden() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        for (int id : new int[]{R.id.etEmail, R.id.etPass, R.id.btnDoLogin, R.id.btnRegister, R.id.tvContinue,
                R.id.tvTerms, R.id.tvNoAccountYet, R.id.tvOpenPrivacyPolicy, R.id.btnFacebook}) {
            assertNotNull(activity.findViewById(id));
        }
        assertEquals(View.GONE, activity.findViewById(R.id.ivFB).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ivGP).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ivSponsor).getVisibility());
    }
}
