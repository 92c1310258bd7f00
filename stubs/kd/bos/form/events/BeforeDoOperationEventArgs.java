// Stand-in for the platform's event before an operation runs.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.form.operate.AbstractOperate;

public class BeforeDoOperationEventArgs extends EventObject {

	private static final long serialVersionUID = 1L;

	public BeforeDoOperationEventArgs(AbstractOperate operate) {
		super(operate);
	}
}
