/*
 * Binds four news items in a MultiLayoutNewsAdapter inside an open StadiaHome. It checks the view
 * type chosen for each position and that a reused row drops the previous picture. It then checks
 * that tapping a row opens WebViewVideoActivity with the app link, while sharing, from the row or
 * the web view's menu, sends the original link.
 */
package com.ixvorix.stvv.rss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvorix.stvv.AppTestCase;
import com.ixvorix.stvv.R;
import com.ixvorix.stvv.StadiaHome;
import com.ixvorix.stvv.WebViewVideoActivity;
import com.ixvorix.stvv.rest.bean.NewsItemBean;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;

public class MultiLayoutNewsAdapterTest extends AppTestCase {
    @Test
    public void newsRowsOpenInTheWebViewAndShareTheOriginalLink() throws Exception {
        StadiaHome home = open(StadiaHome.class, null);
        ArrayList<NewsItemBean> news = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            news.add(new NewsItemBean(new PostDataNews(new JSONObject().put("title", "News " + i)
                    .put("link", "https://club.example/app/news/" + i).put("original_link", "https://club.example/news/" + i)
                    .put("published", "17.12.2026 10:00"))));
        }
        // Only item 2 gets a thumbnail, an image served by the test server.
        news.get(2).getNews().setPostThumbUrl(server.base() + "files/sponsor.png");
        MultiLayoutNewsAdapter adapter = new MultiLayoutNewsAdapter(home, home, news);
        // The view type follows the position: 0 is big, 1 is medium and 3 is small.
        assertEquals(MultiLayoutNewsAdapter.TYPE_BIG, adapter.getItemViewType(0));
        assertEquals(MultiLayoutNewsAdapter.TYPE_MEDIUM, adapter.getItemViewType(1));
        assertEquals(MultiLayoutNewsAdapter.TYPE_SMALL, adapter.getItemViewType(3));
        // One small holder is bound to position 2 and then to 3, as a recycled row would be.
        MultiLayoutNewsAdapter.NewsHolder row = adapter.onCreateViewHolder(new FrameLayout(home), MultiLayoutNewsAdapter.TYPE_SMALL);
        // The row showed a post with a picture before; the post without one shows none.
        ImageView picture = row.itemView.findViewById(R.id.postThumb);
        adapter.onBindViewHolder(row, 2);
        // The picture arrives after binding, so the test waits until the drawable is set.
        waitFor(() -> picture.getDrawable() != null);
        adapter.onBindViewHolder(row, 3);
        assertNull(picture.getDrawable());
        assertEquals("News 3", ((TextView) row.itemView.findViewById(R.id.postTitleLabel)).getText().toString());

        row.itemView.performClick();
        // The row tap starts WebViewVideoActivity with the app link of item 3 in the "link" extra.
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewVideoActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://club.example/app/news/3", page.getStringExtra("link"));
        row.itemView.findViewById(R.id.ibShare).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        // Sharing starts a chooser whose wrapped intent carries the original link as its text.
        assertEquals("https://club.example/news/3", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        WebViewVideoActivity web = open(WebViewVideoActivity.class, page);
        // The web view is the first child of the content frame, and it loads the app link.
        assertEquals("https://club.example/app/news/3", shadowOf((android.webkit.WebView) ((FrameLayout) web.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl());
        web.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        Intent shared = shadowOf(web).getNextStartedActivity();
        // The share action in the web view's menu also sends the original link.
        assertEquals("https://club.example/news/3", ((Intent) shared.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

}
