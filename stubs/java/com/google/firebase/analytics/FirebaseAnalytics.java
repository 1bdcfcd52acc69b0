/* Stand-in for Firebase Analytics (an analytics service, not rebuilt): the app only declares a field of this type. */
package com.google.firebase.analytics;

public class FirebaseAnalytics {
}
