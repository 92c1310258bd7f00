// Stand-in for the platform's entity type: its number, display name and fields (key to field type).
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

public class MainEntityType {

	private final String name;
	private final LocaleString displayName;
	private final Map<String, String> fieldTypes = new LinkedHashMap<>();
	private final Map<String, String> fieldCaptions = new LinkedHashMap<>();

	public MainEntityType(String name, LocaleString displayName) {
		this.name = name;
		this.displayName = displayName;
	}

	public String getName() {
		return name;
	}

	public LocaleString getDisplayName() {
		return displayName;
	}

	public void addField(String key, String caption, String type) {
		fieldTypes.put(key, type);
		fieldCaptions.put(key, caption);
	}

	public Map<String, String> getFieldTypes() {
		return fieldTypes;
	}

	public Map<String, String> getFieldCaptions() {
		return fieldCaptions;
	}
}
