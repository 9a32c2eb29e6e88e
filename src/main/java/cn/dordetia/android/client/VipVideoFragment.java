/*
 * Builds the VIP section from two requests sent whenever the view is created. The category request
 * makes one VipListFragment per category and links them to a ViewPager and a TabLayout. The status
 * request saves the server's VIP flag in the "vip" preferences, where VipListFragment reads it
 * when a video is tapped. Both requests answer asynchronously and in no set order, and failures
 * are only printed.
 */
package cn.dordetia.android.client;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.dordetia.android.client.api.CategoryBarList;
import cn.dordetia.android.client.api.VipInfo;
import cn.dordetia.android.client.api.VipQueryApi;
import cn.dordetia.android.client.api.VipVideoApi;
import cn.dordetia.android.client.list.TabPagerAdapter;
import cn.dordetia.android.client.net.ApiClient;
import cn.dordetia.android.client.net.ApiError;
import cn.dordetia.android.client.net.ResultCallback;

import java.util.ArrayList;
import java.util.List;

public class VipVideoFragment extends Fragment implements View.OnClickListener{


    private ViewPager viewPager;
    private TabLayout tabLayout;



    /**
     * Kept in step with titles: the fragment at index i is the page for the tab labelled
     * titles[i].
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private List<String> titles = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_vip_video, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.video_view_pager);
        tabLayout = (TabLayout) view.findViewById(R.id.vip_tablayout);
        // The tabs are created only when the category request succeeds; until then the pager has
        // no adapter.
        loadVipTabs();
        loadVipStatus();
        return view;
    }

    private void loadVipStatus() {
        VipQueryApi.queryVip(new ResultCallback<VipInfo>() {


            @Override
            public void onError(ApiClient call, ApiError error) {
                System.out.println("获取状态失败");
            }

            @Override
            public void onSuccess(ApiClient call, VipInfo response) {
                // The application context is used so the flag is saved even if the fragment has
                // gone; commit writes it before returning.
                App.getInstance().getSharedPreferences("vip", Context.MODE_PRIVATE).edit().putString("isVip", response.isVip).commit();
            }
        });
    }

    private void loadVipTabs() {
        VipVideoApi.getVipVideoList(new ResultCallback<CategoryBarList>() {
            @Override
            public void onError(ApiClient call, ApiError error) {
                System.out.println("获取的信息错误：" + error.code);
            }

            @Override
            public void onSuccess(ApiClient call, CategoryBarList response) {
                // A reply that arrives after the fragment has left its activity is dropped, since
                // the child fragment manager and resources below need an attached fragment.
                if (getActivity() == null) {
                    return;
                }
                // Titles and fragments are added in the same order, so tab i is labelled with
                // title i. Each success starts them over, so a second load keeps one set of tabs.
                titles.clear();
                fragments.clear();
                for (int i = 0; i < response.categoryBarViewList.size(); i++) {
                    titles.add(response.categoryBarViewList.get(i).categoryName);
                    // Each category's categoryViewId becomes the videoType that its list fragment
                    // requests.
                    VipListFragment videoFragment = VipListFragment.newInstance(response.categoryBarViewList.get(i).categoryViewId);
                    fragments.add(videoFragment);
                }
                //给ViewPager设置适配器
                viewPager.setAdapter(new TabPagerAdapter(fragments, titles, getChildFragmentManager()));
                //将TabLayout和ViewPager关联起来。
                tabLayout.setupWithViewPager(viewPager);
                //使用自定义的颜色
                tabLayout.setTabTextColors(getResources().getColor(R.color.color_gray), getResources().getColor(R.color.tab_blue));
            }
        });
    }

    @Override
    public void onClick(View v) {
    }
}
