/*
 * Shows a store's settings as a list of rows, loads their current values from the server, and lets
 * the seller edit them. onCreate builds the row maps with getData, binds them through initList,
 * then requests the seller record using the id kept under "storeInfo" in shared data. A tap either
 * opens a dialog or text editor that calls saveMyInfo, or starts StoreTimeActivity or
 * StoreShippingActivity for a result. hadleMsg copies server fields into each row's "desc" and
 * refreshes the adapter, and onActivityResult does the same for the two child screens. The row
 * maps in list are the state all these paths read and write.
 */
package com.zq.jlg.seller.activity.store;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.zq.core.network.ApiRequestService;
import com.zq.core.network.RESP_TYPE;
import com.zq.core.utils.EditSaveListener;
import com.zq.core.utils.SharedDataUtils;
import com.zq.core.utils.ViewUtils;
import com.zq.jlg.seller.R;
import com.zq.jlg.seller.activity.MY_URL_DEF;
import com.zq.jlg.seller.activity.SellerBaseActivity;
import com.zq.jlg.seller.adapter.GridViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoreInfoActivity extends SellerBaseActivity {
	private GridViewAdapter adapter;
	/**
	 * Row models, where "_id" picks the editor and the server field and "desc" holds the shown
	 * value; maps with no keys are separator rows.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private ListView listView;
	private String sellerId;

	/**
	 * The fixed order matters: onActivityResult writes to positions 6 and 7 directly, which are
	 * the "_id" 5 and 6 rows once the empty separators at 0 and 3 are counted, so reordering rows
	 * here means changing those indexes too.
	 */
	private List<Map<String, Object>> getData() {
		list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		// This map is empty, so with no "title" getView draws a separator, and with no "_id" both
		// taps and server updates skip it.
		list.add(map);
		
		map = new HashMap<String, Object>();
		map.put("_id", 1);
		map.put("title", "营业状态");
		map.put("color", "#34495e");
		map.put("desc", "");
		list.add(map);
		
		map = new HashMap<String, Object>();
		map.put("_id", 2);
		map.put("title", "店铺公告");
		map.put("color", "#34495e");
		map.put("desc", "");
		list.add(map);
		
		map = new HashMap<String, Object>();
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("_id", 3);
		map.put("title", "店铺电话");
		map.put("desc", "");
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("_id", 4);
		map.put("title", "店铺地址");
		map.put("desc", "");
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("_id", 5);
		map.put("title", "营业时间");
		map.put("desc", "");
		list.add(map);
		
		map = new HashMap<String, Object>();
		map.put("_id", 6);
		map.put("title", "运费设置");
		map.put("desc", "");
		list.add(map);
		
		return list;
	}

	private void initList() {
		adapter = new GridViewAdapter(this, R.layout.myinfo_item, list) {

			@Override
			public void setItemView(int position, View convertView, Map<String, Object> map) {
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows that carry a title use the adapter's normal layout, while the keyless
				// separator maps get the divider layout, inflated fresh each time instead of
				// reusing convertView.
				if (list.get(position).containsKey("title")) {
					convertView = super.getView(position, convertView, parent);
				} else {
					convertView = inflater.inflate(R.layout.myinfo_item_hr, null);
				}
				return convertView;
			}
		};

		listView = (ListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Separator rows have no "_id", so mId is null and the tap is ignored.
				Integer mId = (Integer) list.get(position).get("_id");
				if (mId != null) {
					if (mId == 1) {
						final String[] items = { "休息中", "营业中" };
						String desc = (String) list.get(position).get("desc");
						// Preselects the dialog entry that matches the shown status: "营业中" is
						// index 1, and anything else, including the empty desc before loading
						// finishes, is 0.
						Integer checkedItem = desc != null && "营业中".equals(desc) ? 1 : 0;
						new AlertDialog.Builder(StoreInfoActivity.this).setTitle("设置营业状态")
								.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int item) {
										// The chosen index (0 or 1) is sent as sellStatus, and the
										// row text changes only when the save response reaches
										// hadleMsg.
										saveMyInfo("sellStatus", item);
										dialog.dismiss();
									}
								}).show();
					} else if (mId == 2) {
						String desc = (String) list.get(position).get("desc");
						ViewUtils.showInputText(StoreInfoActivity.this, desc, new EditSaveListener() {
							@Override
							public void save(String prevStr, String newStr) {
								saveMyInfo("notify", newStr);
							}
						});
					} else if (mId == 3) {
						String desc = (String) list.get(position).get("desc");
						ViewUtils.showInputText(StoreInfoActivity.this, desc, new EditSaveListener() {
							@Override
							public void save(String prevStr, String newStr) {
								saveMyInfo("phone", newStr);
							}
						});
					} else if (mId == 4) {
						String desc = (String) list.get(position).get("desc");
						ViewUtils.showInputText(StoreInfoActivity.this, desc, new EditSaveListener() {
							@Override
							public void save(String prevStr, String newStr) {
								saveMyInfo("address", newStr);
							}
						});
					} else if (mId == 5) {
						Intent intent = new Intent(StoreInfoActivity.this, StoreTimeActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("daySellTime", (String)list.get(position).get("desc"));
						intent.putExtras(bundle);
						// Both child screens use request code 0, so onActivityResult tells them
						// apart by result code instead: RESULT_OK for the time screen and 2 for
						// shipping.
						startActivityForResult(intent, 0);
					} else if (mId == 6) {
						Intent intent = new Intent(StoreInfoActivity.this, StoreShippingActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("shipping", (String)list.get(position).get("desc"));
						intent.putExtras(bundle);
						startActivityForResult(intent, 0);
					}
				}
			}
		});
		listView.setAdapter(adapter);
	}

	/**
	 * Sends one field per request, keyed by the seller id that onCreate set or the getSeller
	 * response refreshed; the reply comes back through handler to hadleMsg.
	 */
	private void saveMyInfo(String key, Object value) {
		JSONObject data = new JSONObject();
		data.put("_id", sellerId);
		data.put(key, value);
		ApiRequestService.accessApi(MY_URL_DEF.saveSeller, data, handler, this, mProgressDialog);
	}

	@Override
	protected void hadleMsg(Message msg) {
		if (msg.what == MY_URL_DEF.getSeller.getApiCode()) {
			if (msg.arg1 == RESP_TYPE.SUCCESS.getCode()) {
				JSONObject data = (JSONObject) msg.obj;
				if (data != null) {
					// Only the first entry of "items" is taken as this seller's record, and an
					// empty or missing list leaves the rows unchanged.
					List items = (List) data.get("items");
					if (items != null && items.size() > 0) {
						Map seller = (Map)items.get(0);
						sellerId = (String)seller.get("_id");
						for (Map<String, Object> item : list) {
							if (item.containsKey("_id")) {
								Integer mId = (Integer) item.get("_id");
								if (mId == 1) {
									String sellStatus = (String)seller.get("sellStatus");
									// A status of "1" shows as open, and any other value or null
									// shows as resting.
									item.put("desc", sellStatus != null && "1".equals(sellStatus) ? "营业中" : "休息中");
								} else if (mId == 2) {
									item.put("desc", seller.get("notify"));
								} else if (mId == 3) {
									item.put("desc", seller.get("phone"));
								} else if (mId == 4) {
									item.put("desc", seller.get("address"));
								} else if (mId == 5) {
									item.put("desc", seller.get("daySellTime"));
								} else if (mId == 6) {
									item.put("desc", seller.get("shipping"));
								}
							}
						}
						adapter.notifyDataSetChanged();
					}
				}
			} else if (msg.arg1 >= 400) {
				Toast.makeText(this, "获取店铺信息失败:" + msg.obj, Toast.LENGTH_LONG).show();
			}
		} else if (msg.what == MY_URL_DEF.saveSeller.getApiCode()) {
			if (msg.arg1 == RESP_TYPE.SUCCESS.getCode()) {
				JSONObject data = (JSONObject) msg.obj;
				if (data != null) {
					// Only the rows with "_id" 1 to 4 are refreshed from the save response; the
					// time and shipping rows are updated through onActivityResult after their own
					// screens save.
					for (Map<String, Object> item : list) {
						if (item.containsKey("_id")) {
							Integer mId = (Integer) item.get("_id");
							if (mId == 1) {
								String sellStatus = (String)data.get("sellStatus");
								item.put("desc", sellStatus != null && "1".equals(sellStatus) ? "营业中" : "休息中");
							} else if (mId == 2) {
								item.put("desc", data.get("notify"));
							} else if (mId == 3) {
								item.put("desc", data.get("phone"));
							} else if (mId == 4) {
								item.put("desc", data.get("address"));
							}
						}
					}
					adapter.notifyDataSetChanged();
					Toast.makeText(this, "保存成功！", Toast.LENGTH_SHORT).show();
				}
			} else if (msg.arg1 >= 400) {
				Toast.makeText(this, "保存店铺信息失败:" + msg.obj, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			String daySellTime = data.getExtras().getString("daySellTime");
			// Index 6 is the "_id" 5 sell-time row in getData's fixed order. A cancelled child
			// returns RESULT_CANCELED, which matches neither branch, so nothing changes.
			list.get(6).put("desc", daySellTime);
			adapter.notifyDataSetChanged();
		} else if (resultCode == 2) {
			String shipping = data.getExtras().getString("shipping");
			list.get(7).put("desc", shipping);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_info);

		windowTitle.setText("店铺设置");

		// The rows must exist before initList, because the adapter and the click listener both
		// read this list field.
		list = getData();
		initList();
		
		// Expects a seller record saved earlier under "storeInfo". Its "_id" is used until the
		// getSeller response replaces it.
		JSONObject myInfo = JSONObject.parseObject(SharedDataUtils.getData(this, "storeInfo"));
		sellerId = myInfo.getString("_id");
		JSONObject data = new JSONObject();
		data.put("__id", sellerId);
		ApiRequestService.accessApi(MY_URL_DEF.getSeller, data, handler, this, mProgressDialog);
	}
}
