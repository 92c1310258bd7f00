// Stand-in for the permission log's business type.
package kd.bos.permission.log.model;

public class PermLogBusiType {

	private final String busiType;
	private final String busiTypeDesc;

	public PermLogBusiType(String busiType, String busiTypeDesc) {
		this.busiType = busiType;
		this.busiTypeDesc = busiTypeDesc;
	}

	public String getBusiType() {
		return busiType;
	}

	public String getBusiTypeDesc() {
		return busiTypeDesc;
	}
}
