// Stand-in for the platform's parameter of the filter-column builder.
package kd.bos.entity;

public class GetFilterFieldsParameter {

	private final MainEntityType entityType;
	private boolean needMulBasedataField;

	public GetFilterFieldsParameter(MainEntityType entityType) {
		this.entityType = entityType;
	}

	public MainEntityType getEntityType() {
		return entityType;
	}

	public boolean isNeedMulBasedataField() {
		return needMulBasedataField;
	}

	public void setNeedMulBasedataField(boolean needMulBasedataField) {
		this.needMulBasedataField = needMulBasedataField;
	}
}
