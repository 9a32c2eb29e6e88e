/*
 * Supplies banner pages to a ViewPager as an endlessly repeating sequence: each page is a new
 * ImageView showing a banner cover, and the page position is wrapped onto the banner list. Each
 * view carries its banner as a tag, and tapping it either posts an AlbumClickEvent or opens
 * WebViewActivity. With no banners, a single placeholder image stands in at every position.
 */
package cn.dordetia.android.client.view.tab;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.dordetia.android.client.R;
import cn.dordetia.android.client.WebViewActivity;
import cn.dordetia.android.client.api.HomepageData;
import cn.dordetia.android.client.event.AlbumClickEvent;

import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public class BannerPagerAdapter extends PagerAdapter implements View.OnClickListener {
    /**
     * The constructor replaces this with the caller's list itself, not a copy.
     */
    private ArrayList<HomepageData.Banner> items = new ArrayList<>();
    private int cursor = 0;
    private Context context;
    
    public BannerPagerAdapter(Context context, ArrayList<HomepageData.Banner> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public void onClick(View v) {
        // redirectType 1 goes out through EventBus wrapped in an AlbumClickEvent. Any other value opens
        // WebViewActivity with the banner's title and url.
        if (((HomepageData.Banner) v.getTag()).redirectType == 1) {
            EventBus.getDefault().post(new AlbumClickEvent(((HomepageData.Banner) v.getTag()).url));
        } else {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("title", ((HomepageData.Banner) v.getTag()).title);
            intent.putExtra("url", ((HomepageData.Banner) v.getTag()).url);
            context.startActivity(intent);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (items.size() != 0) {
            // Wraps the huge pager position onto the list: with 3 banners, position 7 shows banner
            // 1.
            int index = position % items.size();
            Picasso.with(context).load(items.get(index).cover).into(view);
            // onClick reads this tag back. Placeholder pages get neither a tag nor the listener,
            // so tapping them never reaches onClick.
            view.setTag(items.get(index));
            view.setOnClickListener(this);
            container.addView(view);
        } else {
            view.setImageResource(R.drawable.wheel_bg);
            container.addView(view);
        }
        // The view itself is the page key. That is why isViewFromObject compares by identity and
        // destroyItem can cast the object back to a View.
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    // effectively endless so the banner can loop
    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }
}
