/*
 * Shows a seller's products grouped by category and lets the seller add, edit, delete, list or
 * unlist them, and mark them as special-price or home-page picks. Start-up loads the top-level
 * categories. Picking one loads its sub-categories into a row of buttons, and picking a
 * sub-category loads pages of products. Every request goes through ApiRequestService with this
 * activity's handler, and all replies come back to hadleMsg, which tells them apart by API code.
 * The paging fields pageNo and loadMore, the selection fields and productInfoIndex are shared
 * between the click handlers that send requests and hadleMsg, which reads them when the reply
 * arrives. Returning from the edit screen reloads the categories, and the saved selection IDs are
 * used to pick the same category and sub-category again.
 */
package com.zq.jlg.seller.activity.store;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.widget.pulltorefresh.DefaultFrameLayout;
import com.widget.pulltorefresh.DefaultRefreshHandler;
import com.widget.pulltorefresh.RefreshFrameLayout;
import com.widget.pulltorefresh.loadmore.OnLoadMoreListener;
import com.zq.core.network.ApiRequestService;
import com.zq.core.network.RESP_TYPE;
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

/**
 * Product list screen. The base class supplies windowTitle, mProgressDialog and handler, and it
 * routes replies into hadleMsg.
 */
public class ProductInfoActivity extends SellerBaseActivity {

    private ProductInfoActivity activity;

    private String sellerId;
    private String selectedTypeId; //选中类别ID，修改界面返回需根据次进行刷新
    private String selectedTypeSubId; //选中子类别ID，修改界面返回需根据次进行刷新
    /**
     * Row position of the latest delete or status change. Only one position is held at a time, so
     * each reply is applied to the row of the most recent action.
     */
    private int productInfoIndex;

    private ArrayList<Map<String, Object>> type1ListData;
    private GridViewAdapter type1Adapter;
    private ListView type1ListView;
    /**
     * Highlighted sub-category button. It is compared by reference so that tapping the current one
     * again does nothing.
     */
    private TextView selectedType2;
    /**
     * Highlighted top-level row view, compared by reference like selectedType2.
     */
    private View selectedType1;

    /**
     * Next page to request, starting at 1. It is reset by changeTypeState and raised by
     * getMoreProductList.
     */
    public int pageNo = 1;
    public int pageSize = 18;
    /**
     * True while the pending product request should append to the list rather than replace it.
     * Only changeTypeState sets it back to false.
     */
    public boolean loadMore = false;
    /**
     * True when the chosen sub-category entry is the synthetic "全部" one, which sends
     * getProductList to the by-parent endpoint.
     */
    public boolean currentIsPid = false;

    private ArrayList<Map<String, Object>> productListData;
    private GridViewAdapter productAdapter;
    private ListView productlistView;
    private DefaultFrameLayout defaultFrameLayout;
    private TextView addBtn;

    private TextView notifi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;
        windowTitle.setText("商品列表");
        setContentView(R.layout.product_info);

        addBtn = (TextView) findViewById(R.id.add);
        addBtn.setOnClickListener(this);

        // Expects store JSON saved earlier under storeInfo. Its _id becomes sellerId, which goes
        // with every request.
        JSONObject storeInfo = JSONObject.parseObject(SharedDataUtils.getData(this, "storeInfo"));
        sellerId = storeInfo.getString("_id");

        // Both lists and adapters must exist before getProductType1 runs, because its reply fills
        // type1ListData and then clicks a row.
        initType1();
        initProductList();
        getProductType1();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Starts paging again for a new selection. The next product reply replaces the list from page
     * 1, and load-more is switched back on after an earlier last page or failure turned it off.
     */
    public void changeTypeState(){
        defaultFrameLayout.setLoadMoreEnable(true);
        pageNo = 1;
        loadMore = false;
    }


    private void initType1() {
        type1ListData = new ArrayList<>();
        type1Adapter = new GridViewAdapter(activity, R.layout.product_info_type_item, type1ListData) {
            @Override
            public void setItemView(int position, View view, Map<String, Object> item) {
                TextView nameView = (TextView) view.findViewById(R.id.name);
                nameView.setText((String) item.get("name"));
            }

        };
        type1ListView = (ListView) findViewById(R.id.type_1);
        type1ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                // Tapping the row that is already selected does nothing, so the category is not
                // reloaded.
                if (view != selectedType1) {
                    Map<String, Object> map = type1ListData.get(pos);
                    if ( map != null) {
                        // Paging is reset before any request, so the coming reply replaces rather
                        // than appends.
                        changeTypeState();
                        TextView nameView = (TextView) view.findViewById(R.id.name);
                        view.setBackgroundResource(R.drawable.press_product_type);
                        nameView.setTextColor(getResources().getColor(R.color.tab_bottom_btn_selected));
                        if (selectedType1 != null) {
                            selectedType1.setBackgroundResource(R.color.white);
                            ((TextView) selectedType1.findViewById(R.id.name)).setTextColor(getResources().getColor(R.color.normal));
                        }
                        selectedType1 = view;

                        selectedTypeId = (String) type1ListData.get(pos).get("_id");
                        // "0" is the synthetic uncategorized entry that hadleMsg puts first. It
                        // has no sub-categories on the server, so a single local sub-entry with ID
                        // "0" is built instead of calling getType2List.
                        if ("0".equals(type1ListData.get(pos).get("_id"))){
                            List<Map<String, Object>> list = new ArrayList<>();
                            Map<String, Object> uncategorizedSub = new HashMap<>();
                            uncategorizedSub.put("name", "注意：未分类商品不能上架");
                            uncategorizedSub.put("_id", "0");
                            list.add(uncategorizedSub);
                            putType2List(list);
                            getProductList();
                        } else {
                            getType2List();
                        }
                    }
                }
            }
        });
        type1ListView.setAdapter(type1Adapter);
    }

    private void initProductList() {
        productListData = new ArrayList<>();
        productAdapter = new GridViewAdapter(activity, R.layout.product_info_item, productListData) {
            @Override
            public void setItemView(final int position, View view, final Map<String, Object> item) {
                // Rebuilt on every bind from the product's icon ID and kept in the item map under
                // _iconUrl.
                item.put("_iconUrl", MY_URL_DEF.imageUrl + "icon.jpg?wh=300_300&_id=" + ((String) item.get("icon")));
                TextView nameView = (TextView) view.findViewById(R.id.name);
                final String productId = (String) item.get("_id");
                nameView.setText((String) item.get("name"));

                TextView stockView = (TextView) view.findViewById(R.id.stock);
                Object stocknum = item.get("stockNum");
                stockView.setText((stocknum == null ? "0" : stocknum).toString());

                TextView priceView = (TextView) view.findViewById(R.id.price);
                Object price = item.get("price");
                priceView.setText((price == null ? "0.0" : price).toString());
                final TextView deployView = (TextView) view.findViewById(R.id.isDeploy);
                // A flag that is missing or null counts as false, so a new product shows as
                // unlisted, not special and not recommended.
                final boolean isDeploy = item.containsKey("isDeploy") && item.get("isDeploy") != null ? (Boolean)item.get("isDeploy") : false;
                final boolean isTe = item.containsKey("te") && item.get("te") != null ? (Boolean)item.get("te") : false;
                final boolean isTui = item.containsKey("tui") && item.get("tui") != null ? (Boolean)item.get("tui") : false;
                deployView.setText(isDeploy ? "销售中" : "未上架");
                deployView.setTextColor(getResources().getColor(isDeploy ? R.color.blue: R.color.normal));

                TextView deleteBtn = (TextView) view.findViewById(R.id.delete);
                TextView shangjiaBtn = (TextView) view.findViewById(R.id.shangjia_btn);
                if (isDeploy) {
                    shangjiaBtn.setText("下架");
                    shangjiaBtn.setBackgroundResource(R.drawable.press_cancel_button);
                } else {
                    shangjiaBtn.setText("上架");
                    shangjiaBtn.setBackgroundResource(R.drawable.press_high_button);
                }

                TextView teBtn = (TextView) view.findViewById(R.id.te);
                TextView teTagView = (TextView) view.findViewById(R.id.te_tag);
                teTagView.setVisibility(isTe ? View.VISIBLE : View.GONE);
                if (isTe) {
                    teBtn.setText("取消特价");
                    teBtn.setBackgroundResource(R.drawable.press_cancel_button);
                } else {
                    teBtn.setText("特价商品");
                    teBtn.setBackgroundResource(R.drawable.press_high_button);
                }

                TextView tuiBtn = (TextView) view.findViewById(R.id.tui);
                TextView tuiTagView = (TextView) view.findViewById(R.id.tui_tag);
                tuiTagView.setVisibility(isTui ? View.VISIBLE : View.GONE);
                if (isTui) {
                    tuiBtn.setText("取消推荐");
                    tuiBtn.setBackgroundResource(R.drawable.press_cancel_button);
                } else {
                    tuiBtn.setText("首页推荐");
                    tuiBtn.setBackgroundResource(R.drawable.press_high_button);
                }
                deleteBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The confirm label sits on the negative button and cancel on the positive
                        // one. Only the 确定 handler sends the delete.
                        new AlertDialog.Builder(ProductInfoActivity.this)
                                .setTitle("是否确认删除该项？")
                                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        JSONObject jsonObject = new JSONObject();
                                        // The row position is recorded only once the seller
                                        // confirms, so the delete reply removes that row.
                                        productInfoIndex = position;
                                        jsonObject.put("_id", productId);
                                        ApiRequestService.accessApi(MY_URL_DEF.deleteProductInfo, jsonObject, handler, ProductInfoActivity.this, mProgressDialog);
                                    }
                                })
                                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }
                });

                shangjiaBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Unlisting asks for confirmation first. Listing and the te/tui toggles
                        // send at once.
                        if (isDeploy) {
                            new AlertDialog.Builder(ProductInfoActivity.this)
                                    .setTitle("是否确认下架该商品？")
                                    .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            productInfoIndex = position;
                                            changeStatus(productId, "isDeploy", !isDeploy);
                                        }
                                    })
                                    .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        } else {
                            // Checks the selected top-level category, not a field of the product.
                            // Products shown under the uncategorized entry "0" cannot be listed.
                            if ("0".equals(selectedTypeId)){
                                Toast.makeText(ProductInfoActivity.this, "未设置类别的商品不能上架,\n请先修改此商品添加类别后执行本操作!", Toast.LENGTH_LONG).show();
                            } else {
                                productInfoIndex = position;
                                changeStatus(productId, "isDeploy", !isDeploy);
                            }
                        }
                    }
                });

                teBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        productInfoIndex = position;
                        // Sends the inverse of the flag shown at bind time. The reply replaces the
                        // row, so the next bind shows the new state.
                        changeStatus(productId, "te", !isTe);
                    }
                });

                tuiBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        productInfoIndex = position;
                        changeStatus(productId, "tui", !isTui);
                    }
                });
            }
        };
        defaultFrameLayout = (DefaultFrameLayout) findViewById(R.id.productLayout);
        productlistView = (ListView) findViewById(R.id.productList);
        // A pull-to-refresh ends at once without asking for data. Reloading happens only through
        // category clicks and onActivityResult.
        defaultFrameLayout.setRefreshHandler(new DefaultRefreshHandler() {
            @Override
            public void onRefreshBegin(RefreshFrameLayout refreshFrameLayout) {
                refreshFrameLayout.refreshComplete();
            }
        });
        defaultFrameLayout.autoRefresh();

        defaultFrameLayout.setLoadMoreEnable(true);
        // Reaching the list end asks for the next page, unless an earlier loadMoreComplete(false)
        // turned this off.
        defaultFrameLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                getMoreProductList();
            }
        });
		
		productlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                Intent intent = new Intent(ProductInfoActivity.this, ProductInfoSaveActivity.class);
                // pos indexes productListData directly, because the list has no header rows.
                Map<String, Object> map = productListData.get(pos);
                Bundle bundle = new Bundle();
                bundle.putString("productId", (String)map.get("_id"));
                // The current category and sub-category go along with the product so the edit
                // screen can show them. The reply comes back through onActivityResult.
                bundle.putString("typeId", selectedTypeId);
                bundle.putString("typeSubId", selectedTypeSubId);
                intent.putExtras(bundle);
                startActivityForResult(intent, 0);
            }
        });

        productlistView.setAdapter(productAdapter);
    }

    /**
     * Sends only the product ID, one flag and sellerId to the save endpoint. The reply holds the
     * saved product, which replaces the row at productInfoIndex.
     */
    private void changeStatus(String id, String name, boolean status) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("_id", id);
        jsonObject.put(name, status);
        jsonObject.put("sellerId", sellerId);
        ApiRequestService.accessApi(MY_URL_DEF.saveProductInfo, jsonObject, handler, ProductInfoActivity.this, mProgressDialog);
    }


    /**
     * Example: with page 1 shown, this requests page 2 with loadMore true, and the reply is
     * appended. A failed reply rolls pageNo back to 1.
     */
    private void getMoreProductList() {
        this.loadMore = true;
        this.pageNo++;
        getProductList();
    }

    /**
     * Picks the endpoint from the selected sub-category. pageNo and pageSize 18 go with every
     * call.
     */
    private void getProductList() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("_sellerId", sellerId);
        jsonObject.put("pageSize", pageSize);
        jsonObject.put("pageNo", pageNo);
        // Checked first, so the uncategorized entry, which has no isPid key, always uses the
        // no-category endpoint.
        if ("0".equals(selectedTypeSubId)) {
            ApiRequestService.accessApi(MY_URL_DEF.getProductsNoDir, jsonObject, handler, activity, mProgressDialog);
        } else if (activity.currentIsPid) {
            jsonObject.put("typeId", selectedTypeSubId);
            ApiRequestService.accessApi(MY_URL_DEF.getProductInfoByPid, jsonObject, handler, activity, mProgressDialog);
        } else {
            // A real sub-category's ID is sent as the product type filter.
            jsonObject.put("_productTypeList", selectedTypeSubId);
            ApiRequestService.accessApi(MY_URL_DEF.getProductInfo, jsonObject, handler, activity, mProgressDialog);
        }
    }

    /**
     * The _pid field, which getType2List fills with the chosen top-level ID, carries -1 here. Up
     * to 500 categories are asked for at once.
     */
    private void getProductType1() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("_sellerId", sellerId);
        jsonObject.put("_pid", "-1");
        jsonObject.put("pageSize", "500");
        ApiRequestService.accessApi(MY_URL_DEF.getProductType1, jsonObject, handler, activity, mProgressDialog);
    }

    private void getType2List() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("_sellerId", sellerId);
        jsonObject.put("_pid", selectedTypeId);
        jsonObject.put("pageSize", "500");
        ApiRequestService.accessApi(MY_URL_DEF.getProductType2, jsonObject, handler, activity, mProgressDialog);
    }

    /**
     * Replaces the sub-category buttons and then clicks one, so a product load always follows.
     * Both callers pass at least one entry, which the final getChildAt relies on.
     */
    private void putType2List(List<Map<String, Object>> list) {
        LinearLayout layout = (LinearLayout) findViewById(R.id.type_2);
        layout.removeAllViews();
        // Cleared so that the programmatic click below always passes its check and loads products.
        selectedType2 = null;
        int added = 0;
        int index = 0;
        for (final Map<String, Object> map : list) {
            TextView textView = new TextView(activity);
            textView.setTextColor(getResources().getColor(R.color.normal));
            textView.setBackgroundResource(R.drawable.press_base_button);
            ViewUtils.setMargins(textView, 0, 0, ViewUtils.dip2px(activity, 5), 0);
            String name = (String) map.get("name");
            textView.setText(name);
            final String ctId = (String) map.get("_id");
            // Keeps the earlier sub-category chosen after a reload. With no match, index stays 0,
            // which is "全部" or the single uncategorized entry.
            if (selectedTypeSubId != null && ctId.equals(selectedTypeSubId)) {
                // added counts the views so far, so it matches the child index in layout.
                index = added;
            }
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selectedType2 != view) {
                        changeTypeState();
                        TextView clickedView = (TextView) view;
                        view.setBackgroundResource(R.drawable.draw_base_button_press);
                        clickedView.setTextColor(getResources().getColor(R.color.tab_bottom_btn_selected));
                        if (selectedType2 != null) {
                            selectedType2.setBackgroundResource(R.drawable.press_base_button);
                            selectedType2.setTextColor(getResources().getColor(R.color.normal));
                        }
                        selectedType2 = clickedView;
                        // The old rows are cleared at once, so the previous category's products
                        // don't linger while the new page loads.
                        productListData.clear();
                        productAdapter.notifyDataSetChanged();
                        selectedTypeSubId = ctId;
                        // Reset before the key is read, so entries without isPid use the
                        // sub-category endpoint.
                        currentIsPid = false;
                        if(map.containsKey("isPid")) {
                            currentIsPid = (boolean) map.get("isPid");
                        }
                        getProductList();
                    }
                }
            });
            layout.addView(textView);
            added++;
        }
        // performClick runs the listener above right away, setting selectedTypeSubId and calling
        // getProductList.
        layout.getChildAt(index).performClick();
    }

    /**
     * Clicks the saved top-level category again, or the first one. That click in turn loads the
     * sub-categories and products.
     */
    private void selectedTypeView1(){
        // Posted so it runs after the current message, giving the ListView time to create rows for
        // the new data.
        type1ListView.post(new Runnable() {
            @Override
            public void run() {
                // Falls back to the first category when the selected one is not found
                int selectedIndex = 0;
                if (selectedTypeId != null) {
                    int pos = 0;
                    for (Map<String, Object> type : type1ListData) {
                        if (selectedTypeId.equals(type.get("_id"))) {
                            selectedIndex = pos;
                            break;
                        }
                        pos++;
                    }
                }
                // getChildAt counts the rows that are laid out. If there is none at that index, no
                // category is clicked and nothing more loads.
                View view = type1ListView.getChildAt(selectedIndex);
                if (view != null) {
                    type1ListView.performItemClick(view, selectedIndex, 0);
                }
            }
        });
    }

    /**
     * message.what carries the API code and arg1 the response code. Codes of 400 and above are
     * failures, and any other non-success code is ignored.
     */
    @Override
    protected void hadleMsg(Message message) {
        if (message.what == MY_URL_DEF.getProductType1.getApiCode()) {
            if (message.arg1 == RESP_TYPE.SUCCESS.getCode()) {
                JSONObject jsonObject = (JSONObject) message.obj;
                type1ListData.clear();
                // The uncategorized entry is always first at index 0, so there is something to
                // pick even when the server returns no categories.
                Map<String, Object> uncategorized = new HashMap<>();
                uncategorized.put("name", "未分类商品");
                uncategorized.put("_id", "0");
                type1ListData.add(uncategorized);
                List<Map<String, Object>> dataList = new ArrayList<>();
                if (jsonObject != null) {
                    dataList = (List<Map<String, Object>>)jsonObject.get("items");
                }
                type1ListData.addAll(dataList);
                type1Adapter.notifyDataSetChanged();

                // Selecting a row starts the chain to sub-categories and products. Without it the
                // product list would stay empty after a reload.
                selectedTypeView1();
            } else if (message.arg1 >= 400) {
                // On failure the category list is emptied. selectedTypeView1 is not called, so
                // nothing further loads.
                type1ListData.clear();
                type1Adapter.notifyDataSetChanged();
                Toast.makeText(activity, "获取商品类别失败:" + message.obj, Toast.LENGTH_LONG).show();
            }
        } else if (message.what == MY_URL_DEF.getProductType2.getApiCode()) {
            if (message.arg1 == RESP_TYPE.SUCCESS.getCode()) {
                JSONObject jsonObject = (JSONObject) message.obj;
                List<Map<String, Object>> list = new ArrayList<>();
                List<Map<String, Object>> dataList = null;
                if (jsonObject != null) {
                    dataList = (List<Map<String, Object>>)jsonObject.get("items");
                }

                String typeId = null;
                if (dataList != null && dataList.size() > 0){
                    // The "全部" entry takes its ID from the parent ("pid") of the first sub-type.
                    // With no sub-types it takes the selected parent type's ID.
                    typeId = (String) dataList.get(0).get("pid");
                } else {
                    typeId = selectedTypeId;
                }
                // Marked isPid so that a click sends getProductList to the by-parent endpoint with
                // this _id.
                Map<String, Object> map = new HashMap<>();
                map.put("_id", typeId);
                map.put("isPid", true);
                map.put("name", "全部");
                list.add(map);
                if (dataList != null) {
                    list.addAll(dataList);
                }
                putType2List(list);
            } else if (message.arg1 >= 400) {
                Toast.makeText(activity, "获取子类别失败:" + message.obj, Toast.LENGTH_LONG).show();
            }
        } else if (message.what == MY_URL_DEF.getProductInfo.getApiCode()
                || message.what == MY_URL_DEF.getProductInfoByPid.getApiCode()
                || message.what == MY_URL_DEF.getProductsNoDir.getApiCode()) {
            if (message.arg1 == RESP_TYPE.SUCCESS.getCode()) {
                JSONObject jsonObject = (JSONObject) message.obj;
                int totalPage = 0;
                // A fresh selection replaces the rows, while a load-more appends to them.
                if (!loadMore) {
                    productListData.clear();
                }
                if (jsonObject != null) {
                    List<Map<String, Object>> list = (List<Map<String, Object>>)jsonObject.get("items");
                    // Example: totalPage 3 and pageNo 1 keep load-more on. After two more pages
                    // pageNo reaches 3 and it is turned off. A null body leaves totalPage 0, which
                    // also turns it off.
                    totalPage = (Integer) jsonObject.get("totalPage");

                    productListData.addAll(list);
                }
                productAdapter.notifyDataSetChanged();

                // loadMoreComplete(false) tells the layout there are no more pages to fetch.
                if(pageNo >= totalPage){
                    defaultFrameLayout.loadMoreComplete(false);
                } else {
                    defaultFrameLayout.loadMoreComplete(true);
                }

            } else if (message.arg1 >= 400) {
                // A failed load-more keeps the loaded rows, rolls pageNo back and stops loading
                // more: left on, the next relayout would ask for the page again at once, over and over
                // while the error lasts. A failed first page empties the list.
                if (loadMore) {
                    pageNo--;
                    defaultFrameLayout.loadMoreComplete(false);
                } else {
                    productListData.clear();
                    productAdapter.notifyDataSetChanged();
                }
                Toast.makeText(activity, "获取商品信息失败:" + message.obj, Toast.LENGTH_LONG).show();
            }
        } else if (message.what == MY_URL_DEF.getMyNewMsgCount.getApiCode()) {
            if (message.arg1 == RESP_TYPE.SUCCESS.getCode()) {
                JSONObject jsonObject = (JSONObject) message.obj;
                List<Map<String, Object>> dataList;
                int count = 0;
                // Sums count over all items. If the body or items list is absent, the total stays
                // 0 and the badge is hidden.
                if (jsonObject != null && (dataList = (List<Map<String, Object>>) jsonObject.get("items")) != null) {
                    for (Map<String, Object> object : dataList) {
                        count += (Integer) object.get("count");
                    }
                }
                if (count > 0) {
                    notifi.setVisibility(View.VISIBLE);
                    notifi.setText("" + count);
                } else {
                    notifi.setVisibility(View.GONE);
                }
            }
        } else if (message.what == MY_URL_DEF.deleteProductInfo.getApiCode()) {
            if (message.arg1 == RESP_TYPE.SUCCESS.getCode()) {
                // Removes the row recorded when the delete was confirmed.
                productListData.remove(productInfoIndex);
                productAdapter.notifyDataSetChanged();
            } else if (message.arg1 >= 400) {
                Toast.makeText(this, "删除商品失败:" + message.obj, Toast.LENGTH_LONG).show();
            }
        }  else if (message.what == MY_URL_DEF.saveProductInfo.getApiCode()) {
            if (message.arg1 == RESP_TYPE.SUCCESS.getCode()) {
                // The reply body is a fastjson JSONObject, which implements Map, so it can take
                // the row's place directly.
                productListData.set(productInfoIndex, (Map<String, Object>) message.obj);
                productAdapter.notifyDataSetChanged();
            } else if (message.arg1 >= 400) {
                Toast.makeText(this, "保存商品失败:" + message.obj, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for any result code and reloads from the top-level categories. selectedTypeId and
        // selectedTypeSubId are still set, so the same selection is clicked again and its products
        // come back up to date.
        getProductType1();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Opens the edit screen with no productId, passing the current selection. Its result
        // reloads the list through onActivityResult.
        if (view == addBtn) {
            Intent intent = new Intent(this, ProductInfoSaveActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("typeId", selectedTypeId);
            bundle.putString("typeSubId", selectedTypeSubId);
            intent.putExtras(bundle);
            startActivityForResult(intent, 0);
        }
    }
}
