// Stand-in for the platform's gray strategy: the gray group of each app from the settings.
package kd.bos.framework.gray;

import java.util.HashMap;
import java.util.Map;

import stubhost.StubSettings;

public class GrayStrategy {

	/** The setting lists appNum:group pieces. */
	public static Map<String, String> getUserAppGroup(String userId, String accountId) {
		Map<String, String> result = new HashMap<>();
		for (String piece : StubSettings.list("GrayStrategy.getUserAppGroup")) {
			int index = piece.indexOf(':');
			if (index > 0) {
				result.put(piece.substring(0, index), piece.substring(index + 1));
			}
		}
		return result;
	}
}
