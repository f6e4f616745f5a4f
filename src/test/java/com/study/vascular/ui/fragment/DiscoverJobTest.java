/*
 * Hosts DiscoveryFragment in a bare FragmentActivity and reads the article list from its child
 * fragment tagged "1". The first test checks a first page of ten and the eleventh article arriving
 * after a scroll to the end. It also checks that tapping a row opens CustomWebViewActivity with
 * the article's title and page. The second test loads the list online, destroys that host and
 * clears Glide's memory cache, then reopens with no active network. It expects the same ten items,
 * loaded covers and the no-network toast.
 */
package com.study.vascular.ui.fragment;

import static com.study.vascular.TestSupport.idle;
import static com.study.vascular.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.study.vascular.R;
import com.study.vascular.ui.activity.CustomWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The discovery tab against the research-platform stand-in: 11 articles of type 1, pages of 10. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverJobTest {

    @Test
    public void listsArticlesLoadsTheNextPageAndOpensOne() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RecyclerView list = openDiscovery(host);
        // The adapter fills asynchronously. The test waits for the first page of 10, then for rows
        // to be laid out, before reading the first title.
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        waitFor(() -> list.getChildCount() > 0);
        TextView title = list.getChildAt(0).findViewById(R.id.tv_news_title);
        assertEquals("What pulse wave velocity tells you", title.getText().toString());

        // Scrolling to the last row of the first page loads the next page, which adds the one
        // remaining article: 10 + 1 = 11.
        list.scrollToPosition(9);
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        assertEquals(11, list.getAdapter().getItemCount());

        list.scrollToPosition(0);
        // Back at the top, the first child must be adapter position 0 before it is clicked, so the
        // click lands on the first article.
        waitFor(() -> list.getChildCount() > 0 && list.getChildAdapterPosition(list.getChildAt(0)) == 0);
        list.getChildAt(0).performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(CustomWebViewActivity.class.getName(), intent.getComponent().getClassName());
        // The started intent is replayed into the web activity, which must show the title and load
        // the article's page.
        CustomWebViewActivity page = Robolectric.buildActivity(CustomWebViewActivity.class, intent).setup().get();
        assertEquals("What pulse wave velocity tells you", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl().endsWith("/content/articles/a1.html"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes for real: a page is no picture
    public void offlineShowsTheLastListAndCoversWithTheNoNetworkMessage() {
        ActivityController<FragmentActivity> onlineHost = Robolectric.buildActivity(FragmentActivity.class).setup();
        RecyclerView online = openDiscovery(onlineHost.get());
        waitFor(() -> online.getAdapter().getItemCount() == 10);
        waitFor(() -> coverShown(online));
        // With the first host destroyed and the memory cache cleared, the offline covers cannot
        // come from memory.
        onlineHost.pause().stop().destroy();
        Glide.get(RuntimeEnvironment.getApplication()).clearMemory();

        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection.
        shadowOf(manager).setActiveNetworkInfo(null);
        RecyclerView offline = openDiscovery(Robolectric.buildActivity(FragmentActivity.class).setup().get());
        waitFor(() -> offline.getAdapter().getItemCount() == 10);
        assertEquals(10, offline.getAdapter().getItemCount());
        waitFor(() -> coverShown(offline));
        // The ten items from the online run are still listed, and the latest toast reports no
        // network.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.common_no_network), ShadowToast.getTextOfLatestToast());
    }

    /** The first row's cover came in (from the server or the cache), not the error picture. */
    private static boolean coverShown(RecyclerView list) {
        if (list.getChildCount() == 0) return false;
        // A new target on the row's ImageView reads the request Glide stored on that view. A null
        // request means no load has started yet.
        Request cover = new DrawableImageViewTarget(list.getChildAt(0).findViewById(R.id.iv_news_cover)).getRequest();
        return cover != null && cover.isComplete();
    }

    private static RecyclerView openDiscovery(FragmentActivity host) {
        DiscoveryFragment discovery = new DiscoveryFragment();
        // commitNow attaches the fragment at once, and idle runs the posted work, so the child
        // fragment exists when it is looked up by tag.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, discovery).commitNow();
        idle();
        return (RecyclerView) discovery.getChildFragmentManager().findFragmentByTag("1").getView();
    }
}
