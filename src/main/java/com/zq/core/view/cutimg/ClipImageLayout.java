/*
 * Layers a zoomable image view under a crop-border overlay, both filling the layout, and gives
 * them one horizontal padding computed from the screen width; clipping and image setting are
 * passed to the zoom view.
 */
package com.zq.core.view.cutimg;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.RelativeLayout;

/**
 * 提供截图功能，和截图样式
 */
public class ClipImageLayout extends RelativeLayout
{
	public int cutWidth=600;

	private ClipZoomImageView mZoomImageView;
	private ClipImageBorderView mClipImageView;
	
	public ClipImageLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mZoomImageView = new ClipZoomImageView(context);
		mClipImageView = new ClipImageBorderView(context);
		LayoutParams lp = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.addView(mZoomImageView,lp);
		// Added second, so the border is drawn above the image.
		this.addView(mClipImageView,lp);
		// 截图框居中，屏幕过窄时两侧各留 10 像素
		int w=((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		int pad=(w-cutWidth)/2;
		// Example: a 1080-wide screen keeps cutWidth 600 with pad 240; a 480-wide screen gives 460
		// < 600, so cutWidth becomes 460 and pad 10.
		if(w-20<cutWidth){
			cutWidth=w-20;
			pad=10;
		}
		mZoomImageView.setHorizontalPadding(pad);
		mClipImageView.setHorizontalPadding(pad); 
	}

	/**
	 * 裁剪图片
	 * @return 裁剪后的图片
	 */
	public Bitmap clip()
	{
		return mZoomImageView.clip();
	}

	/**
	 * 设置需要裁剪的图片
	 * @param bitmap
	 */
	public void setImg(Bitmap bitmap )
	{
		mZoomImageView.setImageBitmap( bitmap );
	}
	
}
