/*
 * Hosts a tab strip over a ViewPager of category pages and keeps both in step with one category
 * list. Category data arrives as an ItemGroup event, which rebuilds the list, the tabs and the
 * pages. Title-click events select a tab by category id, and album-click events open the player.
 * Selecting a tab either switches to that page and loads it or, for the album icon tab, launches
 * the player for a result, after which the earlier position is selected again. The right image
 * opens search.
 */
package cn.dordetia.android.client;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.dordetia.android.client.api.AlbumData;
import cn.dordetia.android.client.api.HomepageData.CategoryButton;
import cn.dordetia.android.client.api.HomepageData.CategoryBarView;
import cn.dordetia.android.client.event.ItemGroup;
import cn.dordetia.android.client.event.AlbumClickEvent;
import cn.dordetia.android.client.event.TitleClickEvent;
import cn.dordetia.android.client.view.tab.CategoryPageView;
import cn.dordetia.android.client.view.tab.TabLineView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Tab strip plus pager; index i in categories, the tab strip and pages all refer to the
 * same category.
 */
public class MainFragment extends android.support.v4.app.Fragment implements
        View.OnClickListener,TabLineView.OnTabSelectedListener{
    private TabLineView tabLineView;
    private ImageView rightImageView;
    private PagerAdapter pagerAdapter;
    private ViewPager viewPager;
    /**
     * Index of the album icon tab, or -1 when there is none; onTabSelected overwrites it with the
     * icon index the strip reports.
     */
    private int albumTabIndex = -1;
    /**
     * Last non-album tab shown. It is set only in the page-switching branch of onTabSelected, so
     * it survives a trip to the player.
     */
    private int currentPosition;
    /**
     * Created once and kept across rebuilds, so the same recommend page is reused at index 0 while
     * every other page is recreated.
     */
    private CategoryPageView recommendPage;
    private List<CategoryPageView> pages = new ArrayList<>();
    private ArrayList<CategoryBarView> categories = new ArrayList<>();
    /**
     * Header from the last ItemGroup; playCurrentAlbum parses its url as the album id.
     */
    private CategoryButton albumInfo;
    private boolean loaded = false;
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Paired with the unregister in onDestroy(); the handlers below are delivered on the main thread,
        // so they touch views directly.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveTitleClick(TitleClickEvent event){
        if(event!=null) {
            // Linear scan in which the first category with a matching id wins; an unknown id
            // leaves the selection unchanged. The strip is set separately because onTabSelected
            // itself never touches it.
            for (int i = 0; i < categories.size(); i++) {
                Log.v("MainFragment", String.format("###mCategoryBarViewArrayList is %d, e.categoryId is %d",categories.get(i).categoryViewId,event.categoryId));
                if (categories.get(i).categoryViewId == event.categoryId) {
                    onTabSelected(i, albumTabIndex);
                    tabLineView.setTab(i);
                    return;
                }
            }
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveRequestDataEvent(ItemGroup itemGroup) {
        Log.v("22222111","event"+String.valueOf(itemGroup.items.size()));
        if (itemGroup!= null)
        {
            albumInfo=itemGroup.header;
            categories.clear();
            // Copy so the inserts below do not change the event's own list; the recommend entry
            // with id -1 always goes first.
            ArrayList<CategoryBarView> list=new ArrayList<>(itemGroup.items);
            CategoryBarView categoryBarView=new CategoryBarView(-1,"推荐");
            list.add(0,categoryBarView);
            categories=list;
            ArrayList<String> categoryNamesList=new ArrayList<>();
            for (int i = 0; i < categories.size(); i++) {
                categoryNamesList.add(categories.get(i).categoryName);
            }
            if(itemGroup.header!=null) {
                // Marks tab 1 as the album tab; selecting it while it is albumTabIndex opens the
                // player instead of a page.
                albumTabIndex=1;
                tabLineView.setTabs(categoryNamesList,1,itemGroup.header.cover,this);
                // Inserted after the names were collected, so the name list has no entry for it,
                // while categories and the pages built from it gain an id -2 slot at index 1, the
                // icon index passed to setTabs. With items A and B this gives categories [推荐,
                // placeholder, A, B] and names [推荐, A, B].
                categories.add(1,new CategoryBarView(-2,null));
            }
            else {
                albumTabIndex=-1;
                tabLineView.setTabs(categoryNamesList,-1,null,this);
            }
            Log.v("2222211","from event");
            // Must run after categories is final, since it builds one page per entry.
            setupPages();
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveAlbumClick(AlbumClickEvent event){
        if(event != null) {
            String albumString = event.albumId;
            Intent intent = new Intent(getActivity(), VideoWatchActivity.class);
            // Long.parseLong throws NumberFormatException if the id is not numeric.
            intent.putExtra("videoItem", Long.parseLong(albumString));
            startActivity(intent);
        }
    }

    @Override
    public void onTabSelected(int i,int iconIndex) {
        albumTabIndex=iconIndex;
        // The album branch changes neither the pager nor currentPosition.
        if(iconIndex!=-1&&i==iconIndex){
            playCurrentAlbum();

        }else {

            viewPager.setCurrentItem(i, false);
            // Id -1 is the recommend page; any other category asks its page for albums with
            // arguments 0 and 10.
            if (categories.get(i).categoryViewId == -1)
                pages.get(i).loadCategoriesIfNeeded();
            else
                pages.get(i).loadAlbums(categories.get(i).categoryViewId, 0, 10);

            currentPosition=i;

            Log.v("MainFragment position ", String.format("position is %d, id is %d",i, categories.get(i).categoryViewId));
        }
    }

    public void playCurrentAlbum(){
        Intent intent = new Intent(getActivity(), VideoWatchActivity.class);
        intent.putExtra("videoItem", Long.parseLong(albumInfo.url));
        // Request code 502 is the one onActivityResult matches to restore the earlier tab.
        startActivityForResult(intent,502);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode,resultCode,data);
        if(requestCode==502){
            // Selects the tab that was showing before the player opened again; any result code
            // triggers this.
            onTabSelected(currentPosition,albumTabIndex);
            tabLineView.setTab(currentPosition);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
        return inflater.inflate(R.layout.layout_main_detail, container, false);
    }
    @Override
    public void onViewCreated(View contentView,Bundle savedInstanceState){
        super.onViewCreated(contentView,savedInstanceState);
        tabLineView = (TabLineView) contentView.findViewById(R.id.tab_view);
        rightImageView = (ImageView) contentView.findViewById(R.id.right_img);
        rightImageView.setOnClickListener(this);
        // Starts with only the recommend tab, so the pager has one page before category data
        // arrives; the ItemGroup handler later replaces this.
        categories.clear();
        CategoryBarView categoryBarView=new CategoryBarView(-1,"推荐");
        categories.add(categoryBarView);
        ArrayList<String> tabString=new ArrayList<String>();
        for(int i=0;i<categories.size();i++){
            tabString.add(categories.get(i).categoryName);
        }
        tabLineView.setTabs(tabString,-1,null,this);
        // viewPager must be assigned before setupPages, which sets its adapter.
        viewPager = (ViewPager) contentView.findViewById(R.id.view_pager);
        Log.v("2222211","from viewCreated"+this);
        setupPages();

    }
    private void setupPages(){
        if (recommendPage == null)
        {
            Log.v("2222211", String.format("mRecyclerViewRecommend is null %s", recommendPage == null));
            recommendPage = new CategoryPageView(getActivity(), null, -1);
        }
        // Page i matches categories entry i, and index 0 is always the recommend page whatever
        // categories holds.
        pages.clear();
        pages.add(recommendPage);
        Log.v("2222211",String.format("mCategoryBarViewArrayList size %d",categories.size()));
        for (int i = 1;i<categories.size();i++)
        {

           Log.v("2222211", String.format("mCategoryBarViewArrayList.get(i).id is %d", categories.get(i).categoryViewId));
            CategoryPageView page = new CategoryPageView(getActivity(), null, categories.get(i).categoryViewId);
            pages.add(page);
        }
        // Each rebuild installs a new adapter over the current pages. Pages are views
        // added to the container on demand and removed on discard; the view itself is the key
        // object, so matching is by identity.
        pagerAdapter = new PagerAdapter(){
            @Override
            public int getCount() {
                return pages.size();
            }
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View v = pages.get(position);
                container.addView(v);
                return v;
            }
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }
        };
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void onClick(View v) {
        // Only the right image registers this listener.
        if (v.getId() == R.id.right_img) {
            Intent intent = new Intent(getActivity(), SearchActivity.class);
            startActivity(intent);
        }
    }
}
