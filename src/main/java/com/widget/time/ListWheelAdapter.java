/*
 * Serves a list's elements to a wheel as strings, with the list's size as the item count.
 */
package com.widget.time;

import java.util.List;

/**
 * The simple List wheel adapter
 *
 */
public class ListWheelAdapter implements WheelAdapter {
	
    // items
    private List<?> items;

    /**
     * Constructor
     * @param items the items
     */
    public ListWheelAdapter(List<?> items) {
        this.items = items;
    }

    @Override
    public String getItem(int index) {
        // An index outside 0 to size minus one returns null instead of throwing, so callers must
        // check for null.
        if (index >= 0 && index < items.size()) {
        	return items.get(index).toString();
        }
        return null;
    }

	@Override
	public int getItemsCount() {
		return items.size();
	}

	@Override
	public int getMaximumLength() {
		return 0;
	}
}
