package com.zq.jlg.seller.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zq.core.network.ApiRequestService;
import com.zq.core.network.RESP_TYPE;
import com.zq.core.utils.SharedDataUtils;
import com.zq.core.utils.StringUtil;
import com.zq.core.view.ImageLoader;
import com.zq.jlg.seller.R;
import com.zq.jlg.seller.adapter.GridViewAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class ServiceActivity extends Fragment {
	private GridViewAdapter serviceAdapter;
	private ListView serviceListView;
	private List<Map<String, Object>> serviceListData = new ArrayList<Map<String, Object>>();
	private View rootView;
	private MainActivity activity;
	private String sellerId;
	private TextView notifi;
	private String sellerName;
	private Button btnAddService;
	private SetStateProcessor setStateProcessor = new SetStateProcessor();
	private EditServiceProcessor editServiceProcessor = new EditServiceProcessor();

	private void getServiceInfo() {
		JSONObject params = new JSONObject();
		params.put("pageSize", 100);
		params.put("sellerId", sellerId);
		ApiRequestService.accessApi(MY_URL_DEF.getService, params, handler, activity, null);
	}

	private void initserviceList() {
		serviceAdapter = new GridViewAdapter(activity, R.layout.service_item, serviceListData) {
			@Override
			public void setItemView(int pos, View v, Map<String, Object> obj) {
				ImageView iconView = (ImageView) v.findViewById(R.id.neticon);
				ImageLoader.getInstance(activity).DisplayImage(
						MY_URL_DEF.imageUrl + "icon.jpg?wh=300_300&_id=" + (String) obj.get("icon"),
						iconView, R.drawable.default_image);

				TextView name = (TextView) v.findViewById(R.id.name);
				name.setText((String) obj.get("name"));
				TextView descButton = (TextView) v.findViewById(R.id.desc_btn);
				descButton.setText("编辑服务");
				TextView shangjiaButton = (TextView) v.findViewById(R.id.shangjia_btn);
				shangjiaButton.setBackground(getResources().getDrawable(R.drawable.press_high1_button));

				boolean commonFlag = (Boolean) obj.get("common");
				Boolean isEnabled = (Boolean) obj.get("isEnabled");
				isEnabled = isEnabled != null && isEnabled;
				if (!isEnabled) {
					shangjiaButton.setText("开通服务");
				} else {
					shangjiaButton.setText("关闭服务");
					shangjiaButton.setBackground(getResources().getDrawable(R.drawable.press_cancel_button));
				}

				if (commonFlag) {
					descButton.setVisibility(View.GONE);
				} else {
					descButton.setVisibility(View.VISIBLE);
				}

				descButton.setTag(obj);
				shangjiaButton.setTag(obj);
				descButton.setOnClickListener(editServiceProcessor);
				shangjiaButton.setOnClickListener(setStateProcessor);
			}
		};

		serviceListView = (ListView) rootView.findViewById(R.id.listview);
		serviceListView.setAdapter(serviceAdapter);
		serviceListData.add(null);
		serviceAdapter.notifyDataSetChanged();

	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			activity.mProgressDialog.dismiss();
			if (msg.arg1 == RESP_TYPE.NOT_LOGIN.getCode()) {
				SharedDataUtils.updateData(activity, "token", null);
				SharedDataUtils.updateData(activity, "currentLoginName", null);
				Intent toLogin = new Intent(activity, LoginActivity.class);
				startActivity(toLogin);
			} else {
				if (msg.arg1 == RESP_TYPE.CAN_NOT_ACCESS.getCode()) {
					Toast.makeText(activity, "无访问权限", Toast.LENGTH_LONG).show();
				} else if (msg.arg1 == RESP_TYPE.OPEATE_ERROR.getCode() || msg.arg1 == RESP_TYPE.ERROR.getCode()) {
					Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_LONG).show();
				}
				hadleMsg(msg);
			}
		}
	};

	protected void hadleMsg(Message msg) {
		if (msg.what == MY_URL_DEF.getService.getApiCode()) {
			if (msg.arg1 == RESP_TYPE.SUCCESS.getCode()) {
				JSONObject root = (JSONObject) msg.obj;
				serviceListData.clear();
				if (root != null) {
					List<Map<String, Object>> ls = (List<Map<String, Object>>) root.get("items");
					serviceListData.addAll(ls);
				}
				serviceAdapter.notifyDataSetChanged();
			} else if (msg.arg1 >= 400) {
				serviceListData.clear();
				serviceAdapter.notifyDataSetChanged();
				Toast.makeText(activity, "获取服务失败:" + msg.obj, Toast.LENGTH_LONG).show();
			}

		} else if (msg.what == MY_URL_DEF.setServiceState.getApiCode()) {
			if (msg.arg1 == RESP_TYPE.SUCCESS.getCode()) {
				JSONObject root = (JSONObject) msg.obj;
				String type = (String) root.get("type");
				if ("add".equals(type)) {
					Toast.makeText(activity, "已开通服务", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(activity, "已关闭服务", Toast.LENGTH_LONG).show();
				}
				getServiceInfo();
			} else if (msg.arg1 >= 400) {
				// The rows stay and are bound again, so the tapped button can be tried again.
				serviceAdapter.notifyDataSetChanged();
				Toast.makeText(activity, "请求失败:" + msg.obj, Toast.LENGTH_LONG).show();
			}
		} else if (msg.what == MY_URL_DEF.getMyNewMsgCount.getApiCode()) {
			if (msg.arg1 == RESP_TYPE.SUCCESS.getCode()) {
				JSONObject root = (JSONObject) msg.obj;
				int count = 0;
				if (root != null) {
					List<Map<String, Object>> ls = (List<Map<String, Object>>) root.get("items");
					if (ls != null) {
						for (Map<String, Object> item : ls) {
							count += (Integer) item.get("count");
						}
					}
				}
				if (count > 0) {
					notifi.setVisibility(View.VISIBLE);
					notifi.setText(count + "");
				} else {
					notifi.setVisibility(View.GONE);
				}
			}
		}
	}

	@SuppressLint("NewApi")
	public void initBar() {
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View customNav = activity.getLayoutInflater().inflate(R.layout.action_bar_main, null);
		activity.getActionBar().setCustomView(customNav, lp);
		activity.getActionBar().setDisplayShowHomeEnabled(false);
		activity.getActionBar().setDisplayShowTitleEnabled(false);
		activity.getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		activity.getActionBar().setDisplayShowCustomEnabled(true);
		TextView title = (TextView) activity.getActionBar().getCustomView().findViewById(android.R.id.title);
		title.setText(sellerName);
		notifi = (TextView) activity.getActionBar().getCustomView().findViewById(R.id.notifi);
		View leftBtn = activity.getActionBar().getCustomView().findViewById(R.id.left_btn);
		ImageView rightBtn = (ImageView) activity.getActionBar().getCustomView().findViewById(R.id.right_btn);
		rightBtn.setVisibility(View.GONE);

		title.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
		leftBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent toImList = new Intent(activity, ImListActivity.class);
				startActivity(toImList);
			}
		});
		rightBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
	}

	class EditServiceProcessor implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			v.setOnClickListener(null);
			Map<String, Object> item = (Map<String, Object>) v.getTag();
			Intent toServiceForm = new Intent(getActivity(), ServiceFormActivity.class);
			toServiceForm.putExtra("serviceInfoStr", JSON.toJSONString(item));
			startActivityForResult(toServiceForm, 999);
			v.setOnClickListener(editServiceProcessor);
		}
	}

	class SetStateProcessor implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			v.setOnClickListener(null);
			Map<String, Object> item = (Map<String, Object>) v.getTag();
			String sellerId = (String) item.get("sellerId");
			item.put("type", ((Boolean) item.get("common")) ? (StringUtil.isEmpty(sellerId) ? "add" : "remove") : "custom");
			setServiceState(item);
		}

		public void setServiceState(Map<String, Object> item) {
			JSONObject params = new JSONObject();
			params.put("type", item.get("type"));
			params.put("sellerId", sellerId);
			params.put("serviceId", item.get("_id"));
			ApiRequestService.accessApi(MY_URL_DEF.setServiceState, params, handler, activity, null);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			this.getServiceInfo();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = (MainActivity) this.getActivity();
		if (activity.receiver != null) {
			activity.unregisterReceiver(activity.receiver);
		}
		activity.receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String type = intent.getStringExtra("type");
				String msg = intent.getStringExtra("content");
				if ("websocket".equals(type) && msg != null && msg.length() > 0) {
					JSONObject json = JSONObject.parseObject(msg);
					String actionPath = json.getString("actionPath");
					if ("1:post@/im/ImMsg/notifi_msg".equals(actionPath)) {
						JSONObject params = new JSONObject();
						ApiRequestService.accessApi(MY_URL_DEF.getMyNewMsgCount, params, handler, activity, null);
					}
				}
			}
		};
		activity.registerReceiver(activity.receiver, new IntentFilter(activity.getPackageName() + ".send_msg_service_to_activity"));
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.service, null);
			btnAddService = (Button) rootView.findViewById(R.id.btnAddService);
			btnAddService.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent toServiceForm = new Intent(getActivity(), ServiceFormActivity.class);
					startActivityForResult(toServiceForm, 999);
				}
			});
			initserviceList();
		}
		JSONObject storeInfo = JSONObject.parseObject(SharedDataUtils.getData(activity, "storeInfo"));
		sellerId = storeInfo.getString("_id");
		sellerName = storeInfo.getString("name");

		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		this.initBar();
		this.getServiceInfo();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		JSONObject params = new JSONObject();
		ApiRequestService.accessApi(MY_URL_DEF.getMyNewMsgCount, params, handler, activity, null);
	}
}
