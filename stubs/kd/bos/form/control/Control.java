// Stand-in for the platform's page control.
package kd.bos.form.control;

public class Control {

	private String key;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
}
