// Stand-in for the permission service's cloud model.
package kd.bos.permission.cache.model.permbase;

public class Cloud {

	private String cloudId;
	private String cloudNumber;
	private int cloudSeq;

	public Cloud(String cloudId, String cloudNumber, int cloudSeq) {
		this.cloudId = cloudId;
		this.cloudNumber = cloudNumber;
		this.cloudSeq = cloudSeq;
	}

	public String getCloudId() {
		return cloudId;
	}

	public String getCloudNumber() {
		return cloudNumber;
	}

	public int getCloudSeq() {
		return cloudSeq;
	}
}
