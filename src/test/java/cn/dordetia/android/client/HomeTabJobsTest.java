/*
 * Drives the home tab against the loopback backend through Robolectric. It covers the tab strip
 * built from the server's categories, the recommend page's sections, the banner's timed advance
 * and its two redirect kinds, and the paging and refreshing of one category's list. The static
 * helpers frame, row, text, shownPage and count are package-visible, and ListRulesTest and
 * MineJobsTest import them. Each test goes through home(), which signs in before launching,
 * because a logged-out home screen shows the blank page instead of these tabs.
 */
package cn.dordetia.android.client;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dordetia.android.client.api.HomepageData;
import cn.dordetia.android.client.view.tab.CategoryPageView;

import java.time.Duration;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab with its category pages, and the banner; then category paging. */
public class HomeTabJobsTest extends AppHarness {

    /** Lets the main looper's clock run a little, so posted layouts and scrolls happen. */
    static void frame() {
        // idle() on its own runs only tasks that are already due. Moving the looper clock on by 20
        // ms also runs tasks posted with a short delay, such as layout passes and scroll steps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** The row at pos of a list, scrolled into view. */
    static View row(RecyclerView list, int pos) {
        // findViewHolderForAdapterPosition returns null for a row that has not been laid out, so
        // the scroll and a frame must come first. A row still unbound after one frame ends in a
        // NullPointerException here.
        list.scrollToPosition(pos);
        frame();
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    /**
     * Throws ClassCastException if the view is not a TextView.
     */
    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The list of the category page the home pager shows. */
    static RecyclerView shownPage(ViewPager pager) {
        frame();
        // ViewPager places its kept pages side by side, one width apart. The page on screen is the
        // child whose left edge equals the pager's horizontal scroll: for example, with width w,
        // item 3 has left 3w, and scrollX is 3w while it is shown.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) {
                // The list sits two levels below its CategoryPageView, which is why the tests
                // reach the page with getParent().getParent().
                return page.findViewById(R.id.video_recycle_view);
            }
        }
        throw new AssertionError("no page shown");
    }

    static int count(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    private static HomeActivity home() {
        signIn();
        HomeActivity home = launch(HomeActivity.class);
        settle();
        return home;
    }

    @Test
    public void homeTabShowsCategorySectionsAndLeadsToPlayerTabsAndSearch() {
        HomeActivity home = home();
        LinearLayout strip = home.findViewById(R.id.ly_tab);
        // the recommend tab, the album icon, then the server's categories
        assertEquals(5, strip.getChildCount());
        // Children 2 to 4 of the strip are the server's three categories, so child 3 is the second
        // category.
        assertEquals("推荐", text(strip.getChildAt(0)));
        assertTrue(strip.getChildAt(1) instanceof ImageView);
        assertEquals("电影", text(strip.getChildAt(3)));
        ViewPager pager = home.findViewById(R.id.view_pager);
        RecyclerView recommend = shownPage(pager);
        // banner, per category a title row and its albums (6, 3, 6), then the load-more row
        assertEquals(20, count(recommend));
        // Twenty rows means 1 banner + 3 section titles + 15 albums (6 + 3 + 6) + 1 load-more row.
        // Row 1 is the first section's title and row 2 its first album.
        assertEquals("剧集", text(row(recommend, 1).findViewById(R.id.left_title)));
        View album = row(recommend, 2);
        assertEquals("山城故事", text(album.findViewById(R.id.title)));
        click(album.findViewById(R.id.video_desc));
        // The player receives the album id as a Long serializable extra. Here it is album 1.
        assertEquals(1L, nextStarted(VideoWatchActivity.class).getSerializableExtra("videoItem"));

        ((CategoryPageView) recommend.getParent().getParent()).refresh();
        // Getting 20 rows again after a refresh shows that the reload replaces the sections rather
        // than adding to them.
        waitUntil(() -> count(recommend) == 20);

        // Row 8 is the second section's title: row 0 is the banner, row 1 the first title and rows
        // 2 to 7 its six albums. Tapping that title moves the pager to item 3, whose page has 5
        // rows: its banner, its 3 albums and the load-more row. Row 1 there is that category's
        // first album.
        click(row(recommend, 8).findViewById(R.id.recommend_item_ly));
        waitUntil(() -> pager.getCurrentItem() == 3 && count(shownPage(pager)) == 5);
        assertEquals("归途", text(row(shownPage(pager), 1).findViewById(R.id.title)));

        click(strip.getChildAt(1));
        // The album icon opens the player for album 1 and leaves the pager on the item it was
        // showing.
        assertEquals(1L, nextStarted(VideoWatchActivity.class).getSerializableExtra("videoItem"));
        assertEquals(3, pager.getCurrentItem());
        click(home.findViewById(R.id.right_img));
        nextStarted(SearchActivity.class);
    }

    @Test
    public void bannerAdvancesWithItsDotsAndOpensTheAlbumOrTheWebPage() {
        HomeActivity home = home();
        // Row 0 of the recommend list holds the banner.
        View banner = row(shownPage((ViewPager) home.findViewById(R.id.view_pager)), 0);
        ViewPager pager = banner.findViewById(R.id.banner_pager);
        LinearLayout dots = banner.findViewById(R.id.point_group);
        assertEquals(2, dots.getChildCount());
        assertTrue(dots.getChildAt(0).isSelected());
        int first = pager.getCurrentItem();
        // Moving the fake clock on by 3000 ms lets the banner's timed advance run. The pager moves
        // on by one item and the selection passes to the second dot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(first + 1, pager.getCurrentItem());
        assertTrue(dots.getChildAt(1).isSelected());
        assertFalse(dots.getChildAt(0).isSelected());

        // The redirect-type-2 page opens WebViewActivity, with the title and the server-relative
        // url taken from the banner data. The type-1 page opens the player for album 1.
        click(bannerPage(pager, 2));
        Intent web = nextStarted(WebViewActivity.class);
        assertEquals("会员活动", web.getStringExtra("title"));
        assertEquals(server.baseUrl() + "pages/promo", web.getStringExtra("url"));
        click(bannerPage(pager, 1));
        assertEquals(1L, nextStarted(VideoWatchActivity.class).getSerializableExtra("videoItem"));
    }

    /**
     * Picks the page by the HomepageData.Banner stored in its tag, so the order of the attached
     * child views does not matter. Only pages currently attached to the pager are searched.
     */
    private static View bannerPage(ViewPager pager, int redirectType) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            Object banner = pager.getChildAt(i).getTag();
            if (banner instanceof HomepageData.Banner && ((HomepageData.Banner) banner).redirectType == redirectType) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no banner of type " + redirectType);
    }

    @Test
    public void categoryPagesLoadByScrollingUntilTheLastPageAndRefreshStartsOver() {
        HomeActivity home = home();
        LinearLayout strip = home.findViewById(R.id.ly_tab);
        ViewPager pager = home.findViewById(R.id.view_pager);
        // one short page: the load-more row is hidden
        click(strip.getChildAt(3));
        // The short category has five rows: banner + 3 albums + the load-more row. Row 4, the
        // last, is the load-more row, and its inner layout is hidden.
        waitUntil(() -> count(shownPage(pager)) == 5);
        assertEquals(View.GONE, row(shownPage(pager), 4).findViewById(R.id.ly_load_more).getVisibility());

        // 12 albums, 10 a page: banner + 10 + load-more row, then the last 2 once that row is reached
        click(strip.getChildAt(2));
        // The first page shows 1 banner + 10 albums + 1 load-more row = 12 rows.
        waitUntil(() -> count(shownPage(pager)) == 12);
        RecyclerView series = shownPage(pager);
        // Bringing row 11, the load-more row, into view starts the fetch of the next page. The 2
        // remaining albums then give 1 + 12 + 1 = 14 rows, and row 12 is the first of them.
        row(series, 11);
        waitUntil(() -> count(series) == 14);
        assertEquals("小镇春天", text(row(series, 12).findViewById(R.id.title)));
        assertEquals(View.GONE, row(series, 13).findViewById(R.id.load_more).getVisibility());

        ((CategoryPageView) series.getParent().getParent()).refresh();
        // A refresh goes back to the first page only, 12 rows, and paging from there reaches 14
        // again.
        waitUntil(() -> count(series) == 12);
        row(series, 11);
        waitUntil(() -> count(series) == 14);

        // refreshed while page 1 is on its way: that late page is dropped
        CategoryPageView seriesPage = (CategoryPageView) series.getParent().getParent();
        // The refresh is awaited first, so the later loadMore starts from a fresh first page.
        // refresh is then called before page 1's answer arrives. settle waits until both answers
        // have been handled, so the final count of 12 shows that page 1's rows were never added.
        seriesPage.refresh();
        waitUntil(() -> count(series) == 12);
        seriesPage.loadMore(1);                 // as reaching the load-more row does
        seriesPage.refresh();
        settle();
        assertEquals(12, count(series));
    }
}
