// Stand-in for the platform's event before a list shows a bill page.
package kd.bos.list.events;

import java.util.EventObject;

import kd.bos.form.FormShowParameter;

public class BeforeShowBillFormEvent extends EventObject {

	private static final long serialVersionUID = 1L;
	private final FormShowParameter parameter;

	public BeforeShowBillFormEvent(Object source, FormShowParameter parameter) {
		super(source);
		this.parameter = parameter;
	}

	public FormShowParameter getParameter() {
		return parameter;
	}
}
