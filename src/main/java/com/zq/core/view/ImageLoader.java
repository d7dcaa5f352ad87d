package com.zq.core.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.zq.core.network.ApiRequestService;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载：先显示默认图（没有 url 时只显示默认图），后台线程下载，下载过的图片放在内存缓存里；
 * 列表行会被复用，所以只给仍在等这个 url 的 ImageView 设置图片。
 */
public class ImageLoader {
	private static ImageLoader instance;
	private final LruCache<String, Bitmap> memoryCache;
	private final Map<ImageView, String> waiting = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private ImageLoader() {
		int max = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		memoryCache = new LruCache<String, Bitmap>(max) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount() / 1024;
			}
		};
	}

	public static synchronized ImageLoader getInstance(Context ctx) {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	public void DisplayImage(final String url, final ImageView view, int defaultResId) {
		waiting.put(view, url);
		if (url == null) {
			view.setImageResource(defaultResId);
			return;
		}
		Bitmap cached = memoryCache.get(url);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		view.setImageResource(defaultResId);
		executor.submit(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = ApiRequestService.getHttpBitmap(url);
				if (bitmap == null) {
					return;
				}
				memoryCache.put(url, bitmap);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(waiting.get(view))) {
							view.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}
}
