// Stand-in for the platform's application metadata.
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;

public class AppInfo {

	private String id;
	private String number;
	private LocaleString name;
	private Short seq;
	private String cloudId;

	public AppInfo(String id, String number, LocaleString name, Short seq, String cloudId) {
		this.id = id;
		this.number = number;
		this.name = name;
		this.seq = seq;
		this.cloudId = cloudId;
	}

	public String getId() {
		return id;
	}

	public String getNumber() {
		return number;
	}

	public LocaleString getName() {
		return name;
	}

	public Short getSeq() {
		return seq;
	}

	public String getCloudId() {
		return cloudId;
	}
}
