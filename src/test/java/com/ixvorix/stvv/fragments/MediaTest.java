/*
 * Checks the media screens under Robolectric: the video list with its paging and pull-to-refresh,
 * the club TV list with its paging and video launch, and the team pager's back arrow. Each test
 * opens StadiaHome at a menu position, waits for adapters to reach expected counts as pages
 * arrive, and lays views out at 480 by 800 so rows exist for scrolling and clicks. Paging state is
 * read from static fields on MediaFragment and VideoFragment.
 */
package com.ixvorix.stvv.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.ixvorix.stvv.AppTestCase;
import com.ixvorix.stvv.R;
import com.ixvorix.stvv.StadiaHome;
import com.ixvorix.stvv.WebViewVideoActivity;
import com.ixvorix.stvv.fragments.v3.PlayersPagerFragmentV3;
import com.ixvorix.stvv.rest.bean.VideoItemBean;
import com.ixvorix.stvv.rss.PostDataVideo;
import com.ixvorix.stvv.rss.MultiLayoutVideosAdapter;
import com.ixvorix.stvv.utils.StadiaSettings;

import org.json.JSONObject;
import org.junit.Test;


public class MediaTest extends AppTestCase {
    private StadiaHome home;

    /**
     * Idles the main looper so the fragment for the position is attached before any view lookup.
     */
    private void openAt(int position) {
        home = open(StadiaHome.class, new Intent(app(), StadiaHome.class).putExtra(StadiaHome.FRAGMENT_POSITION_PARAM, position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void layOut(View view) {
        // Measures and places the view in a fixed 480 by 800 area so its children get attached;
        // the idle then runs work posted during layout, such as a next-page load.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mediaListsThePagesOfVideosRefreshesAndOpensOne() throws Exception {
        openAt(StadiaSettings.LATEST_MENU_POSITION);
        RecyclerView list = home.findViewById(R.id.rvMedia);
        // The first page shows 10 items, while the fragment's static videos list already holds 11
        // entries.
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        assertEquals(11, MediaFragment.videos.size());
        // View types follow position: the first item is big, the third is medium and the fourth is
        // small.
        assertEquals(MultiLayoutVideosAdapter.TYPE_BIG, list.getAdapter().getItemViewType(0));
        assertEquals(MultiLayoutVideosAdapter.TYPE_MEDIUM, list.getAdapter().getItemViewType(2));
        assertEquals(MultiLayoutVideosAdapter.TYPE_SMALL, list.getAdapter().getItemViewType(3));

        // Scrolling to the last row of the first page triggers the next page, which brings the
        // count to 12 and sets lastPage.
        list.scrollToPosition(9);
        layOut(list);
        waitFor(() -> list.getAdapter().getItemCount() == 12 && MediaFragment.lastPage);

        // SwipeRefreshLayout has no public way to fire its listener, so the test reads the private
        // mListener field and calls onRefresh as a swipe would.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(home.findViewById(R.id.srlMedia))).onRefresh();
        // A refresh clears lastPage and reloads only the first page of 10.
        assertTrue(!MediaFragment.lastPage);
        waitFor(() -> list.getAdapter().getItemCount() == 10);

        list.scrollToPosition(0);
        layOut(list);
        list.getChildAt(0).performClick();
        // Tapping the first row starts a view intent for that video's watch page with hd and
        // autoplay parameters.
        Intent video = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("http://www.youtube.com/watch?v=vid00&hd=1&autoplay=1", video.getDataString());

        // A row that showed a video with a picture, reused for one without, shows none.
        java.util.ArrayList<VideoItemBean> videos = new java.util.ArrayList<>();
        // The two beans differ only in their picture: one points to the server's sponsor image and
        // the other is null.
        for (String picture : new String[]{server.base() + "files/sponsor.png", null}) {
            videos.add(new VideoItemBean(1, new PostDataVideo("", "", picture, "Highlights", "28 Dec 2026 19:30:00", "v", "0", "0", ""), null));
        }
        MultiLayoutVideosAdapter adapter = new MultiLayoutVideosAdapter(home, home, videos);
        MultiLayoutVideosAdapter.VideoHolder row = adapter.onCreateViewHolder(new FrameLayout(home), MultiLayoutVideosAdapter.TYPE_SMALL);
        ImageView thumb = row.itemView.findViewById(R.id.postThumb);
        // Binding the picture first and waiting for it to load means the null check after binding
        // position 1 shows that the old image was cleared.
        adapter.onBindViewHolder(row, 0);
        waitFor(() -> thumb.getDrawable() != null);
        adapter.onBindViewHolder(row, 1);
        assertNull(thumb.getDrawable());
    }

    @Test
    public void clubTvListsItsVideosPageByPageAndOpensOne() throws Exception {
        // Adds 25 videos numbered 3 to 27, after which the server list holds 27, one more than a
        // first page of 25 plus a row.
        for (int i = 3; i <= 27; i++) {
            server.state.getJSONArray("tv_videos").put(new JSONObject().put("title", "Club TV " + i).put("video", "v" + i));
        }
        openAt(StadiaSettings.VIDEO_MENU_POSITION);
        ListView list = home.findViewById(R.id.lvVideos);
        waitFor(() -> list.getAdapter().getCount() == 25);
        assertEquals("Club TV: coach interview", list.getAdapter().getItem(1));
        // Selecting the last loaded row and laying out triggers the load of the remaining two.
        list.setSelection(24);
        layOut(list);
        waitFor(() -> list.getAdapter().getCount() == 27 && VideoFragment.lastPage);
        assertEquals("Club TV 27", list.getAdapter().getItem(26));
        // Clicking position 1 opens the in-app video activity and passes that video's file link as
        // the link extra.
        list.performItemClick(null, 1, 1);
        Intent video = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewVideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(server.base() + "files/tv2.mp4", video.getStringExtra("link"));
    }

    @Test
    public void teamPagerShowsThePlayersAndBackReturns() throws Exception {
        // Position 0 opens on home; the team pager is reached only through the drawer.
        openAt(0);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_drawer_team, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = home.findViewById(R.id.players_pager);
        waitFor(() -> pager.getAdapter().getCount() == 3);
        assertEquals("Sam Striker", pager.getAdapter().getPageTitle(0).toString());
        assertEquals("Team", home.getSupportActionBar().getTitle().toString());
        // The arrow stays in the window while the app bar shows.
        layOut(home.getWindow().getDecorView());
        int[] where = new int[2];
        home.findViewById(R.id.ivBack).getLocationInWindow(where);
        // The arrow's bottom edge must lie within the 800 pixel window height.
        assertTrue(where[1] + home.findViewById(R.id.ivBack).getHeight() <= 800);
        home.findViewById(R.id.ivBack).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown instanceof HomeFragment);
        // Back returns to home, restoring its title and the checked drawer item.
        assertEquals("Home", home.getSupportActionBar().getTitle().toString());
        assertEquals(R.id.nav_drawer_home, ((NavigationView) home.findViewById(R.id.nav_view)).getCheckedItem().getItemId());
    }
}
