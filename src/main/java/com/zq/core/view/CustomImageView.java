/*
 * ImageView that paints a solid background with rounded corners plus per-side borders and
 * ring-shaped corner joints. The settings live in three maps keyed by the names in BaseView.types:
 * border widths and colours by side, radii by corner, where "Left" is top-left, "Top" top-right,
 * "Right" bottom-right and "Bottom" bottom-left. They come from the CustomTextView styleable
 * attributes at inflation or from setBorder and setRadius at runtime, both of which invalidate.
 * draw decides the path: a ColorDrawable background is painted by drawRadiusAndBorder before the
 * image, while any other background is drawn normally and only the borders and joints are painted
 * over it.
 */
package com.zq.core.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.zq.core.R;
import com.zq.core.utils.ViewUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * WrongCall covers the direct onDraw call inside draw(), made for a solid colour background.
 */
@SuppressLint({ "WrongCall", "NewApi" })
public class CustomImageView extends ImageView implements BaseView {

	// Side name to stroke width in pixels; always filled together with borderColor, so a key
	// present in one is present in the other.
	private Map<String, Integer> borderSize = new LinkedHashMap<String, Integer>();
	private Map<String, Integer> borderColor = new LinkedHashMap<String, Integer>();
	// Corner name to radius in pixels; LinkedHashMap keeps insertion order, which is the order
	// corners are clipped and drawn.
	private Map<String, Integer> radius = new LinkedHashMap<String, Integer>();
	private Context context;

	public CustomImageView(Context context) {
		super(context);
		this.context = context;
	}

	public CustomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// The two-argument form passes the platform text view style attribute as defStyle.
		init(attrs, android.R.attr.textViewStyle);
	}

	public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init(attrs, defStyle);
	}

	private void drawBackground(Canvas canvas, int width, int height,
			Paint paint, int color) {
		paint.setColor(color);
		if (radius.size() > 0) {
			// The clip is saved so restore can lift it before the corner circles are drawn;
			// otherwise the circles would be clipped away too.
			canvas.save();
			for (String type : radius.keySet()) {
				int size = radius.get(type);
				int left = 0;
				int top = 0;
				int right = size;
				int bottom = size;
				if ("Top".equals(type) || "Right".equals(type)) {
					left = width - size;
					right = width;
				}
				if ("Bottom".equals(type) || "Right".equals(type)) {
					top = height - size;
					bottom = height;
				}
				// Each corner square is cut out, leaving the full rect minus the corners. The
				// squares are filled afterwards by circles centred one radius in. With width 100,
				// height 60 and "Right" radius 10, the square is (90,50)-(100,60) and the circle
				// is centred at (90,50).
				canvas.clipRect(new Rect(left, top, right, bottom), Region.Op.DIFFERENCE);
			}


			canvas.drawRect(0, 0, width, height, paint);

			canvas.restore();
			for (String type : radius.keySet()) {
				int size = radius.get(type);
				int x = size;
				int y = size;
				if ("Top".equals(type) || "Right".equals(type)) {
					x = width - size;

				}
				if ("Bottom".equals(type) || "Right".equals(type)) {
					y = height - size;
				}
				// Each circle overlaps its square and part of the painted rect; both are in the
				// same colour, so only the rounded corner shows.
				canvas.drawCircle(x, y, size, paint);
			}

		} else {
			// With no radii the whole view is a plain filled rectangle.
			canvas.drawRect(0, 0, width, height, paint);
		}

	}

	private void init(AttributeSet attrs, int defStyle) {
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.CustomTextView, defStyle, 0);
		// Only attributes actually set in XML or style are visited; absent ones leave the maps
		// unchanged.
		int N = a.getIndexCount();
		for (int i = 0; i < N; i++) {
			int attr = a.getIndex(i);
			if (attr == R.styleable.CustomTextView_radius) {
				int size = a.getDimensionPixelSize(attr, (int) TypedValue
						.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0,
								getResources().getDisplayMetrics()));
				// The general radius attribute sets all four corners at once; a missing value
				// falls back to 0.
				for (String type : types) {
					radius.put(type, size);
				}
			} else if (attr == R.styleable.CustomTextView_radiusLeft) {
				int size = a.getDimensionPixelSize(attr, (int) TypedValue
						.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0,
								getResources().getDisplayMetrics()));
				radius.put("Left", size);
			}

			else if (attr == R.styleable.CustomTextView_radiusTop) {
				int size = a.getDimensionPixelSize(attr, (int) TypedValue
						.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0,
								getResources().getDisplayMetrics()));
				radius.put("Top", size);
			} else if (attr == R.styleable.CustomTextView_radiusRight) {
				int size = a.getDimensionPixelSize(attr, (int) TypedValue
						.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0,
								getResources().getDisplayMetrics()));
				radius.put("Right", size);
			} else if (attr == R.styleable.CustomTextView_radiusBottom) {
				int size = a.getDimensionPixelSize(attr, (int) TypedValue
						.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0,
								getResources().getDisplayMetrics()));
				radius.put("Bottom", size);
			} else if (attr == R.styleable.CustomTextView_border) {
				String borderStr = a.getString(attr);
				// Border attributes are "width colour" strings split on a space, e.g. "2 #336699"
				// gives width 2 px and colour #ff336699 through hextoColor; the empty type sets
				// all four sides.
				setBorder("", Integer.parseInt(borderStr.split(" ")[0]),
						ViewUtils.hextoColor(borderStr.split(" ")[1]));

			} else if (attr == R.styleable.CustomTextView_borderLeft) {
				String borderStr = a.getString(attr);
				setBorder("Left", Integer.parseInt(borderStr.split(" ")[0]),
						ViewUtils.hextoColor(borderStr.split(" ")[1]));
			} else if (attr == R.styleable.CustomTextView_borderTop) {
				String borderStr = a.getString(attr);
				setBorder("Top", Integer.parseInt(borderStr.split(" ")[0]),
						ViewUtils.hextoColor(borderStr.split(" ")[1]));
			} else if (attr == R.styleable.CustomTextView_borderBottom) {
				String borderStr = a.getString(attr);
				setBorder("Bottom", Integer.parseInt(borderStr.split(" ")[0]),
						ViewUtils.hextoColor(borderStr.split(" ")[1]));
			} else if (attr == R.styleable.CustomTextView_borderRight) {
				String borderStr = a.getString(attr);
				setBorder("Right", Integer.parseInt(borderStr.split(" ")[0]),
						ViewUtils.hextoColor(borderStr.split(" ")[1]));
			}
		}
		// Returns the TypedArray to the framework; it must not be read after this.
		a.recycle();
	}

	@Override
	public void draw(Canvas canvas) {
		// View.draw would paint a solid colour square over the rounded corners, so only that case
		// is drawn here; any other background is left to View.draw, with the border on top.
		if (!(getBackground() instanceof ColorDrawable)) {
			super.draw(canvas);
			drawRadiusAndBorder(canvas);
			return;
		}
		drawRadiusAndBorder(canvas);
		// Draws only the image content, after the custom background and borders, so the picture
		// sits above them.
		super.onDraw(canvas);
		if (Build.VERSION.SDK_INT >= 23) {
			// Foreground drawing exists only from API 23, so it is skipped on older versions.
			onDrawForeground(canvas);
		}
	}

	public void drawRadiusAndBorder(Canvas canvas) {

		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		int width = getWidth();
		int height = getHeight();
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setStyle(Paint.Style.FILL);
		// Stays 0 (transparent) unless the background is a ColorDrawable; the corner rings below
		// are hollowed with this value.
		int backgroundColor = 0;
		Drawable backgroundDrawable = getBackground();
		if (backgroundDrawable != null
				&& backgroundDrawable instanceof ColorDrawable) {
			backgroundColor = ((ColorDrawable) backgroundDrawable).getColor();
			drawBackground(canvas, width, height, p, backgroundColor);
		}

		if (borderSize.size() > 0) {
			Integer radiusBottomWidth = null, radiusTopWidth = null, radiusRightWidth = null, radiusLeftWidth = null;

			radiusLeftWidth = radius.get("Left");
			radiusTopWidth = radius.get("Top");
			radiusRightWidth = radius.get("Right");
			radiusBottomWidth = radius.get("Bottom");

			// 画实线
			for (String type : borderSize.keySet()) {
				p.setStyle(Paint.Style.STROKE);
				Integer borderWidth = borderSize.get(type);
				p.setColor(borderColor.get(type));
				p.setStrokeWidth(borderWidth);
				// A stroke is centred on its line, so offsetting by half the width keeps it inside
				// the view: width 4 drawn at x = 2 covers 0 to 4.
				int startX = borderWidth / 2, startY = 0;
				int stopX = borderWidth / 2, stopY = height;
				if ("Left".equals(type)) {
					startX = borderWidth / 2;
					stopX = borderWidth / 2;
					startY = radiusLeftWidth != null ? radiusLeftWidth : 0;
					// Each side stops short of the corners at its ends; with height 60, "Left"
					// radius 10 and "Bottom" radius 8, the left line runs from y = 10 to y = 52.
					stopY = radiusBottomWidth != null ? height - radiusBottomWidth
							: height;
				} else if ("Top".equals(type)) {
					startX = radiusLeftWidth != null ? radiusLeftWidth
							: borderWidth / 2;
					startY = borderWidth / 2;
					stopX = radiusTopWidth != null ? width - radiusTopWidth
							: width;
					stopY = borderWidth / 2;
				} else if ("Right".equals(type)) {
					startX = width - borderWidth / 2;
					stopX = width - borderWidth / 2;
					startY = radiusTopWidth != null ? radiusTopWidth : 0;
					stopY = radiusRightWidth != null ? height
							- radiusRightWidth : height;
				} else if ("Bottom".equals(type)) {
					startX = radiusBottomWidth != null ? radiusBottomWidth : 0;
					startY = height - borderWidth / 2;
					stopX = radiusRightWidth != null ? width - radiusRightWidth
							: width;
					stopY = height - borderWidth / 2;
				}
				canvas.drawLine(startX, startY, stopX, stopY, p);

			}

			// 画角
			for (String type : radius.keySet()) {
				int size = radius.get(type);
				// A corner without a border gets no joint.
				Integer color = borderColor.get(type);
				if (color == null) {
					continue;
				}
				int x = size;
				int y = size;
				if ("Top".equals(type) || "Right".equals(type)) {
					x = width - size;
				}
				if ("Bottom".equals(type) || "Right".equals(type)) {
					y = height - size;
				}
				// Only the corner's own square gets the joint.
				int sx = ("Top".equals(type) || "Right".equals(type)) ? width - size : 0;
				int sy = ("Bottom".equals(type) || "Right".equals(type)) ? height - size : 0;
				canvas.save();
				// Clipping to the corner's own square keeps the joint circle from painting over
				// the interior or the straight borders.
				canvas.clipRect(new Rect(sx, sy, sx + size, sy + size));
				p.setStyle(Paint.Style.FILL);
				p.setStrokeWidth(0);
				p.setColor(color);
				canvas.drawCircle(x, y, size, p);
				Integer borderWidth = borderSize.get(type);
				if (size > borderWidth) {
					p.setColor(backgroundColor);
					// The inner disc in the background colour leaves a ring as thick as the
					// border; radius 10 and width 3 give a 3 px ring, while a width of at least
					// the radius leaves a solid quarter disc.
					canvas.drawCircle(x, y, size - borderWidth, p);
				}
				canvas.restore();
			}
		}
	}

	@Override
	public void setBorder(String type, int size, int color) {
		// An empty type applies the border to all four sides; any other string is stored as given.
		if ("".equals(type))
			for (String tp : BaseView.types) {
				borderColor.put(tp, color);
				borderSize.put(tp, size);
			}
		else {
			borderColor.put(type, color);
			borderSize.put(type, size);
		}
		// Settings take effect on the next draw, which invalidate schedules.
		invalidate();
	}

	@Override
	public void setRadius(String type, int size) {
		// An empty type sets all four corners; any other string is stored as its own key.
		if ("".equals(type))
			for (String tp : BaseView.types) {
				radius.put(tp, size);

			}
		else {
			radius.put(type, size);
		}
		invalidate();
	}
}
