// Stand-in for the platform's property-changed event: the changed property.
package kd.bos.entity.datamodel.events;

public class PropertyChangedArgs {

	public static class Property {

		private final String name;

		public Property(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	private final Property property;

	public PropertyChangedArgs(String propertyName) {
		this.property = new Property(propertyName);
	}

	public Property getProperty() {
		return property;
	}
}
