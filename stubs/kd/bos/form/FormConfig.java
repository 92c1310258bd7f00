// Stand-in for the platform's form configuration.
package kd.bos.form;

public class FormConfig {

	private String entityTypeId;
	private String bizAppNumber;

	public FormConfig(String entityTypeId, String bizAppNumber) {
		this.entityTypeId = entityTypeId;
		this.bizAppNumber = bizAppNumber;
	}

	public String getEntityTypeId() {
		return entityTypeId;
	}

	public String getBizAppNumber() {
		return bizAppNumber;
	}
}
