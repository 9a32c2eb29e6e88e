/*
 * Searches videos by title and keeps a search history in the app's SharedPreferences. The videos
 * list is shared with the adapter, so loadHistory and fetchVideos change what the RecyclerView
 * shows by refilling that list and calling notifyDataSetChanged. History rows and result rows live
 * in the same list. History rows carry a videoId of -100, which onItemClick uses to decide whether
 * to search again or open a video.
 */
package cn.dordetia.android.client;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.dordetia.android.client.api.SearchResult;
import cn.dordetia.android.client.api.SearchVideoRequest;
import cn.dordetia.android.client.model.SearchItem;
import cn.dordetia.android.client.model.TitleInfo;
import cn.dordetia.android.client.net.ApiClient;
import cn.dordetia.android.client.net.ApiError;
import cn.dordetia.android.client.net.ResultCallback;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements VideoSearchAdapter.OnItemClickListener {

	private RecyclerView.LayoutManager layoutManager ;
	private VideoSearchAdapter adapter ;
	private RecyclerView videoList ;
	private EditText searchInput;
	private SearchResult lastResult;
	private Button searchButton;
	/**
	 * Backing list handed to VideoSearchAdapter. It is changed in place rather than replaced, so
	 * the adapter keeps seeing the updates.
	 */
	private List<SearchItem> videos ;
	/**
	 * Searched titles, oldest first, stored as JSON under historyList. It may be null when nothing
	 * stored parses into a list.
	 */
	private List<TitleInfo> history;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		videos = new ArrayList<SearchItem>() ;
		history = new ArrayList<TitleInfo>();
		// initViews must run before loadHistory, because loadHistory calls notifyDataSetChanged on
		// the adapter that initViews creates.
		initViews() ;
		loadHistory();
	}

	// 读取保存的搜索历史并倒序显示
	private void loadHistory() {
		ArrayList<TitleInfo> list;
		try {
			list = new Gson().fromJson(getApplication().getSharedPreferences("history", 0)
					.getString("historyList", ""),
					new TypeToken<List<TitleInfo>>() {
					}.getType());
			history = list;
			if (list != null && list.size() > 0) {
				// Walks the stored list backwards so the newest search comes first. For example,
				// history [a, b, c] shows rows c, b, a, each with an empty cover and id -100.
				for (int i = list.size()-1; i >=0; i--) {
					String title = list.get(i).getTitle();
					videos.add(new SearchItem("", title, -100));
				}
			}
			adapter.notifyDataSetChanged();
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
	}

	private void initViews() {
		videoList = (RecyclerView) this.findViewById(R.id.video_list) ;
		layoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
		adapter = new VideoSearchAdapter(this,videos);
		adapter.setOnItemClickListener(this);
		videoList.setAdapter(adapter);
		videoList.setLayoutManager(layoutManager);
		searchInput = (EditText) findViewById(R.id.ed_text);
		searchButton = (Button) findViewById(R.id.bt_search);
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String mName = searchInput.getText().toString().trim();
				search(mName.trim());
			}
		});
	}

	/**
	 * A new title is appended and saved only when it differs from the last entry, so repeating the
	 * latest search adds no duplicate. For example, history [a, b] stays unchanged for b and
	 * becomes [a, b, a] for a. The whole history is rewritten with commit, a synchronous write,
	 * before the request is sent.
	 */
	private void search(String mName) {
		Gson gson = new Gson();
		if (TextUtils.isEmpty(mName)){
			Toast.makeText(getApplication(), "请输入内容", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		List<TitleInfo> list = new ArrayList<TitleInfo>();
		try {
			if (history != null) {
				if (history.size() > 0) {
					if (mName.equals(history.get(history.size() - 1).getTitle())) {
						fetchVideos(mName);
					} else {
						TitleInfo titleInfo = new TitleInfo();
						titleInfo.setTitle(mName);
						history.add(titleInfo);
						// 保存搜索历史
						String json = gson.toJson(history);
						getApplication()
								.getSharedPreferences("history", 0)
								.edit()
								.putString("historyList", json)
								.commit();
						fetchVideos(mName);
					}
				}
			} else {
				// With no history yet, a new one-entry list becomes the history and is saved.
				TitleInfo titleInfo = new TitleInfo();
				titleInfo.setTitle(mName);
				list.add(titleInfo);
				history = list;
				// 保存搜索历史
				String json = gson.toJson(list);
				getApplication().getSharedPreferences("history", 0).edit()
						.putString("historyList", json).commit();
				fetchVideos(mName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	private void fetchVideos(String mName) {
		SearchVideoRequest.searchVideos(mName, new ResultCallback<SearchResult>() {
			@Override
			public void onError(ApiClient client, ApiError error) {
				if(error != null && !TextUtils.isEmpty(error.message)) {
					Toast.makeText(App.getInstance(),error.message,Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onSuccess(ApiClient client, SearchResult result) {
				if(result.videoList.size() > 0) {
					for(int i = 0;i < result.videoList.size() ;i++) {
						Log.i("success",result.videoList.get(i).videoId+ "/"+result.videoList.get(i).title+"/"+ result.videoList.get(i).cover +"/");
					}
				}
				// Clearing here replaces any history rows or earlier results with the rows from
				// this response.
				videos.clear();
				lastResult = result;
				// When nothing matches, the list stays empty after the toast, so the view goes
				// blank instead of keeping old rows.
				if(result == null || result.videoList.size() <= 0) {
					Toast.makeText(App.getInstance(),"无结果",Toast.LENGTH_SHORT).show();
					try {
						List<TitleInfo> list = new ArrayList<TitleInfo>();
						if (list.size() > 0) {
								for (int i = list.size()-1; i >=0; i--) {
									String title = list.get(i).getTitle();
									videos.add(new SearchItem("", title, -100));
								}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					for (int i =0;i < result.videoList.size();i++) {
						SearchResult.VideoItem videoInfo = result.videoList.get(i);
						// Each cover path is prefixed with the cdn.url system property or its
						// default. videoId must parse as a decimal int, and that number becomes
						// the row id passed on when the row is clicked.
						videos.add(new SearchItem(System.getProperty("cdn.url", "http://cdn.example/")+videoInfo.cover,videoInfo.title,Integer.parseInt(videoInfo.videoId)));
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
	}


	@Override
	public void onItemClick(View itemView, int pos) {
		// Rows with id -100 are history entries and rerun the search for their title, which moves
		// the title to the end of the history unless it is already last. Other rows open
		// VideoWatchActivity with the numeric id as the videoItem extra.
		if (videos.get(pos).videoId == -100){
			if(videos.get(pos).title != ""){
				search(videos.get(pos).title);
			}
		}else {
			Intent intent = new Intent(this,VideoWatchActivity.class);
			intent.putExtra("videoItem", videos.get(pos).videoId);
			this.startActivity(intent);
		}
	}

}
