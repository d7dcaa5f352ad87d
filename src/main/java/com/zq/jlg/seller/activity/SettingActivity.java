package com.zq.jlg.seller.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zq.core.utils.ListViewForScrollView;
import com.zq.core.utils.SharedDataUtils;
import com.zq.jlg.seller.R;
import com.zq.jlg.seller.activity.store.SettingImageActivity;
import com.zq.jlg.seller.adapter.GridViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设置：店铺图片、意见反馈、检查更新和退出登录。
 */
public class SettingActivity extends Fragment {

	private MainActivity activity;
	private View rootView;
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

	private List<Map<String, Object>> getData() {
		String[] titles = { "店铺图片", "意见反馈", "检查更新" };
		for (int i = 0; i < titles.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("_id", i + 1);
			map.put("title", titles[i]);
			list.add(map);
		}
		return list;
	}

	private void initList() {
		GridViewAdapter adapter = new GridViewAdapter(activity, R.layout.myinfo_item, getData()) {
			@Override
			public void setItemView(int index, View convertView, Map<String, Object> item) {
			}
		};
		ListViewForScrollView listView = (ListViewForScrollView) rootView.findViewById(R.id.listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Class<?>[] screens = { SettingImageActivity.class, FeedbackActivity.class, DownloadApkActivity.class };
				startActivity(new Intent(activity, screens[(Integer) list.get(position).get("_id") - 1]));
			}
		});
		listView.setAdapter(adapter);

		JSONObject storeInfo = JSONObject.parseObject(SharedDataUtils.getData(activity, "storeInfo"));
		((TextView) rootView.findViewById(R.id.storename)).setText(storeInfo.getString("name"));
		rootView.findViewById(R.id.login_out_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedDataUtils.updateData(activity, "token", null);
				SharedDataUtils.updateData(activity, "currentLoginName", null);
				startActivity(new Intent(activity, LoginActivity.class));
				activity.finish();
			}
		});
	}

	@SuppressLint("NewApi")
	public void initBar() {
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View view = activity.getLayoutInflater().inflate(R.layout.action_bar_main, null);
		activity.getActionBar().setCustomView(view, lp);
		activity.getActionBar().setDisplayShowHomeEnabled(false);
		activity.getActionBar().setDisplayShowTitleEnabled(false);
		activity.getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		activity.getActionBar().setDisplayShowCustomEnabled(true);
		((TextView) view.findViewById(android.R.id.title)).setText("设置");
		((ImageView) view.findViewById(R.id.right_btn)).setVisibility(View.GONE);
		view.findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(activity, ImListActivity.class));
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = (MainActivity) getActivity();
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.setting, null);
			initList();
		}
		initBar();
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}
}
