/*
 * Exercises SearchActivity and WebViewActivity. For search it covers a blank query being refused,
 * results and the no-result toast, and opening a result in the player. It also checks the saved
 * history, which a fresh screen shows in the same list. For the web page it covers the title,
 * hiding the loading bar, and the two back paths, using a ShadowWebView history that the test
 * fills by hand. search only types and clicks, so callers wait on the list count themselves.
 */
package cn.dordetia.android.client;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static cn.dordetia.android.client.HomeTabJobsTest.count;
import static cn.dordetia.android.client.HomeTabJobsTest.row;
import static cn.dordetia.android.client.HomeTabJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search with its saved history, and the web page. */
public class SearchWebJobsTest extends AppHarness {

    /**
     * Sets the query text and presses the search button; the request finishes later, so nothing
     * here waits for results.
     */
    private static void search(SearchActivity screen, String words) {
        ((EditText) screen.findViewById(R.id.ed_text)).setText(words);
        click(screen.findViewById(R.id.bt_search));
    }

    /**
     * Reads the name text of the row at pos; the row must already be laid out.
     */
    private static String title(RecyclerView list, int pos) {
        return text(row(list, pos).findViewById(R.id.name));
    }

    @Test
    public void searchListsResultsKeepsHistoryNewestFirstAndOpensThePlayer() {
        SearchActivity screen = launch(SearchActivity.class);
        RecyclerView list = screen.findViewById(R.id.video_list);
        // Input of spaces only counts as empty: a toast appears, and no query is sent or saved.
        search(screen, "  ");
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        search(screen, "山城");
        waitUntil(() -> count(list) == 1);
        assertEquals("山城故事", title(list, 0));
        search(screen, "没有这部片");
        waitUntil(() -> count(list) == 0);
        assertEquals("无结果", ShadowToast.getTextOfLatestToast());
        search(screen, "归途");
        waitUntil(() -> count(list) == 1);
        // Clicking a result starts the player with the video id, 13 here, under "videoItem".
        click(row(list, 0));
        assertEquals(13L, nextStarted(VideoWatchActivity.class).getSerializableExtra("videoItem"));

        // The fresh screen lists three entries, one for each non-blank search: 归途 first, the
        // no-result query second and 山城 last, so the blank query was never stored.
        SearchActivity again = launch(SearchActivity.class);
        RecyclerView history = again.findViewById(R.id.video_list);
        assertEquals(3, count(history));
        assertEquals("归途", title(history, 0));
        assertEquals("山城", title(history, 2));
        assertEquals(View.GONE, row(history, 2).findViewById(R.id.ab_image).getVisibility());
        // Tapping a history entry runs that query again, and its single result replaces the
        // history rows.
        click(row(history, 2));
        waitUntil(() -> count(history) == 1 && title(history, 0).equals("山城故事"));
    }

    @Test
    public void webPageShowsItsTitleAndBackWalksItsHistoryBeforeLeaving() {
        String first = server.baseUrl() + "pages/promo";
        String next = server.baseUrl() + "pages/next";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("title", "会员活动").putExtra("url", first);
        WebViewActivity page = launch(WebViewActivity.class, intent);
        WebView web = page.findViewById(R.id.webView1);
        ShadowWebView engine = shadowOf(web);
        assertEquals("会员活动", text(page.findViewById(R.id.title_text)));
        assertEquals(first, engine.getLastLoadedUrl());
        // The shadow keeps back history only as the test pushes it, so each page the app would
        // visit is pushed by hand.
        engine.pushEntryToHistory(first);
        // a link on the page: the load runs to 100 and hides the progress bar
        engine.performSuccessfulPageLoadClientCallbacks();
        web.loadUrl(next);
        engine.pushEntryToHistory(next);
        settle();
        assertEquals(View.GONE, page.findViewById(R.id.web_loadingProgress).getVisibility());
        // With history behind the current page, the toolbar back goes back to the first page
        // instead of finishing.
        click(page.findViewById(R.id.back));
        assertEquals(first, web.getUrl());
        assertFalse(page.isFinishing());
        // One entry is pushed again so the hardware back key has a step to undo; onKeyDown returns
        // true when it consumes the key.
        engine.pushEntryToHistory(next);
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(first, web.getUrl());
        // With nothing left to go back to, the same button finishes the screen.
        click(page.findViewById(R.id.back));
        assertTrue(page.isFinishing());
    }
}
