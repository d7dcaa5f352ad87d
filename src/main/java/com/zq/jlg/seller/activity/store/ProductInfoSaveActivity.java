/*
 * Edits an existing product or creates a new one for the current seller: picture, name, main
 * category, subcategory, stock and price. Every server call goes through ApiRequestService with
 * the shared handler, and hadleMsg dispatches each reply by its API code. Some replies start
 * further requests: loading a product sends getProductInfoOne and getProductType1, a known
 * subcategory id then leads to getProductType2, and that reply can re-read the product while its
 * name is still unknown. The id fields, the parallel name/id arrays and the flags isSelectTypeSub
 * and isAddType are the state these steps share; the flags tell a reply which user action started
 * it. Pictures go from the gallery or camera through ProductInfoEditIconActivity, and the returned
 * id is saved at once if the product already exists.
 */
package com.zq.jlg.seller.activity.store;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zq.core.network.ApiRequestService;
import com.zq.core.network.RESP_TYPE;
import com.zq.core.utils.EditSaveListener;
import com.zq.core.utils.SharedDataUtils;
import com.zq.core.utils.ViewUtils;
import com.zq.core.view.ImageLoader;
import com.zq.jlg.seller.R;
import com.zq.jlg.seller.activity.MY_URL_DEF;
import com.zq.jlg.seller.activity.SellerBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ProductInfoSaveActivity extends SellerBaseActivity {
    
    private ImageView    icon;
    private TextView     name, addType, addTypeSub;
    private EditText     type, typeSub;
    private TextView     stock, price, save;
    /**
     * Taken from the stored "storeInfo" JSON and sent with every category and product request.
     */
    private String       sellerId;
    
    /**
     * Selected main category id; null until the caller, the product data, the picker or a newly
     * added category sets it, and null blocks subcategory loading and adding.
     */
    private String       typeId;
    /**
     * Null means a new product until the first save assigns a random UUID; from then on every save
     * and icon update targets that id.
     */
    private String       productId;
    /**
     * Null while the product has not been read or saved; null together with a non-null productId
     * makes a subcategory reply re-read the product.
     */
    private String       productName;
    /**
     * Id of the product picture, sent as a one-element array of {"_id": iconStr}.
     */
    private String       iconStr;
    
    private String       typeSubId;
    /**
     * Preselected row of the main-category dialog, recomputed from typeId each time the dialog
     * opens.
     */
    private int          selectTypeIndex = 0;
    
    /**
     * typeNames[i] and typeNameIds[i] describe the same main category; both arrays are rebuilt
     * together from each getProductType1 reply, so a dialog row index maps straight to an id. The
     * Sub arrays do the same for subcategories.
     */
    String[]             typeNames       = {};
    String[]             typeNameSubs    = {};
    Map<String, String>  typeMap         = new HashMap<String, String>();
    Map<String, String>  typeSubMap      = new HashMap<String, String>();
    String[]             typeNameIds     = {};
    String[]             typeNameSubIds  = {};
    
    /**
     * REQ_SELECT_PIC and REQ_MAKE_PIC are handed to ViewUtils.selectPicOrCamera for gallery and
     * camera results; REQ_CUT_PIC is used internally for the cropping screen.
     */
    public static final int REQ_SELECT_PIC = 1;
    public static final int REQ_MAKE_PIC   = 2;
    private static final int REQ_CUT_PIC   = 3;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_info_save);
        
        // The extras are required; a "productId" extra selects edit mode, while without it the
        // caller may preselect categories through "typeId" and "typeSubId".
        Bundle bundle = this.getIntent().getExtras();
        productId = bundle.getString("productId");
        
        if (productId == null) {
            typeId = bundle.getString("typeId");
            typeSubId = bundle.getString("typeSubId");
        }
        else {
            JSONObject data = new JSONObject();
            data.put("_id", productId);
            ApiRequestService.accessApi(MY_URL_DEF.getProductInfoOne, data, handler, this,
                    mProgressDialog);
        }
        
        windowTitle.setText("商品资料");
        
        icon = (ImageView) this.findViewById(R.id.icon);
        name = (TextView) this.findViewById(R.id.name);
        type = (EditText) this.findViewById(R.id.type);
        typeSub = (EditText) this.findViewById(R.id.typeSub);
        stock = (TextView) this.findViewById(R.id.stock);
        price = (TextView) this.findViewById(R.id.price);
        save = (TextView) this.findViewById(R.id.save);
        addType = (TextView) this.findViewById(R.id.addType);
        addTypeSub = (TextView) this.findViewById(R.id.addTypeSub);
        
        icon.setOnClickListener(this);
        type.setOnClickListener(this);
        typeSub.setOnClickListener(this);
        save.setOnClickListener(this);
        addType.setOnClickListener(this);
        addTypeSub.setOnClickListener(this);
        
        // sellerId must be read before getProductType1, because that request carries it.
        sellerId = JSONObject.parseObject(SharedDataUtils.getData(ProductInfoSaveActivity.this,
                "storeInfo")).getString("_id");
        getProductType1();
    }
    
    /**
     * Requests up to one page of 500 top-level categories; "_pid" "-1" is the same parent marker
     * that saveProductType writes for main categories.
     */
    private void getProductType1() {
        JSONObject data = new JSONObject();
        data.put("_sellerId", sellerId);
        data.put("_pid", "-1");
        data.put("pageSize", "500");
        ApiRequestService
                .accessApi(MY_URL_DEF.getProductType1, data, handler, this, mProgressDialog);
    }
    
    /**
     * Requests the subcategories of typeId; the reply is handled in the getProductType2 branch.
     * With no main category this only shows a message.
     */
    private void getProductTypeSub() {
        if (typeId == null) {
            Toast.makeText(this, "请先选择主类别！", Toast.LENGTH_LONG).show();
        }
        else {
            JSONObject data = new JSONObject();
            data.put("_sellerId", sellerId);
            data.put("_pid", typeId);
            data.put("pageSize", "500");
            ApiRequestService.accessApi(MY_URL_DEF.getProductType2, data, handler, this,
                    mProgressDialog);
        }
    }
    
    /**
     * Set when the user taps the subcategory field and never cleared afterwards, so later
     * subcategory replies also open the picker, except on the pass that re-reads the product.
     */
    private boolean isSelectTypeSub = false;
    /**
     * Tells a saveProductType reply whether it created a main category (true) or a subcategory
     * (false); it is read when the reply arrives, not when the request was sent.
     */
    private boolean isAddType = false;
    
    /**
     * Replies carry the API code in what, a status in arg1 and the payload or error text in obj;
     * an arg1 that is neither success nor 400 or above is ignored.
     */
    @Override
    protected void hadleMsg(Message msg) {
        if (msg.what == MY_URL_DEF.saveProductType.getApiCode()) {
            if (msg.arg1 == RESP_TYPE.SUCCESS.getCode()) {
                JSONObject data = (JSONObject) msg.obj;
                if (isAddType) {
                    // The new main category becomes the selection; the reloaded list fills in its
                    // name when it finds the matching id.
                    typeId = data.getString("_id");
                    // as with the picker, a new main category clears the subcategory
                    typeSub.setText("");
                    typeSubId = null;
                    getProductType1();
                }
                else {
                    // The new subcategory becomes the selection; the reloaded list writes its name
                    // into typeSub and opens the picker if isSelectTypeSub is set.
                    typeSubId = data.getString("_id");
                    getProductTypeSub();
                }
            }
            else if (msg.arg1 >= 400) {
                Toast.makeText(ProductInfoSaveActivity.this, "添加类别失败:" + msg.obj,
                        Toast.LENGTH_LONG).show();
            }
        }
        else if (msg.what == MY_URL_DEF.getProductType1.getApiCode()) {
            if (msg.arg1 == RESP_TYPE.SUCCESS.getCode()) {
                
                JSONObject page = (JSONObject) msg.obj;
                List<Map> items = new ArrayList<Map>();
                // A null page gives empty arrays, so the dialog shows no rows.
                if (page != null) {
                    items = (List<Map>) page.get("items");
                }
                typeNames = new String[items.size()];
                typeNameIds = new String[items.size()];
                typeMap.clear();
                int i = 0;
                for (Map<String, Object> item : items) {
                    String name = (String) item.get("name");
                    typeNames[i] = name;
                    String id = (String) item.get("_id");
                    typeNameIds[i] = id;
                    typeMap.put(id, name);
                    // The field is filled only for the matching id: with typeId "a2" and items a1
                    // and a2 named "Fruit", type shows "Fruit".
                    if (typeId != null && id.equals(typeId)) {
                        type.setText(name);
                    }
                    i++;
                }
                // Subcategories are fetched only when a subcategory id is already known and needs
                // its name; otherwise they wait for a tap on the field.
                if (typeSubId != null) {
                    getProductTypeSub();
                }
                
            }
            else if (msg.arg1 >= 400) {
                Toast.makeText(ProductInfoSaveActivity.this, "获取商品类别失败:" + msg.obj,
                        Toast.LENGTH_LONG).show();
            }
        }
        else if (msg.what == MY_URL_DEF.getProductType2.getApiCode()) {
            if (msg.arg1 == RESP_TYPE.SUCCESS.getCode()) {
                JSONObject page = (JSONObject) msg.obj;
                
                List<Map> items = new ArrayList<Map>();
                if (page != null) {
                    items = (List<Map>) page.get("items");
                }
                typeNameSubs = new String[items.size()];
                typeNameSubIds = new String[items.size()];
                typeSubMap.clear();
                int i = 0;
                for (Map<String, Object> item : items) {
                    String name = (String) item.get("name");
                    typeNameSubs[i] = name;
                    String id = (String) item.get("_id");
                    typeNameSubIds[i] = id;
                    typeSubMap.put(id, name);
                    if (typeSubId != null && id.equals(typeSubId)) {
                        typeSub.setText(name);
                    }
                    
                    i++;
                }
                // In edit mode, if the name is still unknown, this reply triggers a second product
                // read filtered by seller and "__id", and on that pass the picker is not shown
                // even if isSelectTypeSub is set.
                if (productName == null && productId != null) {
                    JSONObject data = new JSONObject();
                    data.put("_sellerId", sellerId);
                    
                    data.put("__id", productId);
                    data.put("pageSize", "500");
                    ApiRequestService.accessApi(MY_URL_DEF.getProductInfo, data, handler, this,
                            mProgressDialog);
                }
                else if (isSelectTypeSub) {
                    showProductTypeSub();
                }
            }
            else if (msg.arg1 >= 400) {
                Toast.makeText(ProductInfoSaveActivity.this, "获取子类别失败:" + msg.obj,
                        Toast.LENGTH_LONG).show();
            }
        }
        else if (msg.what == MY_URL_DEF.getProductInfoOne.getApiCode()) {
            if (msg.arg1 == RESP_TYPE.SUCCESS.getCode()) {
                JSONObject data = (JSONObject) msg.obj;
                // getProductInfo's re-read shares this code: its page holds the product as its item
                if (data.containsKey("items")) {
                    data = data.getJSONArray("items").getJSONObject(0);
                }
                // Without an "icon" key the ImageView keeps its current image and iconStr is left
                // unchanged.
                if (data.containsKey("icon")) {
                    iconStr = data.getString("icon");
                    ImageLoader.getInstance(ProductInfoSaveActivity.this)
                            .DisplayImage(
                                    MY_URL_DEF.imageUrl + "icon.jpg?wh=300_300&_id=" + iconStr,
                                    icon, R.drawable.default_image);
                }
                productName = data.getString("name");
                name.setText(productName);
                // The category names come from the product itself, so the fields are filled even
                // before the category lists arrive.
                if (data.containsKey("typeId")) {
                    typeId = data.getString("typeId");
                    type.setText(data.getString("typeName"));
                }
                
                if (data.containsKey("typeIdSub")) {
                    typeSubId = data.getString("typeIdSub");
                    typeSub.setText(data.getString("typeNameSub"));
                }
                // Missing stock or price shows as zero; string concatenation turns the Integer 0
                // into "0" and the Double 0d into "0.0".
                Object stockVal = data.get("stockNum");
                if (stockVal == null) {
                    stockVal = 0;
                }
                stock.setText(stockVal + "");
                Object priceVal = data.get("price");
                if (priceVal == null) {
                    priceVal = 0d;
                }
                price.setText(priceVal + "");
            }
            else if (msg.arg1 >= 400) {
                Toast.makeText(ProductInfoSaveActivity.this, "获取商品信息失败:" + msg.obj,
                        Toast.LENGTH_LONG).show();
            }
        }
        else if (msg.what == MY_URL_DEF.saveProductInfo.getApiCode()) {
            if (msg.arg1 == RESP_TYPE.SUCCESS.getCode()) {
                // Success only shows a message; the screen stays open and productId is kept for
                // later saves.
                Toast.makeText(ProductInfoSaveActivity.this, "保存商品信息成功！", Toast.LENGTH_LONG)
                        .show();
            }
            else if (msg.arg1 >= 400) {
                Toast.makeText(ProductInfoSaveActivity.this, "保存商品信息失败:" + msg.obj,
                        Toast.LENGTH_LONG).show();
            }
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The gallery returns a URI and the camera returns extras. Both go to
        // ProductInfoEditIconActivity under REQ_CUT_PIC, whose result carries the uploaded "icon"
        // id.
        switch (requestCode) {
            case REQ_SELECT_PIC:
                // The gallery branch checks resultCode; the camera branch below does not and moves
                // on whenever the returned intent has extras.
                if (resultCode == RESULT_OK) {
                    if (data != null && data.getData() != null) {
                        final Uri uri = data.getData();
                        Intent intent = new Intent(this, ProductInfoEditIconActivity.class);
                        intent.setData(uri);
                        this.startActivityForResult(intent, REQ_CUT_PIC);
                    }
                }
                break;
            case REQ_MAKE_PIC:
                if (data != null && data.getExtras() != null) {
                    Intent intent = new Intent(this, ProductInfoEditIconActivity.class);
                    intent.putExtras(data.getExtras());
                    this.startActivityForResult(intent, REQ_CUT_PIC);
                }
                break;
            
            case REQ_CUT_PIC:
                // No resultCode check here; only a result that carries the "icon" key changes
                // anything.
                if (data != null && data.getExtras() != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle.containsKey("icon")) {
                        iconStr = bundle.getString("icon");
                        
                        ImageLoader.getInstance(this).DisplayImage(
                                MY_URL_DEF.imageUrl + "icon.jpg?wh=300_300&_id=" + iconStr, icon,
                                R.drawable.default_image);
                        
                        // Copies the result extras into this screen's own intent, so later reads
                        // of getIntent() extras include "icon".
                        this.getIntent().putExtras(bundle);
                        // A new product only keeps iconStr in memory and sends it with its first
                        // save; an existing product is updated with just its _id and the icon.
                        if (productId != null) {
                            JSONObject dataJson = new JSONObject();
                            // "icon" is first put as a string and then replaced, so the request
                            // always carries the array form [{"_id": iconStr}].
                            if (iconStr != null) {
                                dataJson.put("icon", iconStr);
                                JSONArray iconArray = new JSONArray();
                                JSONObject iconObj = new JSONObject();
                                iconObj.put("_id", iconStr);
                                iconArray.add(iconObj);
                                dataJson.put("icon", iconArray);
                            }
                            dataJson.put("_id", productId);
                            ApiRequestService.accessApi(MY_URL_DEF.saveProductInfo, dataJson,
                                    handler, this, mProgressDialog);
                        }
                    }
                }
            // REQ_CUT_PIC falls through to here, which only breaks, so there is no further effect.
            default:
                break;
        }
    }
    
    @Override
    public void onClick(View v) {
        super.onClick(v);
        
        if (v == icon) {
            ViewUtils.selectPicOrCamera(this, REQ_SELECT_PIC, REQ_MAKE_PIC);
        }
        else if (v == type) {
            // If typeId is null or not in the list, no entry matches and the previous index is
            // kept: with typeNameIds ["a1","a2"] and typeId "a2" the dialog opens on row 1.
            int i = 0;
            for (String str : this.typeNameIds) {
                if (str.equals(typeId)) {
                    selectTypeIndex = i;
                    break;
                }
                i++;
            }
            new AlertDialog.Builder(this).setSingleChoiceItems(this.typeNames,
                    selectTypeIndex, new DialogInterface.OnClickListener() {
                        
                        public void onClick(DialogInterface dialog, int which) {
                            selectTypeIndex = which;
                            typeId = typeNameIds[which];
                            type.setText(typeNames[which]);
                            dialog.dismiss();
                            
                            // A new main category invalidates the old subcategory, and the empty
                            // typeSub field then blocks saving until a subcategory is chosen
                            // again.
                            typeSub.setText("");
                            typeSubId = null;
                        }
                    }).show();
        }
        else if (v == typeSub) {
            if (typeId == null) {
                Toast.makeText(ProductInfoSaveActivity.this, "请先选择类别", Toast.LENGTH_SHORT)
                        .show();
            }
            else {
                // The list is fetched fresh on every tap, and the picker opens from the reply
                // rather than from here.
                isSelectTypeSub = true;
                getProductTypeSub();
            }
        }
        else if (v == addType) {
            // The flag is set before the dialog opens, so the reply to saveProductType is treated
            // as a new main category.
            isAddType = true;
            ViewUtils.showInputText(this, "", new EditSaveListener() {
                
                @Override
                public void save(String oldStr, String newStr) {
                    // A null pid makes saveProductType write the top-level parent marker "-1".
                    saveProductType(null, "name", newStr);
                }
            });
            
        }
        else if (v == addTypeSub) {
            // The flag is cleared even when no main category is selected and nothing is sent.
            isAddType = false;
            if (typeId == null) {
                Toast.makeText(ProductInfoSaveActivity.this, "请先选择类别", Toast.LENGTH_SHORT)
                        .show();
            }
            else {
                ViewUtils.showInputText(this, "", new EditSaveListener() {
                    
                    @Override
                    public void save(String oldStr, String newStr) {
                        saveProductType(typeId, "name", newStr);
                    }
                });
                
            }
        }
        else if (v == save) {
            // Checks run in a fixed order (name, category, subcategory, stock, price), and the
            // first failure shows its message and stops the save.
            if ("".equals(name.getText().toString())) {
                Toast.makeText(ProductInfoSaveActivity.this, "必须填写商品名称", Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            
            if ("".equals(type.getText().toString())) {
                Toast.makeText(ProductInfoSaveActivity.this, "必须选择类别", Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            
            if ("".equals(typeSub.getText().toString())) {
                Toast.makeText(ProductInfoSaveActivity.this, "必须选择子类别", Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            
            if ("".equals(stock.getText().toString())) {
                Toast.makeText(ProductInfoSaveActivity.this, "必须填写商品库存", Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            try {
                // Stock must parse as an int of 0 or more, so "-3" and "2.5" are both rejected.
                int stockInt = Integer.parseInt(stock.getText().toString());
                if (stockInt < 0) {
                    throw new RuntimeException();
                }
            }
            catch (Exception e) {
                Toast.makeText(ProductInfoSaveActivity.this, "商品库存必须为大于0的整数", Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            if ("".equals(price.getText().toString())) {
                Toast.makeText(ProductInfoSaveActivity.this, "必须填写商品价格", Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            
            try {
                // Price must be a number that Double.parseDouble accepts, such as "12.50".
                Double.parseDouble(price.getText().toString());
            }
            catch (Exception e) {
                Toast.makeText(ProductInfoSaveActivity.this, "商品价格必须为数字", Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            
            JSONObject data = new JSONObject();
            if (productId == null) {
                // The new id is kept in productId, so a second tap saves the same product again
                // rather than creating another. The form holds that product, so its name counts
                // as read and no re-read replaces the subcategory picker.
                productId = UUID.randomUUID().toString();
                productName = name.getText().toString();
            }
            data.put("_id", productId);
            
            if (iconStr != null) {
                data.put("icon", iconStr);
                JSONArray iconArray = new JSONArray();
                JSONObject iconObj = new JSONObject();
                iconObj.put("_id", iconStr);
                iconArray.add(iconObj);
                data.put("icon", iconArray);
            }
            
            data.put("name", name.getText());
            
            JSONArray productTypeList = new JSONArray();
            JSONObject typeObj = new JSONObject();
            // The product is linked to one category, the subcategory if one is set and otherwise
            // the main category: with typeId "a2" and typeSubId "b7" the list is [{"_id":"b7"}].
            typeObj.put("_id", this.typeSubId == null ? this.typeId : typeSubId);
            productTypeList.add(typeObj);
            
            data.put("sellerId", sellerId);
            data.put("productTypeList", productTypeList);
            
            data.put("name", name.getText());
            data.put("stockUnit", "个");
            data.put("price", Double.parseDouble(price.getText().toString()));
            // Stock is sent as a double, so "5" is sent as 5.0.
            data.put("stockNum",
                    Double.parseDouble(stock.getText().toString()));
            
            ApiRequestService.accessApi(MY_URL_DEF.saveProductInfo, data, handler, this,
                    mProgressDialog);
            
        }
    }
    
    /**
     * Always opens on row 0, not on the current subcategory; the tapped row index maps to the
     * parallel arrays typeNameSubs and typeNameSubIds.
     */
    private void showProductTypeSub() {
        new AlertDialog.Builder(this).setSingleChoiceItems(this.typeNameSubs, 0,
                new DialogInterface.OnClickListener() {
                    
                    public void onClick(DialogInterface dialog, int which) {
                        typeSubId = typeNameSubIds[which];
                        typeSub.setText(typeNameSubs[which]);
                        dialog.dismiss();
                    }
                }).show();
        
    }
    
    /**
     * Creates a category with a client-generated UUID as its id, under pid or, for null, under
     * "-1" as a main category; the reply's handling depends on isAddType.
     */
    private void saveProductType(String pid, String key, Object value) {
        JSONObject data = new JSONObject();
        data.put("_id", UUID.randomUUID().toString());
        data.put(key, value);
        if (pid != null) {
            data.put("pid", pid);
        }
        else {
            data.put("pid", "-1");
        }
        data.put("sellerId", sellerId);
        ApiRequestService.accessApi(MY_URL_DEF.saveProductType, data, handler, this,
                mProgressDialog);
    }
}
