/*
 * Shows a picture handed in either as a content URI or as a Bitmap extra inside a cropping layout.
 * The title-bar button crops it, encodes the crop as JPEG bytes and starts ShowCutImageActivity
 * for a result. When that screen returns OK with an "icon" extra, its intent is handed back
 * unchanged as this screen's result and the screen closes, so the caller reads "icon" directly. If
 * the picture cannot be read, a message is shown and the screen closes.
 */
package com.zq.jlg.seller.activity.store;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.zq.core.view.cutimg.ClipImageLayout;
import com.zq.jlg.seller.R;
import com.zq.jlg.seller.activity.SellerBaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ProductInfoEditIconActivity extends SellerBaseActivity {
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result that carries an "icon" key is forwarded; any other result leaves this
        // screen open, so the user can crop again.
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            if (bundle != null && bundle.containsKey("icon")) {
                setResult(RESULT_OK, data);
                finish();
            }
            
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myinfo_edit_icon);
        windowTitle.setText("编辑图片");
        rightBtn.setText("确定");
        rightBtn.setTextSize(14);
        rightBtn.setVisibility(View.VISIBLE);
        
        final ClipImageLayout clipImageLayout = (ClipImageLayout) findViewById(R.id.id_clipImageLayout);
        clipImageLayout.cutWidth = 600;
        try {
            //获取传过来的data,一种是URI,一种是获取的静态图,二种方式需要分别获取。
            Intent intent = getIntent();
            Uri uri = intent.getData();
            if (uri == null) {
                // Without a URI the picture must arrive as a Bitmap under the "data" extra, which
                // is how the camera path passes its extras here; a null bitmap leaves the layout
                // empty.
                Bitmap bitmap = (Bitmap) intent.getExtras().get("data");
                if (bitmap != null) {
                    clipImageLayout.setImg(bitmap);
                }
            }
            else {
                clipImageLayout.setImg(MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri));
            }
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
            // nothing to crop: the screen closes with a message instead of an empty frame
            Toast.makeText(this, "读取图片失败", Toast.LENGTH_LONG).show();
            finish();
        }
        catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "读取图片失败", Toast.LENGTH_LONG).show();
            finish();
        }
        
        rightBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Quality 100 keeps JPEG loss as low as possible for the next screen; request code
                // 1 is not checked in onActivityResult, so any returned result is handled the same
                // way.
                Bitmap bmp = clipImageLayout.clip();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                byte[] bitmapByte = bos.toByteArray();
                
                Intent intent = new Intent(ProductInfoEditIconActivity.this, ShowCutImageActivity.class);
                intent.putExtra("bitmap", bitmapByte);
                ProductInfoEditIconActivity.this.startActivityForResult(intent, 1);
            }
        });
        
    }
    
}
