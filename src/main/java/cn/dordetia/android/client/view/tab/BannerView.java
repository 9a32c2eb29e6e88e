/*
 * Builds the home banner: it inflates a layout holding a MyViewPager and a row of indicator dots,
 * pages through the banners with BannerPagerAdapter, and keeps the selected dot in step with the
 * page. With more than one banner, swiping is enabled and a self-reposting Runnable advances the
 * pager every three seconds. With one or none, swiping is off. The dots are created separately by
 * setBannerDetails, and onPageSelected indexes into them, so one dot per banner must exist before
 * a page change fires.
 */
package cn.dordetia.android.client.view.tab;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.dordetia.android.client.R;
import cn.dordetia.android.client.api.HomepageData;

import java.util.ArrayList;

public class BannerView extends FrameLayout {

    private MyViewPager pager;
    private LinearLayout pointGroup;
    private ArrayList<HomepageData.Banner> bannerItems;

    public BannerView(Context context, AttributeSet attrs, ArrayList<HomepageData.Banner> bannerList) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_header_view, this, true);
        pager = (MyViewPager) findViewById(R.id.banner_pager);
        pointGroup = (LinearLayout) findViewById(R.id.point_group);
        bannerItems = bannerList;
        pager.setAdapter(new BannerPagerAdapter(context, bannerItems));
        // start far into the endless adapter so the user can also swipe backwards
        pager.setCurrentItem(bannerItems.size() * 100000, false);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Starts at 0 because dot 0 is the one selected at first.
            int lastPosition;

            @Override
            public void onPageSelected(int position) {
                int realPosition = position % bannerItems.size();
                pointGroup.getChildAt(realPosition).setSelected(true);
                pointGroup.getChildAt(lastPosition).setSelected(false);
                lastPosition = realPosition;
            }

            @Override
            public void onPageScrollStateChanged(int state) {}

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
        });
        if (bannerItems.size() > 1) {
            pager.setScroll(true);
            postDelayed(new Runnable() {

                @Override
                public void run() {
                    int current = pager.getCurrentItem();
                    // Wraps back to page 0 after the last adapter position, which is
                    // Integer.MAX_VALUE - 1.
                    if (current == pager.getAdapter().getCount() - 1) {
                        pager.setCurrentItem(0);
                    } else {
                        pager.setCurrentItem(current + 1);
                    }

                    // Re-posts itself through the view, so the pager advances one page every 3000 ms
                    // while the view is attached and waits while it is not.
                    postDelayed(this, 3000);
                }
            }, 3000);
        } else {
            pager.setScroll(false);
        }
    }

    public void setBannerDetails(ArrayList<HomepageData.Banner> items) {
        // Replaces the list used for the dot count and the page-to-dot mapping, then adds one dot
        // per banner.
        this.bannerItems = items;
        refreshPoints();
    }

    private void refreshPoints() {
        // Appends dots to pointGroup without removing earlier ones. Each dot is a selector
        // drawable sized point_size, every dot after the first is spaced by point_margin, and only
        // dot 0 starts selected.
        for (int i = 0; i < bannerItems.size(); i++) {
            final ImageView view = new ImageView(getContext());
            view.setImageResource(R.drawable.shape_point_selector);
            int size = getResources().getDimensionPixelSize(R.dimen.point_size);
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            if (i > 0) {
                params.leftMargin = getResources().getDimensionPixelSize(R.dimen.point_margin);
                view.setSelected(false);
            } else {
                view.setSelected(true);
            }
            view.setLayoutParams(params);
            pointGroup.addView(view);
        }
    }
}
