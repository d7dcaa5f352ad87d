/*
 * Gives a TextView a solid-colour background with rounded corners of separate radii, plus per-side
 * straight borders, from layout attributes or the setBorder and setRadius calls. Radius keys name
 * corners clockwise from the top-left ("Left", "Top", "Right", "Bottom"), and border keys name the
 * side a line runs along. Each frame passes through drawRadiusAndBorder, which paints the rounded
 * background through drawBackground, strokes the borders and adds a quarter ring where a corner
 * key also has a border. The text is then drawn over this.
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
import android.widget.TextView;

import com.zq.core.R;
import com.zq.core.utils.ViewUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * WrongCall is suppressed because draw calls onDraw directly, instead of going through super.draw,
 * for a solid colour background.
 */
@SuppressLint({"WrongCall","NewApi"})
public class CustomTextView extends TextView implements BaseView {
    // Held so init can obtain styled attributes from the theme.
    private Context context;
    // Border stroke width in pixels per key. Every write goes through setBorder together with
    // borderColor, keeping the key sets equal; insertion order fixes the drawing order of the
    // lines.
    private Map<String,Integer> borderSize=new LinkedHashMap<>();
    private Map<String,Integer> borderColor=new LinkedHashMap<>();
    // Radius in pixels per corner key; with no entry a corner stays square.
    private Map<String,Integer> radius=new LinkedHashMap<String,Integer>();

    public CustomTextView(Context context) {
        super(context);
        this.context=context;
    }
    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        // The theme's textViewStyle provides the attribute defaults here.
        init(attrs,android.R.attr.textViewStyle);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context=context;
        init(attrs,defStyle);
    }

    /*绘制背景颜色*/
    private void drawBackground(Canvas canvas,int w,int h,Paint paint,int backgroundColor){
        // Each corner's r-by-r square is removed from the clip before the full rect is filled.
        // After the clip is restored, a circle of radius r centred r from the corner rounds the
        // gap. E.g. w=120, h=40, "Bottom" r=10: the cut is (0,30)-(10,40) and the circle centre is
        // (10,30). Without radii the whole rect is filled.
        paint.setColor(backgroundColor);
        if(radius.size()>0){
            canvas.save();//保存
            for(String k:radius.keySet()){
                int r=radius.get(k);
                // Starting at the top-left suits "Left"; "Top" and "Right" shift the square right,
                // and "Right" and "Bottom" shift it down.
                int left=0,top=0,right=r,bottom=r;

                if("Top".equals(k) || "Right".equals(k)){
                    left=w-r;
                    right=w;
                }
                if("Bottom".equals(k) || "Right".equals(k)){
                    top=h-r;
                    bottom=h;
                }
                // Each corner square is cut out, leaving the full rect minus the corners.
                canvas.clipRect(new Rect(left,top,right,bottom), Region.Op.DIFFERENCE);
            }
            canvas.drawRect(0,0,w,h,paint);//绘制矩形
            // The circles must be drawn with the cut squares no longer clipped out.
            canvas.restore();//恢复
            for(String k:radius.keySet()){
                int r=radius.get(k);
                int cx=r,cy=r;
                if("Top".equals(k) || "Right".equals(k)){
                    cx=w-r;
                }
                if("Bottom".equals(k) || "Right".equals(k)){
                    cy=h-r;
                }
                // The circle fits inside the view only while 2r does not exceed w or h.
                canvas.drawCircle(cx,cy,r,paint);//绘制圆形
            }
        }else{
            canvas.drawRect(0,0,w,h,paint);//绘制矩形
        }
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Visits only the attributes present, in getIndex order, so whichever of an all-corner or
        // single-corner (or all-side or single-side) value comes later wins.
        TypedArray a=context.getTheme().obtainStyledAttributes(attrs,R.styleable.CustomTextView,defStyle,0);
        int n=a.getIndexCount();
        for(int i=0;i<n;i++){
            int attr=a.getIndex(i);
            if(attr==R.styleable.CustomTextView_radius){
                // The default of 0 dp converts to 0 px.
                int r=a.getDimensionPixelSize(attr,(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics()));
                for(String k:types){
                    radius.put(k,r);
                }
            }else if(attr==R.styleable.CustomTextView_radiusLeft){
                int r=a.getDimensionPixelSize(attr,(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics()));
                radius.put("Left",r);
            }else if(attr==R.styleable.CustomTextView_radiusTop){
                int r=a.getDimensionPixelSize(attr,(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics()));
                radius.put("Top",r);
            }else if(attr==R.styleable.CustomTextView_radiusRight){
                int r=a.getDimensionPixelSize(attr,(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics()));
                radius.put("Right",r);
            }else if(attr==R.styleable.CustomTextView_radiusBottom){
                int r=a.getDimensionPixelSize(attr,(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics()));
                radius.put("Bottom",r);
            }else if(attr==R.styleable.CustomTextView_border){
                // The string holds a width then a colour, separated by a space: the width token
                // must parse as an integer pixel count, and the colour token is converted by
                // ViewUtils.hextoColor. A missing space or a bad number throws while the view is
                // inflated.
                String b=a.getString(attr);
                int width=Integer.valueOf(b.split(" ")[0]);
                int color= ViewUtils.hextoColor(b.split(" ")[1]);
                // An empty type sets the border on every key in types.
                setBorder("",width,color);
            }else if(attr==R.styleable.CustomTextView_borderLeft){
                String b=a.getString(attr);
                int width=Integer.valueOf(b.split(" ")[0]);
                int color=ViewUtils.hextoColor(b.split(" ")[1]);
                setBorder("Left",width,color);
            }else if(attr==R.styleable.CustomTextView_borderTop){
                String b=a.getString(attr);
                int width=Integer.valueOf(b.split(" ")[0]);
                int color=ViewUtils.hextoColor(b.split(" ")[1]);
                setBorder("Top",width,color);
            }else if(attr==R.styleable.CustomTextView_borderBottom){
                String b=a.getString(attr);
                int width=Integer.valueOf(b.split(" ")[0]);
                int color=ViewUtils.hextoColor(b.split(" ")[1]);
                setBorder("Bottom",width,color);
            }else if(attr==R.styleable.CustomTextView_borderRight){
                String b=a.getString(attr);
                int width=Integer.valueOf(b.split(" ")[0]);
                int color=ViewUtils.hextoColor(b.split(" ")[1]);
                setBorder("Right",width,color);
            }
        }
        // The TypedArray is released here and must not be used after.
        a.recycle();
    }

    @Override
    public void draw(Canvas c) {
        // View.draw would paint a solid colour square over the rounded corners, so only that case
        // is drawn here; any other background is left to View.draw, with the border on top.
        if (!(getBackground() instanceof ColorDrawable)) {
            super.draw(c);
            drawRadiusAndBorder(c);
            return;
        }
        // Background and borders go down first, so TextView.onDraw writes the text on top of them.
        drawRadiusAndBorder(c);
        super.onDraw(c);
        // onDrawForeground is API 23 and up, so older versions skip the foreground in this branch.
        if (Build.VERSION.SDK_INT >= 23) {
            onDrawForeground(c);
        }
    }

    // A ColorDrawable background is repainted with rounded corners through drawBackground; the
    // borders are then stroked and joined at the corners by quarter rings.
    public void drawRadiusAndBorder(Canvas c){
        // Anti-aliasing and bitmap filtering are forced on every later paint on this canvas, the
        // text included.
        c.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
        int w=getWidth();
        int h=getHeight();
        Paint p=new Paint();
        p.setAntiAlias(true);
        p.setStyle(Paint.Style.FILL);
        // With any other background this stays transparent, and the inner corner circle then
        // leaves the quarter disc fully in border colour.
        int backgroundColor=0;
        Drawable backgroundDrawable = getBackground();//获取背景
        if (backgroundDrawable != null && backgroundDrawable instanceof ColorDrawable) {//判断背景是否为纯色
            backgroundColor = ((ColorDrawable) backgroundDrawable).getColor();
            drawBackground(c,w,h,p,backgroundColor);
        }

        if(borderSize.size()>0) {
            Integer leftR = radius.get("Left");
            Integer topR = radius.get("Top");
            Integer rightR = radius.get("Right");
            Integer bottomR = radius.get("Bottom");
            for (String k : borderSize.keySet()) {
                p.setStyle(Paint.Style.STROKE);
                Integer width = borderSize.get(k);
                int color = borderColor.get(k);
                p.setColor(color);
                p.setStrokeWidth(width);
                // Half the width is the inset that keeps a centred stroke inside the bounds; width
                // 6 puts the line at 3, covering 0 to 6.
                int startX = width / 2, startY = width / 2, stopX = width / 2, stopY = width / 2;
                if ("Left".equals(k)) {
                    // From the top-left radius down to h minus the bottom-left radius; h=40 with
                    // radii 8 gives 8 to 32.
                    startY = leftR != null ? leftR : 0;
                    stopY = bottomR != null ? (h - bottomR) : h;
                } else if ("Top".equals(k)) {
                    startX = leftR != null ? leftR : startX;
                    stopX = topR != null ? (w - topR) : w;
                } else if ("Right".equals(k)) {
                    // Inset width/2 from the right edge, spanning from the top-right to the
                    // bottom-right radius.
                    startX = w - width / 2;
                    startY = topR != null ? topR : 0;
                    stopX = startX;
                    stopY = rightR != null ? (h - rightR) : h;
                } else if ("Bottom".equals(k)) {
                    // Inset width/2 from the bottom, spanning from the bottom-left to the
                    // bottom-right radius.
                    startX = bottomR != null ? bottomR : 0;
                    stopX = rightR != null ? (w - rightR) : w;
                    startY = h - width / 2;
                    stopY = startY;
                } else {
                    // Any unnamed key gives a full-height line at x=width/2.
                    startY = 0;
                    stopY = h;
                }
                c.drawLine(startX, startY, stopX, stopY, p);
            }

            //绘制背景和边框交接处（圆形）
            for (String k : radius.keySet()) {
                // Only corners whose key also has a border get a ring, using that border's colour
                // and width. setBorder always fills borderSize alongside borderColor, so the width
                // lookup below finds the key.
                int r = radius.get(k);
                Integer bColor = borderColor.get(k);
                if (bColor == null) {
                    continue;
                }
                int cx = r, cy = r;
                if ("Top".equals(k) || "Right".equals(k)) {
                    cx = w - r;
                }
                if ("Bottom".equals(k) || "Right".equals(k)) {
                    cy = h - r;
                }
                // Only the corner's own square gets the joint.
                int sx = ("Top".equals(k) || "Right".equals(k)) ? w - r : 0;
                int sy = ("Bottom".equals(k) || "Right".equals(k)) ? h - r : 0;
                c.save();
                c.clipRect(new Rect(sx, sy, sx + r, sy + r));
                p.setStyle(Paint.Style.FILL);
                p.setStrokeWidth(0);
                p.setColor(bColor);
                // The border-coloured quarter disc is overpainted by a background-coloured circle
                // of radius r minus the stroke width, leaving a band as wide as the border; r=10
                // and width 3 leave 7 to 10. When r is no larger than the width, no inner circle
                // is drawn.
                c.drawCircle(cx, cy, r, p);//绘制圆形
                Integer strokeWidth = borderSize.get(k);
                if (r > strokeWidth) {
                    p.setColor(backgroundColor);
                    c.drawCircle(cx, cy, (r - strokeWidth), p);//绘制圆形
                }
                // Clears this corner's clip before the next corner.
                c.restore();

            }
        }
    }

    // An empty type covers every key in types, and any other string is stored as one key. Putting
    // an existing key again keeps its draw position. invalidate requests a redraw.
    @Override
    public void setBorder(String type, int size, int color) {
        if("".equals(type)){
            for(String k:types){
                borderColor.put(k,color);
                borderSize.put(k,size);
            }
        }else{
            borderColor.put(type,color);
            borderSize.put(type,size);
        }
        invalidate();
    }

    // Follows setBorder's type rule. An unrecognised key is drawn by drawBackground as the
    // top-left corner.
    @Override
    public void setRadius(String type, int size) {
        if("".equals(type)){
            for(String k:types){
                radius.put(k,size);
            }
        }else{
            radius.put(type,size);
        }
        invalidate();
    }
}
