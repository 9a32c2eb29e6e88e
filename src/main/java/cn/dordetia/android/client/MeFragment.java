/*
 * Builds the account screen: avatar and nickname from the stored account, VIP status from a remote
 * query, and a horizontal strip of up to ten recent plays. onViewCreated binds the views, starts
 * the three loads and wires click handlers that open the VIP, feedback, settings, history and
 * player screens. onResume repeats the three loads, so the screen shows changes made elsewhere.
 * The fragment, its adapter and the spacing decoration all share one history list, so the code
 * changes that list in place and then calls notifyDataSetChanged.
 */
package cn.dordetia.android.client;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dordetia.android.client.api.PlayHistoryApi;
import cn.dordetia.android.client.api.PlayHistoryPage;
import cn.dordetia.android.client.api.VipInfo;
import cn.dordetia.android.client.api.VipQueryApi;
import cn.dordetia.android.client.manager.AccountManager;
import cn.dordetia.android.client.model.HistoryItem;
import cn.dordetia.android.client.net.ApiClient;
import cn.dordetia.android.client.net.ApiError;
import cn.dordetia.android.client.net.ResultCallback;
import cn.dordetia.android.client.util.ViewUtils;
import cn.dordetia.android.client.view.transform.CircleTransform;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class MeFragment extends android.support.v4.app.Fragment {
    private AccountManager userManager;

    private TextView nickNameText;

    private
    ImageView avatarImage;
    private
    LinearLayout settingsLayout;
    private
    RelativeLayout historyDetailLayout;

    private RecyclerView.LayoutManager historyLayoutManager;
    private RecyclerView historyRecycler;
    private HistoryStripAdapter historyAdapter;
    private List<HistoryItem> histories;

    private TextView seeAllText;

    private RelativeLayout openVipLayout;
    private RelativeLayout feedBackLayout;
    private TextView openVipText;
    private TextView endTimeText;
    private ImageView vipStateImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_me,container,false);
    }

    @Override
    public void onViewCreated(View contentView,Bundle saveInstanceStates){
        super.onViewCreated(contentView, saveInstanceStates);

        userManager = AccountManager.getInstance();

        openVipLayout = (RelativeLayout) contentView.findViewById(R.id.open_vip_layout);
        feedBackLayout  = (RelativeLayout) contentView.findViewById(R.id.feed_back_layout);
        openVipText = (TextView) contentView.findViewById(R.id.open_vip);
        endTimeText  = (TextView) contentView.findViewById(R.id.end_time);
        vipStateImage = (ImageView) contentView.findViewById(R.id.vip_state_img);
        settingsLayout  = (LinearLayout) contentView.findViewById(R.id.me_set);
        historyDetailLayout    = (RelativeLayout) contentView.findViewById(R.id.history_detail);
        avatarImage = (ImageView) contentView.findViewById(R.id.me_img_big);
        nickNameText  = (TextView) contentView.findViewById(R.id.nike_name);

        seeAllText = (TextView) contentView.findViewById(R.id.see_all);
        loadAvatar();
        loadVipState();


        openVipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), VipPayActivity.class);
                startActivity(intent);
            }
        });

        feedBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FeedBackActivity.class);
                startActivity(intent);
            }
        });

        settingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), InfoSettingActivity.class);
                startActivity(intent);
            }
        });

        historyDetailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), VideoHistoryActivity.class);
                startActivity(intent);
            }
        });
        // Created before loadHistories and the adapter. loadHistories runs while historyAdapter is
        // still null, which its guard allows, and the adapter then wraps this same list.
        histories = new ArrayList<HistoryItem>();
        loadHistories();
        historyRecycler = (RecyclerView) contentView.findViewById(R.id.me_recycle_view);
        // 0 is LinearLayoutManager.HORIZONTAL, giving a strip that scrolls sideways.
        historyLayoutManager = new LinearLayoutManager(getActivity(), 0, false);
        historyAdapter = new HistoryStripAdapter(getActivity(), histories);
        historyAdapter.setOnItemClickListener(new HistoryStripAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                openHistory(position);
            }
        });
        // Puts 10dp between items; the decoration widens both ends to 20dp.
        historyRecycler.addItemDecoration(new HistorySpacingDecoration(ViewUtils.dpToPx(getActivity(), 10)));
        historyRecycler.setAdapter(historyAdapter);
        historyRecycler.setLayoutManager(historyLayoutManager);

    }

    private void loadVipState() {
        VipQueryApi.queryVip(new ResultCallback<VipInfo>() {
            @Override
            public void onError(ApiClient client, ApiError error) {
                System.out.println("获取状态失败");
            }

            @Override
            public void onSuccess(ApiClient client, VipInfo result) {
                // The callback can arrive after the fragment is detached. Without an activity
                // there are no preferences to write, so the result is dropped.
                if (getActivity() == null) {
                    return;
                }
                SharedPreferences spf = getActivity().getSharedPreferences("vip",Context.MODE_PRIVATE);
                // Stores the raw flag under key isVip in the vip preference file; commit writes
                // synchronously.
                spf.edit().putString("isVip",result.isVip).commit();
                // Only the string "1" counts as VIP, and isVip must not be null here. The end time
                // shows its first ten characters, so endTime must have at least ten.
                if (result.isVip.equals("1")){
                    openVipText.setText("续费");
                    vipStateImage.setImageResource(R.mipmap.vip_state_yes);
                    endTimeText.setVisibility(View.VISIBLE);
                    String time = result.endTime;
                    endTimeText.setText("到期时间：" + time.substring(0,10));
                }else {
                    endTimeText.setVisibility(View.GONE);
                    openVipText.setText("开通");
                    vipStateImage.setImageResource(R.mipmap.vip_state_no);
                }
            }
        });
    }


    private void openHistory(int position){
        Log.v("MeFragemnt", "mVideoHistories size is "+histories.size());
            // Returns without action for an empty list or a null entry at the clicked position.
            if(histories.size() == 0||histories.get(position)==null)
                return;

            Intent intent = new Intent(getActivity(), VideoWatchActivity.class);
            intent.putExtra("videoItem", histories.get(position).id);
            startActivity(intent);

    }

    @Override
    public void onResume() {
        super.onResume();
        loadAvatar();
        loadHistories();
        loadVipState();
    }

    private void loadHistories() {
        // Empties the strip at once so old entries are not shown while the request is pending.
        histories.clear();
        if (historyAdapter != null) {
            historyAdapter.notifyDataSetChanged();
        }
        // Arguments 0 and 10 request the first page of ten entries.
        PlayHistoryApi.getPlayHistory(0, 10, new ResultCallback<PlayHistoryPage>() {
            @Override
            public void onError(ApiClient client, ApiError error) {
                Log.v("MeFragment", "result is "+"error");
                // Same rule as onSuccess: the see-all label and the history header are active only
                // when the list has entries.
                if(!histories.isEmpty()){
                    seeAllText.setVisibility(View.VISIBLE);
                    historyDetailLayout.setClickable(true);
                }
                else {
                    seeAllText.setVisibility(View.GONE);
                    historyDetailLayout.setClickable(false);
                }
            }

            @Override
            public void onSuccess(ApiClient client, PlayHistoryPage result) {
                Log.v("MeFragment", "result is "+(result == null?"null":String.valueOf(result.items.size())));
                histories.clear();
                if (result != null&&result.items.size()>0) {
                    for (int i = 0; i <result.items.size(); ++i) {
                        PlayHistoryPage.PlayHistoryItem item = result.items.get(i);
                        // Entries with zero duration are skipped, which keeps the percentage below
                        // from dividing by zero. For 30 played out of 120 total, progress is 30 *
                        // 100 / 120 = 25. episodeNumber becomes zero-based, so episode 1 is stored
                        // as 0.
                        if (item.duration != 0)
                        {
                            histories.add(new HistoryItem(item.cover, (int) (item.playDuration * 100 / item.duration), (int)item.playDuration, item.episodeNumber - 1, item.title, item.albumId));
                        }
                    }

                }
                if(!histories.isEmpty()){
                    seeAllText.setVisibility(View.VISIBLE);
                    historyDetailLayout.setClickable(true);
                }
                else {
                    seeAllText.setVisibility(View.GONE);
                    historyDetailLayout.setClickable(false);
                }
                historyAdapter.notifyDataSetChanged();
            }
        });
    }
    /**
     * Inner class so it can read histories.size() to find the last position.
     */
    private class HistorySpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        HistorySpacingDecoration(int spacing) {
            this.spacing = spacing;

        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            // Every item gets the gap on its right. The first item also gets 20dp on its left, and
            // the last item's right gap is widened to 20dp. A single item matches only the
            // position-0 case, so it keeps the normal right gap.
            outRect.right = spacing;
            int position = parent.getChildAdapterPosition(view);
            if(position==0){
                outRect.left = ViewUtils.dpToPx(App.getInstance(), 20);
            }else if(position== histories.size()-1){
                outRect.right = ViewUtils.dpToPx(App.getInstance(), 20);
            }
        }


    }
    private void loadAvatar(){
        // With no avatar, the default drawable is shown uncropped. Otherwise the image is cropped
        // to a circle and resized to an 80dp square, with the same default shown while loading or
        // on error.
        if(userManager.loadAccount().getAvatar()==null){
            Picasso.with(getActivity())
                    .load(R.drawable.mine_head_big)
                    .placeholder(R.drawable.mine_head_big)
                    .error(R.drawable.mine_head_big)
                    .into(avatarImage);
        }
        else {
            Picasso.with(getActivity())
                    .load(userManager.loadAccount().getAvatar())
                    .transform(new CircleTransform())
                    .resize(ViewUtils.dpToPx(getActivity(), 80), ViewUtils.dpToPx(getActivity(), 80))
                    .placeholder(R.drawable.mine_head_big)
                    .error(R.drawable.mine_head_big)
                    .into(avatarImage);
        }
        // A null nickname leaves the text as it was.
        if(userManager.loadAccount().nickName != null){
                nickNameText.setText(userManager.loadAccount().nickName);
        }
    }


}
