// Stand-in for the platform's search box.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;

public class Search extends Control {

	private final List<SearchEnterListener> enterListeners = new ArrayList<>();
	private String searchKey = "";

	public void addEnterListener(SearchEnterListener listener) {
		enterListeners.add(listener);
	}

	public String getSearchKey() {
		return searchKey;
	}

	public void setSearchKey(String searchKey) {
		this.searchKey = searchKey;
	}

	/** The host's part: the user enters a text in the box. */
	public void enter(String text) {
		searchKey = text;
		for (SearchEnterListener listener : enterListeners) {
			listener.search(new SearchEnterEvent(this, text));
		}
	}
}
