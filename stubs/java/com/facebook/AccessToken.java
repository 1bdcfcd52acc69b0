/* Stand-in for the Facebook Android SDK (sign-in service, not rebuilt): only the members the app calls. */
package com.facebook;

import java.util.Date;

public class AccessToken {
    private final String token;
    private final Date expires;

    public AccessToken(String token, Date expires) {
        this.token = token;
        this.expires = expires;
    }

    public String getToken() {
        return token;
    }

    public Date getExpires() {
        return expires;
    }
}
