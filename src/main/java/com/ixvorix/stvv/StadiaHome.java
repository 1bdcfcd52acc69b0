package com.ixvorix.stvv;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;

/**
 * The app's main screen: a toolbar, a navigation drawer and the fragment container.
 */
public class StadiaHome extends AppCompatActivity {
    public static final String FRAGMENT_POSITION_PARAM = "fragment_position";
    public static final String SHOW_TOAST_INFO = "show_toast_info";
    public static final String UPDATE_WIFI_FRAGMENT = "update_wifi_fragment";
    public static final String WIFI_LOGIN = "wifi_login";
    public static final String SCAN_DONE = "scan_done";
    public static String AUTO_LOGIN_USERNAME = "";
    public static String AUTO_LOGIN_PASS = "";
    public static boolean hasSwSsid = false;
    public static boolean showWelcomeNotification = true;
    public static AppBarLayout app_bar_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stadia_home);
        app_bar_layout = findViewById(R.id.app_bar_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    public void setmTitle(String title) {
        setTitle(title);
    }
}
