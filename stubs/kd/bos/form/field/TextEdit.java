// Stand-in for the platform's text field with a button.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;

public class TextEdit extends Control {

	private final List<ClickListener> buttonClickListeners = new ArrayList<>();

	public void addButtonClickListener(ClickListener listener) {
		buttonClickListeners.add(listener);
	}

	/** The host's part: the user clicks the field's button. */
	public void clickButton() {
		for (ClickListener listener : buttonClickListeners) {
			listener.click(new EventObject(this));
		}
	}
}
