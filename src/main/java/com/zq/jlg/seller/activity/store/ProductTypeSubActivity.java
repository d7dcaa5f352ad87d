/*
 * Lists and edits the child categories of one product category. It uses the same API calls as the
 * top-level screen, scoped to the parent id passed in the launching intent. It extends plain
 * Activity, so it owns its progress dialog and a Handler that dismisses that dialog, shows toasts
 * for access and error result codes, and then forwards each response to hadleMsg. An empty result
 * shows one placeholder row without an _id, which the adapter draws greyed and without edit or
 * delete. Saves remove that placeholder, and deleting the last row restores it.
 */
package com.zq.jlg.seller.activity.store;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.zq.core.network.ApiRequestService;
import com.zq.core.network.RESP_TYPE;
import com.zq.core.utils.EditSaveListener;
import com.zq.core.utils.SharedDataUtils;
import com.zq.core.utils.ViewUtils;
import com.zq.jlg.seller.R;
import com.zq.jlg.seller.activity.MY_URL_DEF;
import com.zq.jlg.seller.adapter.GridViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ProductTypeSubActivity extends Activity implements View.OnClickListener {

	private TextView addBtn; 
	
	private GridViewAdapter adapter;

	private ListView listView;
	
	private String sellerId;
	
	private List<Map<String, Object>> items = new ArrayList<Map<String,Object>>();
	
	private int productTypeIndex;
	
	/**
	 * Created in onCreate before any request; the handler dismisses it on every response, so it
	 * must exist before the first call.
	 */
	public ProgressDialog mProgressDialog;
	/**
	 * Replaced in onCreate by the "pid" extra; the "-1" default is never used in a request.
	 */
	private String pid="-1";
	
	/**
	 * Runs on the main thread for each API response. NOT_LOGIN responses skip the toasts; every
	 * response then goes to hadleMsg, and any exception thrown there is caught and reported with a
	 * generic toast instead of ending the screen.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mProgressDialog.dismiss();
			if (msg.arg1 != RESP_TYPE.NOT_LOGIN.getCode()) {
				if (msg.arg1 == RESP_TYPE.CAN_NOT_ACCESS.getCode()) {
					Toast.makeText(ProductTypeSubActivity.this, "无访问权限", Toast.LENGTH_LONG).show();
				} else if (msg.arg1 == RESP_TYPE.OPEATE_ERROR.getCode()) {
					Toast.makeText(ProductTypeSubActivity.this, (String) msg.obj, Toast.LENGTH_LONG).show();
				} else if (msg.arg1 == RESP_TYPE.ERROR.getCode()) {
					Toast.makeText(ProductTypeSubActivity.this, (String) msg.obj, Toast.LENGTH_LONG).show();
				}
			}

			try {
				hadleMsg(msg);
			} catch (Exception ex) {
				ex.printStackTrace();
				
				Toast.makeText(ProductTypeSubActivity.this, "获取数据失败", Toast.LENGTH_LONG).show();
			}
		}
	};
	/**
	 * 供应商商品类别
	 */
	private void initList(){
	
		adapter = new GridViewAdapter(this, R.layout.product_type_item, items) {
			
			@Override
			public void setItemView(final int index, View view,
					Map<String, Object> map) {
				TextView name = (TextView) view.findViewById(R.id.name);
				final String nameStr =(String)map.get("name");
				name.setText(nameStr);
				TextView delete = (TextView) view.findViewById(R.id.delete);
				TextView edit = (TextView) view.findViewById(R.id.edit);
				final String id = (String)map.get("_id");
				// A row without _id is the 无数据 placeholder: no actions are wired and its text is
				// greyed.
				if (id == null) {
					delete.setVisibility(View.GONE);
					edit.setVisibility(View.GONE);
					name.setTextColor(Color.parseColor("#aaaaaa"));
				} else {
					delete.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							new AlertDialog.Builder(ProductTypeSubActivity.this).setTitle("是否确认删除该项？")
									.setNegativeButton("确定", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											JSONObject params = new JSONObject();
											params.put("_id", id);
											// Stored so the delete response, which carries no
											// position, knows which row to remove.
											productTypeIndex = index;
											ApiRequestService.accessApi(MY_URL_DEF.deleteProductType, params, handler,
													ProductTypeSubActivity.this, mProgressDialog);
										}
									}).setPositiveButton("取消", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									}).show();
						}
					});
					
					edit.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							ViewUtils.showInputText(ProductTypeSubActivity.this , nameStr , new EditSaveListener() {
								@Override
								public void save(String startString, String inputString) {
									productTypeIndex = index;
									saveProductType(id , "name" , inputString);
								}
							});
							
						}
					});
					
				}
				
			}
		};
		listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		// A single null entry is shown until the first query response, triggered from onResume,
		// replaces the list.
		items.add(null);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 查询SellerProductType
	 */
	private void queryProductType(){
		JSONObject params =  new JSONObject();
		params.put("_sellerId", sellerId);
		params.put("_pid", pid);
		params.put("orderByAsc" , "1");
		params.put("pageSize" , "500");
		ApiRequestService.accessApi(MY_URL_DEF.getProductType1, params, handler, this, mProgressDialog);
	}
	
	/**
	 * 保存修改商品类别
	 * @param _id
	 * @param field
	 * @param value
	 */
	private void saveProductType(String _id , String field , Object value){
		JSONObject params =  new JSONObject();
		// A new UUID creates a record and an existing _id renames it. pid is the parent's id, so
		// new records become children of that category.
		params.put("_id", _id);
		params.put(field, value);
		params.put("pid", pid);
		params.put("sellerId", sellerId);
		ApiRequestService.accessApi(MY_URL_DEF.saveProductType, params, handler, this, mProgressDialog);
	}
	protected void hadleMsg(Message msg) {
		if(msg.what==MY_URL_DEF.getProductType1.getApiCode()){
			//获取SellerProductType
			if(msg.arg1==RESP_TYPE.SUCCESS.getCode()){
				JSONObject obj =  (JSONObject) msg.obj;
				items.clear();
				if(obj != null){
					// Success with a missing or empty items array shows the placeholder; a null
					// body leaves the list empty.
					List lst = (List) obj.get("items");
					if (lst != null && lst.size() > 0) {
						items.addAll(lst);
					} else {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("name", "无数据");
						items.add(map);
					}
				}
				adapter.notifyDataSetChanged();
			}else if(msg.arg1>=400){
				items.clear();
				adapter.notifyDataSetChanged();
				Toast.makeText(this, "获取商品类别列表失败:"+msg.obj, Toast.LENGTH_LONG).show();
				mProgressDialog.dismiss();
			}
		}else if(msg.what==MY_URL_DEF.saveProductType.getApiCode()){
			//保存商品类别
			if(msg.arg1==RESP_TYPE.SUCCESS.getCode()){
				JSONObject obj =  (JSONObject) msg.obj;
				
				// items.size() includes the placeholder. For example, items = [placeholder] gives
				// size 1 and index 1, so the add branch runs. The placeholder is removed and the
				// new object appended, leaving one real row.
				if (items.size() == productTypeIndex) {
					if (items.size() > 0) {
						// Only the placeholder lacks _id, so this removes it before the first real
						// row is appended.
						if (!items.get(0).containsKey("_id")) {
							items.remove(0);
						}
					}
					items.add(obj);
				} else {
					items.get(productTypeIndex).put("name", obj.getString("name"));
				}
				adapter.notifyDataSetChanged();
			}else if(msg.arg1>=400){
				Toast.makeText(this, "保存商品类别失败:"+msg.obj, Toast.LENGTH_LONG).show();
			}
		}else if(msg.what==MY_URL_DEF.deleteProductType.getApiCode()){
			//删除SellerProductType
			if(msg.arg1==RESP_TYPE.SUCCESS.getCode()){
				// Deleting the last real row puts the placeholder back, so the list still shows a
				// row.
				items.remove(productTypeIndex);
				if (items.size() == 0) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("name", "无数据");
					items.add(map);
				}
				adapter.notifyDataSetChanged();
			}else if(msg.arg1>=400){
				Toast.makeText(this, "删除商品类别失败:"+msg.obj, Toast.LENGTH_LONG).show();
			}
		}
	}
	@Override
	public void onClick(View view) {
		if(view==addBtn){
	        ViewUtils.showInputText(this , "" , new EditSaveListener() {
                @Override
                public void save(String startString, String inputString) {
                	// The append position counts the placeholder if present; the save handler
                	// removes the placeholder before appending.
                	productTypeIndex = items.size();
	                saveProductType(UUID.randomUUID().toString() , "name" , inputString);
                }
            });
            
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setCancelable(false);
		}
		setContentView(R.layout.product_type_sub);
		JSONObject storeInfo = JSONObject.parseObject(SharedDataUtils.getData(this, "storeInfo"));
		sellerId = storeInfo.getString("_id");
		// Requires the launch extras "pid" and "name"; the parent's _id becomes this screen's pid
		// for queries and saves.
		pid = getIntent().getExtras().getString("pid");
		// The title shows the parent name in quotes followed by 的子类别.
		setTitle("\"" + getIntent().getExtras().getString("name") + "\" 的子类别");
		addBtn = (TextView)findViewById(R.id.add);
		addBtn.setOnClickListener(this);
		initList();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-queries children on every resume.
		queryProductType();
	}

}
