/*
 * Contract for views taking borders and corner radii keyed by the four names in types.
 */
package com.zq.core.view;

public interface BaseView {
	String[] types = new String[] { "Left", "Top", "Right", "Bottom" };

	void setBorder(String type, int size, int color);

	void setRadius(String type, int radius);
}
