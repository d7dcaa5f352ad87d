/*
 * Lists buyer comments on this store. onCreate builds the list adapter, then requests getComment
 * for the seller id stored in the cached storeInfo. hadleMsg replaces commentListData with the
 * reply's items and shows totalNum in commentCount. Each row is filled by the anonymous
 * setItemView, which sets the text fields, loads the buyer icon and draws two five-star ratings.
 */
package com.zq.jlg.seller.activity.store;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.zq.core.network.ApiRequestService;
import com.zq.core.network.RESP_TYPE;
import com.zq.core.utils.SharedDataUtils;
import com.zq.core.utils.ViewUtils;
import com.zq.core.view.ImageLoader;
import com.zq.jlg.seller.R;
import com.zq.jlg.seller.activity.MY_URL_DEF;
import com.zq.jlg.seller.activity.SellerBaseActivity;
import com.zq.jlg.seller.adapter.GridViewAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class CommentActivity extends SellerBaseActivity {

	private GridViewAdapter adapter;
	/**
	 * Backing list shared with the adapter; every change to it is followed by
	 * notifyDataSetChanged.
	 */
	private List<Map<String, Object>> commentListData = new ArrayList<Map<String, Object>>();
	private ListView commentListView;
	private TextView commentCount ;

	private void initList() {
		adapter = new GridViewAdapter(this, R.layout.comment_item,
				commentListData) {
			@Override
			public void setItemView(int position, View convertView,
					Map<String, Object> item) {
				
				((TextView) convertView.findViewById(R.id.description))
						.setText((String) item.get("description"));
				((TextView) convertView.findViewById(R.id.name))
						.setText((String) item.get("name"));
				((TextView) convertView.findViewById(R.id.phone))
						.setText((String) item.get("loginName"));
				
				ImageView iconView = (ImageView) convertView.findViewById(R.id.neticon) ;
				// The icon URL is imageUrl plus icon.jpg with a 300_300 size and the item's icon
				// id; R.drawable.default_image is passed along with it.
				ImageLoader.getInstance(CommentActivity.this).DisplayImage(
						MY_URL_DEF.imageUrl
								+ "icon.jpg?wh=300_300&_id="
								+ (String) item.get("icon"), iconView, R.drawable.default_image);
				
				((TextView) convertView.findViewById(R.id.time))
				.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(
						Long.valueOf(item.get("createTime").toString())
						
						)));
				
				Integer sendStar = Integer.valueOf(item.get("sendStar").toString()) ;
				Integer serviceStar = Integer.valueOf(item.get("serviceStar").toString()) ;
				
				LinearLayout sendStarLayout = (LinearLayout) convertView.findViewById(R.id.sendstar) ;
				
				LinearLayout serviceStarLayout = (LinearLayout) convertView.findViewById(R.id.servicestar) ;
				
				TextView textView;
				int color ;
				// Each rating gets five star icons: the first sendStar of them are orange and the
				// rest grey, e.g. sendStar 3 gives three orange and two grey. The service rating
				// below works the same way.
				for(int i=0;i<5;i++){
					textView = new TextView(CommentActivity.this) ;
					color = ViewUtils.hextoColor("#dddddd");
					ViewUtils.setFontIcon(CommentActivity.this,textView,"\ue9d9") ;
					if(sendStar>i){
						color = ViewUtils.hextoColor("#FF7939");
					}
					textView.setTextColor(color) ;
					sendStarLayout.addView(textView);
				}
				
				for(int i=0;i<5;i++){
					textView = new TextView(CommentActivity.this) ;
					color = ViewUtils.hextoColor("#dddddd");
					ViewUtils.setFontIcon(CommentActivity.this,textView,"\ue9d9") ;
					if(serviceStar>i){
						color = ViewUtils.hextoColor("#FF7939");
					}
					textView.setTextColor(color) ;
					serviceStarLayout.addView(textView);
				}
			}

		};
		commentListView = ((ListView) findViewById(R.id.commentList));
		commentListView.setAdapter(adapter);

		// A single null entry is listed until the comment reply arrives; both reply branches in
		// hadleMsg clear it.
		commentListData.add(null);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void hadleMsg(Message msg) {
		if (msg.what == MY_URL_DEF.getComment.getApiCode()) {
			if (msg.arg1 == RESP_TYPE.SUCCESS.getCode()) {
				JSONObject jo = (JSONObject) msg.obj;
				// The list is cleared before the null check, so a successful reply without a body
				// leaves it empty.
				commentListData.clear();
				if (jo != null) {
					@SuppressWarnings("unchecked")
					List<Map<String, Object>> list = (List<Map<String, Object>>) jo
							.get("items");
					commentListData.addAll(list);
					commentCount.setText(""+jo.get("totalNum")) ;
				}
				
				adapter.notifyDataSetChanged();

			} else if (msg.arg1 >= 400) {
				commentListData.clear();
				adapter.notifyDataSetChanged();
				Toast.makeText(CommentActivity.this,
						"获取收货地址失败:" + msg.obj, Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment);
		windowTitle.setText("买家评论");

		initList();
		// commentCount is assigned before the request is sent, since hadleMsg writes to it when
		// the reply arrives.
		commentCount = (TextView)findViewById(R.id.commentCount) ;

		JSONObject storeInfo = JSONObject.parseObject(SharedDataUtils.getData(
				CommentActivity.this, "storeInfo"));
		JSONObject sendData = new JSONObject();
		sendData.put("sellerId", storeInfo.getString("_id"));
		ApiRequestService.accessApi(MY_URL_DEF.getComment, sendData,
				handler, CommentActivity.this, mProgressDialog);
	}

}
