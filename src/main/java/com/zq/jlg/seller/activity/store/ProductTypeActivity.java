/*
 * Lists a seller's top-level product categories and lets the user add, rename and delete them
 * through remote API calls. onCreate reads the seller id from the stored "storeInfo" JSON and
 * builds the list. Every onResume re-queries with pid "-1", so coming back from the sub-category
 * screen refreshes the data. Each request goes through ApiRequestService with the base class
 * handler, and its response arrives in hadleMsg, which edits items in place. The row a save or
 * delete acts on is kept in productTypeIndex between sending the request and handling its
 * response.
 */
package com.zq.jlg.seller.activity.store;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import com.zq.jlg.seller.activity.SellerBaseActivity;
import com.zq.jlg.seller.adapter.GridViewAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ProductTypeActivity extends SellerBaseActivity {

	
	private GridViewAdapter adapter;

	private ListView listView;
	
	private String sellerId;
	
	/**
	 * Backing list shared with the adapter; each entry is one category map with "_id" and "name",
	 * and each change to it is followed by notifyDataSetChanged.
	 */
	private List<Map<String, Object>> items = new ArrayList<Map<String,Object>>();
	
	
	/**
	 * Row targeted by the pending save or delete; set just before the request is sent and read in
	 * hadleMsg when the response arrives. A value equal to items.size() marks a new category
	 * rather than a rename.
	 */
	private int productTypeIndex;
	
	/**
	 * Parent id sent with queries and saves; on this screen it stays "-1", which selects top-level
	 * categories.
	 */
	private String pid="-1";
	
	/**
	 * 供应商商品类别
	 */
	private void initList(){
	
		// Binds each row: tapping the name opens the sub-category screen, delete asks for
		// confirmation first, and edit opens a text prompt prefilled with the current name. index,
		// id and nameStr are captured per row, so the listeners act on the row they were bound to.
		adapter = new GridViewAdapter(this, R.layout.product_type_item, items) {
			
			@Override
			public void setItemView(final int index, View view,
					Map<String, Object> map) {
				TextView name = (TextView) view.findViewById(R.id.name);
				final String id = (String)map.get("_id");
				final String nameStr =(String)map.get("name");
				name.setText(nameStr);
				name.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						// Passes this row's _id as the child screen's pid, so that screen lists
						// and creates categories under it.
						Intent intent = new Intent(ProductTypeActivity.this, ProductTypeSubActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("pid", id);
						bundle.putString("name", nameStr);
						intent.putExtras(bundle);
						startActivityForResult(intent, 0);
					}
				});
				TextView delete = (TextView) view.findViewById(R.id.delete);
				delete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						new AlertDialog.Builder(ProductTypeActivity.this).setTitle("是否确认删除该项？")
								.setNegativeButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										JSONObject params = new JSONObject();
										params.put("_id", id);
										// Stored before the call because the delete response
										// carries no row position; hadleMsg removes items at this
										// index.
										productTypeIndex = index;
										ApiRequestService.accessApi(MY_URL_DEF.deleteProductType, params, handler,
												ProductTypeActivity.this, mProgressDialog);
									}
								}).setPositiveButton("取消", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).show();
					}
				});
				TextView edit = (TextView) view.findViewById(R.id.edit);
				edit.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ViewUtils.showInputText(ProductTypeActivity.this , nameStr , new EditSaveListener() {
							@Override
							public void save(String startString, String inputString) {
								productTypeIndex = index;
								saveProductType(id , "name" , inputString);
							}
						});
					}
				});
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
		// clears and refills the list.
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
		// Asks for ascending order and up to 500 rows in one page; the screen requests no further
		// pages.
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
		// One call serves both create and rename: a fresh UUID as _id creates, an existing _id
		// updates the given field. pid and sellerId are always sent, so the record stays under
		// this parent and seller.
		params.put("_id", _id);
		params.put(field, value);
		params.put("pid", pid);
		params.put("sellerId", sellerId);
		ApiRequestService.accessApi(MY_URL_DEF.saveProductType, params, handler, this, mProgressDialog);
	}
	@Override
	protected void hadleMsg(Message msg) {
		// Dispatches on msg.what, the API code of the request that produced the response, and on
		// msg.arg1, the result code; codes of 400 and up count as failures.
		if(msg.what==MY_URL_DEF.getProductType1.getApiCode()){
			//获取SellerProductType
			if(msg.arg1==RESP_TYPE.SUCCESS.getCode()){
				JSONObject obj =  (JSONObject) msg.obj;
				// A success replaces the whole list; a null body or an empty items array leaves it
				// empty.
				items.clear();
				if(obj != null){
					List lst = (List) obj.get("items");
					if (lst != null && lst.size() > 0) {
						items.addAll(lst);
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
				
				// Tells create from rename by the stored index. With 3 rows, adding sets
				// productTypeIndex to 3, and 3 == size appends the returned object. Renaming row 1
				// gives 1 != 3, so only that row's name is updated from the response.
				if (items.size() == productTypeIndex) {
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
				items.remove(productTypeIndex);
				adapter.notifyDataSetChanged();
			}else if(msg.arg1>=400){
				Toast.makeText(this, "删除商品类别失败:"+msg.obj, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		super.onClick(view);
		if(view==rightBtn){
	        ViewUtils.showInputText(this , "" , new EditSaveListener() {
                @Override
                public void save(String startString, String inputString) {
            		// Records the append position before sending, so the save response adds a new
            		// row instead of renaming one.
            		productTypeIndex = items.size();
	                saveProductType(UUID.randomUUID().toString() , "name" , inputString);
                }
            });
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		windowTitle.setText("商品类别");
		setContentView(R.layout.product_type);
		// Requires the "storeInfo" JSON saved in shared data; its _id is the seller id used in
		// every request.
		JSONObject storeInfo = JSONObject.parseObject(SharedDataUtils.getData(this, "storeInfo"));
		sellerId = storeInfo.getString("_id");
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText("+新建");
		rightBtn.setOnClickListener(this);
		rightBtn.setTextSize(14);
		initList();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-queries on every resume, including when the sub-category screen returns.
		queryProductType();
	}

}
