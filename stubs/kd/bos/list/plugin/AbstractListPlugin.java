// Stand-in for the platform's list plug-in base.
package kd.bos.list.plugin;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.events.BeforeShowBillFormEvent;

public class AbstractListPlugin extends AbstractFormPlugin {

	public void setFilter(SetFilterEvent e) {
	}

	public void beforeShowBill(BeforeShowBillFormEvent e) {
	}
}
