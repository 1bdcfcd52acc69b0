/*
 * Hosts the app's drawer screens. onCreate sets up the toolbar, drawer and container; on a fresh
 * start it opens the screen named by the position extra and starts the start-up downloads.
 * selectNavDrawerItem swaps fragments in the container under fixed tags, and a fragment lifecycle
 * callback maps the tag of each resumed fragment back to its drawer item and title, so the drawer
 * follows whatever screen shows. Extra drawer items come from StadiaCacheMain.navMenuItems and
 * open GamesActivity. Between onResume and onPause the activity is on the bus and has three
 * broadcast receivers registered.
 */
package com.ixvorix.stvv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.ixvorix.stvv.bean.FanExperianceTab;
import com.ixvorix.stvv.custom.BusProvider;
import com.ixvorix.stvv.custom.DrawSponsorImgData;
import com.ixvorix.stvv.custom.NewVersionData;
import com.ixvorix.stvv.custom.NoInternet;
import com.ixvorix.stvv.custom.PermissionBean;
import com.ixvorix.stvv.fragments.GamesFragment;
import com.ixvorix.stvv.fragments.GuessTheAttendanceHistoryFragment;
import com.ixvorix.stvv.fragments.HomeFragment;
import com.ixvorix.stvv.fragments.MediaFragment;
import com.ixvorix.stvv.fragments.ProfileFragment;
import com.ixvorix.stvv.fragments.VideoFragment;
import com.ixvorix.stvv.fragments.v3.PlayersPagerFragmentV3;
import com.ixvorix.stvv.rest.RestDataCheckVersionAsync;
import com.ixvorix.stvv.rest.RestDataHomeBgDownloadAsync;
import com.ixvorix.stvv.rest.RestDataNewVersionDownloadAsync;
import com.ixvorix.stvv.rest.RestDataRegisterDeviceAsync;
import com.ixvorix.stvv.rest.RestDataSourcesDownloadAsync;
import com.ixvorix.stvv.rest.RestNavigationMenuItemsAsync;
import com.ixvorix.stvv.rest.bean.NavigationMenuItem;
import com.ixvorix.stvv.utils.LocaleHelper;
import com.ixvorix.stvv.utils.StadiaCacheMain;
import com.ixvorix.stvv.utils.StadiaSettings;
import com.ixvorix.stvv.wispr.NetworkConnectivityReceiver;
import com.ixvorix.stvv.wispr.NetworkScanReceiver;
import com.squareup.otto.Subscribe;

import butterknife.BindView;
import butterknife.ButterKnife;

/**
 * The app's main screen: a toolbar, a navigation drawer and the fragment container. It starts the
 * start-up work, hands permission answers to its fragments and toasts the Wi-Fi services' messages.
 */
public class StadiaHome extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
	/**
	 * Intent extra holding a StadiaSettings menu position; drawerItemFor turns it into the screen
	 * opened on a fresh start.
	 */
	public static final String FRAGMENT_POSITION_PARAM = "fragment_position";
	/**
	 * Extra whose text wifiReceiver toasts; broadcasts without it are ignored.
	 */
	public static final String SHOW_TOAST_INFO = "show_toast_info";
	public static final String UPDATE_WIFI_FRAGMENT = "update_wifi_fragment";
	public static final String WIFI_LOGIN = "wifi_login";
	public static final String SCAN_DONE = "scan_done";
	/** The stadium Wi-Fi's shared login, used when the profile has none; empty until the club sets one. */
	public static String AUTO_LOGIN_USERNAME = "";
	public static String AUTO_LOGIN_PASS = "";
	public static boolean hasSwSsid = false;
	public static boolean showWelcomeNotification = true;
	/**
	 * Set by each onCreate and used by showDrawerItem to expand the bar; being static, it holds
	 * the bar of the most recently created home screen.
	 */
	public static AppBarLayout app_bar_layout;

	@BindView(R.id.drawer_layout) DrawerLayout drawerLayout;
	@BindView(R.id.nav_view) NavigationView navView;
	@BindView(R.id.toolbar) Toolbar toolbar;

	/** Android gives these broadcasts to the manifest's receivers no more, only to running ones. */
	private final NetworkConnectivityReceiver connectivityReceiver = new NetworkConnectivityReceiver();
	private final NetworkScanReceiver scanReceiver = new NetworkScanReceiver();

	/**
	 * Toasts the SHOW_TOAST_INFO text of the process and register response broadcasts it is
	 * registered for in onResume.
	 */
	private final BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String message = intent.getStringExtra(SHOW_TOAST_INFO);
			if (message != null) {
				Toast.makeText(StadiaHome.this, message, Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StadiaCacheMain.checkAndSetLanguage(this);
		setContentView(R.layout.activity_stadia_home);
		ButterKnife.bind(this);
		app_bar_layout = findViewById(R.id.app_bar_layout);
		// The container is as tall as the window and starts below the app bar: while the bar shows,
		// padding keeps the bottom of its screens in the window.
		View container = findViewById(R.id.container);
		// The offset is 0 with the bar fully expanded and minus the scroll range when fully
		// collapsed, so the padding shrinks from the whole range down to 0. With a range of 168 px
		// and an offset of -100 the bottom padding is 68 px.
		app_bar_layout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (bar, offset) ->
				container.setPadding(0, 0, 0, bar.getTotalScrollRange() + offset));
		setSupportActionBar(toolbar);
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
				R.string.open_drawer, R.string.close_drawer);
		drawerLayout.addDrawerListener(toggle);
		// Draws the toggle to match the drawer's current open or closed state.
		toggle.syncState();
		navView.setNavigationItemSelectedListener(this);
		// Builds the drawer from what is cached now; the menu task started in startUpWork rebuilds
		// the extra items when it finishes, and onSourcesLoaded redoes the fan games.
		showExtendedMenu();
		showFanGames();
		// A drawer screen, when it shows (opened from the drawer, after a back, or when a screen sends
		// the user home), gets its drawer item checked and its title.
		getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
			@Override
			public void onFragmentResumed(@NonNull FragmentManager manager, @NonNull Fragment fragment) {
				// Fragments whose tag is not one of selectNavDrawerItem's map to 0 and leave the
				// drawer as it is. The false passed on registration keeps child fragments out of
				// this callback.
				if (drawerItemOf(fragment.getTag()) != 0) {
					showDrawerItem(drawerItemOf(fragment.getTag()));
				}
			}
		}, false);

		// After a recreation the fragment manager restores the container's screen by itself, so
		// opening a screen and running the start-up work happen only on a fresh start.
		if (savedInstanceState == null) {
			selectNavDrawerItem(drawerItemFor(getIntent().getIntExtra(FRAGMENT_POSITION_PARAM,
					StadiaSettings.HOME_MENU_POSITION)));
			startUpWork();
		}
	}

	/**
	 * Starts the background tasks. Sources, home background and drawer items are always fetched.
	 * The device is registered only while StadiaCacheMain.getDeviceId returns an empty string, and
	 * the version is checked only until StadiaCacheMain.checkedNewVersion is set.
	 */
	private void startUpWork() {
		// The tasks get the application context, which outlives this activity.
		Context ctx = getApplicationContext();
		new RestDataSourcesDownloadAsync(ctx).execute();
		new RestDataHomeBgDownloadAsync(ctx).execute();
		// The task's own onPostExecute runs first, then the extra drawer items are rebuilt from
		// StadiaCacheMain.navMenuItems.
		new RestNavigationMenuItemsAsync() {
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				showExtendedMenu();
			}
		}.execute();
		if ("".equals(StadiaCacheMain.getDeviceId(ctx))) {
			new RestDataRegisterDeviceAsync(this, ctx, StadiaCacheMain.getRegistrationId(ctx)).execute();
		}
		if (!StadiaCacheMain.checkedNewVersion) {
			new RestDataCheckVersionAsync(this, ctx).execute();
		}
	}

	/** The drawer item of a menu position; any position without a screen opens home. */
	private static int drawerItemFor(int position) {
		// For example PROFILE_MENU_POSITION opens nav_drawer_profile. HOME_MENU_POSITION, which is
		// the default when the extra is missing, and any unknown position fall to nav_drawer_home.
		switch (position) {
			case StadiaSettings.MATCHES_MENU_POSITION:
				return R.id.nav_drawer_matches;
			case StadiaSettings.LATEST_MENU_POSITION:
				return R.id.nav_drawer_media;
			case StadiaSettings.VIDEO_MENU_POSITION:
				return R.id.nav_drawer_video;
			case StadiaSettings.TEAM_MENU_POSITION:
				return R.id.nav_drawer_team;
			case StadiaSettings.PROFILE_MENU_POSITION:
				return R.id.nav_drawer_profile;
			default:
				return R.id.nav_drawer_home;
		}
	}

	/** Opens the screen of a drawer item in the container; its title follows when it resumes. */
	public void selectNavDrawerItem(int itemId) {
		// Each item gets a new fragment and a fixed tag; drawerItemOf must map the same tags back,
		// or the drawer stops following the screen. Any id not listed here, nav_drawer_home
		// included, opens HomeFragment.
		Fragment fragment;
		String tag;
		if (itemId == R.id.nav_drawer_matches) {
			fragment = new GamesFragment();
			tag = "games";
		} else if (itemId == R.id.nav_drawer_media) {
			fragment = new MediaFragment();
			tag = "media";
		} else if (itemId == R.id.nav_drawer_video) {
			fragment = new VideoFragment();
			tag = "video";
		} else if (itemId == R.id.nav_drawer_team) {
			fragment = new PlayersPagerFragmentV3();
			tag = "team";
		} else if (itemId == R.id.nav_drawer_profile) {
			fragment = new ProfileFragment();
			tag = "profile";
		} else if (itemId == R.id.nav_drawer_gta) {
			fragment = new GuessTheAttendanceHistoryFragment();
			tag = "gta";
		} else {
			fragment = new HomeFragment();
			tag = "home";
		}
		// Replace removes the previous screen from the container, so apart from the team pager,
		// drawer screens are not kept on the back stack.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, tag);
		if (fragment instanceof PlayersPagerFragmentV3) {
			// The team pager's back button returns to the screen before it.
			transaction.addToBackStack(tag);
		}
		// Allows the commit after the state is saved instead of throwing; such a change may be
		// lost if the activity is later restored.
		transaction.commitAllowingStateLoss();
		drawerLayout.closeDrawer(GravityCompat.START);
	}

	/** Checks a screen's drawer item and shows its title, and the app bar that a screen may have collapsed. */
	private void showDrawerItem(int itemId) {
		// itemId must be in the drawer's menu, as findItem returns null otherwise. drawerItemOf
		// returns only such ids or 0, and the caller filters out 0.
		navView.setCheckedItem(itemId);
		setmTitle(navView.getMenu().findItem(itemId).getTitle().toString());
		app_bar_layout.setExpanded(true);
	}

	/** The drawer item of a screen in the container, by its tag; 0 for a screen that has none. */
	private static int drawerItemOf(String tag) {
		// String.valueOf turns a null tag into the text null, which reaches the default. A
		// fragment added without a tag therefore yields 0 rather than a NullPointerException from
		// switching on null.
		switch (String.valueOf(tag)) {
			case "home":
				return R.id.nav_drawer_home;
			case "games":
				return R.id.nav_drawer_matches;
			case "media":
				return R.id.nav_drawer_media;
			case "video":
				return R.id.nav_drawer_video;
			case "team":
				return R.id.nav_drawer_team;
			case "profile":
				return R.id.nav_drawer_profile;
			case "gta":
				return R.id.nav_drawer_gta;
			default:
				return 0;
		}
	}

	/** The fan games that the sources' fan-experience tabs name get their drawer items. */
	private void showFanGames() {
		boolean gta = false;
		// Any tab with the id gta shows the item; an empty tab list hides it.
		for (FanExperianceTab tab : StadiaCacheMain.fanExperianceTabs) {
			gta |= "gta".equals(tab.getId());
		}
		navView.getMenu().findItem(R.id.nav_drawer_gta).setVisible(gta);
	}

	/** The server's extra drawer items; each opens its page. */
	private void showExtendedMenu() {
		Menu menu = navView.getMenu();
		// Removing the group first lets this run again without adding the items twice.
		menu.removeGroup(R.id.nav_drawer_extended);
		for (int i = 0; i < StadiaCacheMain.navMenuItems.size(); i++) {
			NavigationMenuItem item = StadiaCacheMain.navMenuItems.get(i);
			if (item.isDisplay()) {
				// Each item's id is Menu.FIRST plus its list index, which onNavigationItemSelected
				// subtracts again. For example, the third item has id Menu.FIRST + 2 and reads
				// navMenuItems.get(2). The order value places the items after the primary group,
				// in list order. Items not displayed leave gaps in the ids.
				menu.add(R.id.nav_drawer_extended, Menu.FIRST + i, Menu.CATEGORY_SECONDARY + i, item.getTitle());
			}
		}
	}

	@Override
	public boolean onNavigationItemSelected(@NonNull MenuItem item) {
		// Items of the extended group open their page's URL in GamesActivity. Every other item
		// opens a screen in the container, and selectNavDrawerItem closes the drawer itself.
		if (item.getGroupId() == R.id.nav_drawer_extended) {
			Intent intent = new Intent(this, GamesActivity.class);
			intent.putExtra("link", StadiaCacheMain.navMenuItems.get(item.getItemId() - Menu.FIRST).getUrl());
			startActivity(intent);
			drawerLayout.closeDrawer(GravityCompat.START);
		} else {
			selectNavDrawerItem(item.getItemId());
		}
		// Returning true shows the item as the selected one.
		return true;
	}

	public void setmTitle(String title) {
		// The action bar is the toolbar set in onCreate; before that it is null and the title is
		// dropped.
		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(title);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each register here pairs with an unregister in onPause. Otto rejects a second
		// registration of the same object, and Android throws on unregistering a receiver that is
		// not registered, so the two methods must stay in step.
		BusProvider.getInstance().register(this);
		IntentFilter filter = new IntentFilter("com.ixvorix.stvv.intent.action.PROCESS_RESPONSE");
		filter.addAction("com.ixvorix.intent.action.REGISTER_RESPONSE");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		IntentFilter connectivity = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		// Connectivity and Wi-Fi state changes go to NetworkConnectivityReceiver, scan results to
		// NetworkScanReceiver.
		connectivity.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		connectivity.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		register(wifiReceiver, filter);
		register(connectivityReceiver, connectivity);
		register(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		// Tells StadiaApp a screen is in the foreground until the matching activityPaused.
		StadiaApp.activityResumed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		BusProvider.getInstance().unregister(this);
		unregisterReceiver(wifiReceiver);
		unregisterReceiver(connectivityReceiver);
		unregisterReceiver(scanReceiver);
		StadiaApp.activityPaused();
	}

	private void register(BroadcastReceiver receiver, IntentFilter filter) {
		// From Android 13 on, the receiver is registered as not exported, so broadcasts sent by
		// other apps are not delivered to it; system broadcasts still are.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Every resource lookup of this activity, the drawer titles included, goes through the
		// context that LocaleHelper.onAttach returns.
		super.attachBaseContext(LocaleHelper.onAttach(newBase));
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Permission answers reach the activity rather than its fragments, so they are passed on
		// as a PermissionBean to bus subscribers.
		BusProvider.getInstance().post(new PermissionBean(requestCode, permissions, grantResults));
	}

	@Subscribe
	public void onNewVersion(NewVersionData data) {
		// Starts the download of the new version from the link carried by the event.
		new RestDataNewVersionDownloadAsync(this, getApplicationContext(), data.getLink()).execute();
	}

	@Subscribe
	public void onSourcesLoaded(DrawSponsorImgData data) {
		// Rechecks the fan games whenever a DrawSponsorImgData event arrives, since the cached
		// fan-experience tabs may have changed with it.
		showFanGames();
	}

	@Subscribe
	public void onNoInternet(NoInternet noInternet) {
		// A NoInternet event from any task shows a short snackbar while this screen is resumed.
		Snackbar.make(drawerLayout, R.string.no_internet_access, Snackbar.LENGTH_SHORT).show();
	}
}
