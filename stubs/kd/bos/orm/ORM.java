// Stand-in for the platform's ORM: generates ids.
package kd.bos.orm;

import java.util.UUID;

public class ORM {

	public static ORM create() {
		return new ORM();
	}

	public String genStringId(String entityName) {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
