// Stand-in for the platform's toolbar.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;

public class Toolbar extends Control {

	private final List<ItemClickListener> itemClickListeners = new ArrayList<>();

	public void addItemClickListener(ItemClickListener listener) {
		itemClickListeners.add(listener);
	}

	/** The host's part: the user clicks one of the toolbar's items. */
	public void clickItem(String itemKey) {
		for (ItemClickListener listener : itemClickListeners) {
			listener.itemClick(new ItemClickEvent(this, itemKey));
		}
	}
}
