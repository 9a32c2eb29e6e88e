package cn.dordetia.android.client;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static cn.dordetia.android.client.HomeTabJobsTest.count;
import static cn.dordetia.android.client.HomeTabJobsTest.row;
import static cn.dordetia.android.client.HomeTabJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** LoadMoreAdapter's counts and footer, and LoadMoreScrollListener's paging, on the VIP tab's grids. */
public class ListRulesTest extends AppHarness {

    private static RecyclerView shownGrid(ViewPager pager) {
        HomeTabJobsTest.frame();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) {
                return page.findViewById(R.id.gank_recycler_view);
            }
        }
        throw new AssertionError("no page shown");
    }

    /** Scrolls to the end as a finger would, so the list stops there. */
    private static void scrollToEnd(RecyclerView grid) {
        grid.smoothScrollBy(0, 100000);
        for (int i = 0; i == 0 || i < 100 && grid.getScrollState() != RecyclerView.SCROLL_STATE_IDLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @Test
    public void vipGridShowsAFooterOnlyWhilePagingAndPadsTheLastRow() {
        signIn();
        HomeActivity home = launch(HomeActivity.class);
        click(home.findViewById(R.id.vip_detail));
        settle();
        ViewPager pager = home.findViewById(R.id.video_view_pager);
        RecyclerView grid = shownGrid(pager);
        // a full first page of 10 in two columns: the footer takes a row of its own
        assertEquals(11, count(grid));
        scrollToEnd(grid);
        // the 11th album arrives: one blank cell ends its row, then the footer
        waitUntil(() -> count(grid) == 13);
        assertEquals(View.INVISIBLE, row(grid, 11).getVisibility());
        assertEquals("上拉加载更多", text(row(grid, 12).findViewById(R.id.item_load_tv)));
        assertEquals(View.GONE, row(grid, 12).findViewById(R.id.item_load_pb).getVisibility());
        scrollToEnd(grid);
        waitUntil(() -> "暂无最新数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(13, count(grid));

        // a short first page: no paging, no footer
        pager.setCurrentItem(1, false);
        waitUntil(() -> count(shownGrid(pager)) == 1);
    }
}
