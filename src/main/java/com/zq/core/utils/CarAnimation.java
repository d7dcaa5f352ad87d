/*
 * Draws a copy of an image flying from a start point to a target view, on a transparent overlay
 * laid over the whole activity window. doAnim makes sure the overlay exists on the current window,
 * then setAnim adds an ImageView at the start point and runs a rotate, scale and move set toward
 * the target. The number field counts flights in progress, and when the last one ends the handler
 * empties the overlay. isClean is shared between the listener, the handler and doAnim, and decides
 * whether doAnim empties the overlay before starting.
 */
package com.zq.core.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class CarAnimation
{
	private int AnimationDuration = 800;
	private FrameLayout animation_viewGroup;

	private int number=0;
	private boolean isClean=false;
	
	/**
	 * The no-argument Handler runs on the looper of the thread that built this object. Message 0
	 * empties the overlay and resets isClean.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 0:
				try{
					animation_viewGroup.removeAllViews();
				}catch (Exception e) {}
				isClean=false;
				break;
			}
		}

	};
	
	/**
	 * 创建动画层
	 * @param act
	 * @return 动画层
	 */
	private FrameLayout createAnimLayout(Activity act) {
		// The overlay is added to the decor view, the window's top-level view, so it draws over
		// the activity's content.
		ViewGroup rootView = (ViewGroup) act.getWindow().getDecorView();
		FrameLayout animLayout = new FrameLayout(act);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,FrameLayout.LayoutParams.FILL_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}

	/**
	 * 将要执行动画的view 添加到动画层
	 * @param parent view的父view，动画层
	 * @param location view在window中的xy坐标
	 * @return 添加后的view
	 */
	private View addViewToAnimLayout(Context context, ViewGroup parent, View view, int[] location) {
		final int startX=location[0];
		final int startY=location[1];
		parent.addView(view);
		// Each image gets a 90dp square box, placed with its top-left corner at the window
		// coordinates given.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewUtils.dip2px(context, 90),ViewUtils.dip2px(context, 90));
		lp.leftMargin = startX;
		lp.topMargin = startY;
		view.setPadding(5, 5, 5, 5);
		view.setLayoutParams(lp);
		return view;
	}
	
	// 用于使车子飞入购物车动画
	private void setAnim(Activity act, Drawable drawable, int[] startLocation, View bottomView, FrameLayout animLayout)
	{
		// 将数据放在imageview里
		final ImageView iv = new ImageView(act);
		iv.setImageDrawable(drawable);
		final View view = addViewToAnimLayout(act,animLayout, iv, startLocation);
		view.setAlpha(0.6f);
		int[] endLocation = new int[2];
		bottomView.getLocationInWindow(endLocation);

		// endX is the move from the start point to the target's horizontal centre, less 10dp. With
		// start x 100, target x 500, target width 200 and 10dp as 30px: 500 - 100 + 100 - 30 =
		// 470. endY moves to the target's top edge.
		int endX = endLocation[0] - startLocation[0]+bottomView.getWidth()/2-ViewUtils.dip2px(act, 10);
		int endY = endLocation[1] - startLocation[1];
		// 缩放、平移、旋转组合成一个动画
		ScaleAnimation scaleAnim = new ScaleAnimation(0.2f,0.2f,0.2f,0.2f,Animation.RELATIVE_TO_SELF,0.1f,Animation.RELATIVE_TO_SELF,0.1f);
		scaleAnim.setDuration(AnimationDuration);
		scaleAnim.setFillAfter(true);

		TranslateAnimation translateAnim = new TranslateAnimation(0f, endX, 0f, endY);
		RotateAnimation rotateAnim = new RotateAnimation(0f, 180f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnim.setDuration(AnimationDuration);
		translateAnim.setDuration(AnimationDuration);
		// With true, the three child animations share the set's interpolator. The set itself is
		// not held at its end state.
		AnimationSet set = new AnimationSet(true);
		set.setFillAfter(false);
		set.addAnimation(rotateAnim);
		set.addAnimation(scaleAnim);
		set.addAnimation(translateAnim);
		set.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
				// Each flight adds one when it starts.
				number++;
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				// Only when every running flight has ended is the overlay cleared, so a flight
				// that started later is not cut off.
				number--;
				if(number==0){
					 isClean=true;
					 myHandler.sendEmptyMessage(0);
				}
			}
		});
		view.startAnimation(set);
	}

	/** 
	 * @param drawable 动画图片
	 * @param startLocation 图片动画起点
	 * @param bottomView 图片动画终点
	 */
	public void doAnim(Activity act, Drawable drawable, int[] startLocation, View bottomView)
	{
		// One overlay per window: overlapping flights share it, so emptying it clears them all.
		if (animation_viewGroup == null || animation_viewGroup.getParent() != act.getWindow().getDecorView()) {
			animation_viewGroup=createAnimLayout(act);
		}
		// When isClean is set, the overlay is emptied and the flag reset before the new flight
		// starts.
		if (!isClean)
		{
			setAnim(act, drawable, startLocation, bottomView, animation_viewGroup);
		} 
		else
		{
			try{
				animation_viewGroup.removeAllViews();
				isClean = false;
				setAnim(act, drawable, startLocation, bottomView, animation_viewGroup);
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				// Whether or not setAnim threw, this branch leaves isClean set to true.
				isClean=true;
			}
		}
	}
}
