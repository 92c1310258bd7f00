// Stand-in for the permission service's entity model.
package kd.bos.permission.model.perm;

public class Entity {

	private String entityNumber;
	private String entityName;

	public Entity(String entityNumber, String entityName) {
		this.entityNumber = entityNumber;
		this.entityName = entityName;
	}

	public String getEntityName() {
		return entityName;
	}
}
