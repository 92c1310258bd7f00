// Host part of the stand-in: opens a page from its layout, creates the real plug-in and fires its events in the
// host's order.
package stubhost;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.Gson;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.control.Search;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.TreeView;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.TextEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.plugin.AbstractTreeListPlugin;

public class Host {

	/** A page's layout: its plug-in class, its controls with their types and its model fields with their types. */
	static class Layout {
		String plugin;
		LinkedHashMap<String, String> controls;
		LinkedHashMap<String, String> fields;
	}

	public static PageView open(FormShowParameter fsp) {
		return open(fsp, null);
	}

	/** Opens the page; when a plug-in cancels the open, the view holds only the cancel message. */
	public static PageView open(FormShowParameter fsp, IFormView parentView) {
		Layout layout = loadLayout(fsp.getFormId());
		Map<String, Control> controls = new LinkedHashMap<>();
		for (Map.Entry<String, String> entry : layout.controls.entrySet()) {
			Control control = createControl(entry.getValue());
			control.setKey(entry.getKey());
			controls.put(entry.getKey(), control);
		}
		PageView view = new PageView(fsp, new PageModel(fsp.getFormId(), layout.fields), controls, parentView);
		AbstractFormPlugin plugin;
		try {
			plugin = (AbstractFormPlugin) Class.forName(layout.plugin).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		view.plugin = plugin;

		PreOpenFormEventArgs preOpen = new PreOpenFormEventArgs(fsp);
		plugin.preOpenForm(preOpen);
		if (preOpen.isCancel()) {
			view.setCancelMessage(preOpen.getCancelMessage());
			return view;
		}
		plugin.setView(view);
		plugin.initialize();
		plugin.registerListener(view.event());
		// Fires initialize, registerListener, afterCreateNewData and afterBindData only; the
		// platform also fires beforeBindData before afterBindData, which this stub never calls.
		plugin.afterCreateNewData(view.event());
		plugin.afterBindData(view.event());
		if (plugin instanceof AbstractTreeListPlugin) {
			AbstractTreeListPlugin treeListPlugin = (AbstractTreeListPlugin) plugin;
			treeListPlugin.initializeTree(view.event());
			treeListPlugin.refreshList();
		}
		return view;
	}

	private static Layout loadLayout(String formId) {
		try (Reader reader = new InputStreamReader(Host.class.getResourceAsStream("/" + formId + ".json"), StandardCharsets.UTF_8)) {
			return new Gson().fromJson(reader, Layout.class);
		} catch (Exception e) {
			throw new IllegalStateException("No layout for " + formId, e);
		}
	}

	private static Control createControl(String type) {
		switch (type) {
			case "TextEdit":
				return new TextEdit();
			case "Toolbar":
				return new Toolbar();
			case "FilterGrid":
				return new FilterGrid();
			case "TreeView":
				return new TreeView();
			case "Search":
				return new Search();
			default:
				// A layout type not listed here becomes a plain Control, so a plug-in casting it
				// to its real control type fails.
				return new Control();
		}
	}
}
