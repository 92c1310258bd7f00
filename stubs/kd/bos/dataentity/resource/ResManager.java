// Stand-in for the platform's multi-language resource manager.
package kd.bos.dataentity.resource;

import java.util.Arrays;

public class ResManager {

	public static String loadKDString(String text, String key, String project, Object... args) {
		return args == null || args.length == 0 ? text : String.format(text, args);
	}

	/** The resource text is not to be had here: the key and its args are given in its place. */
	public static String getKDString(String key, String project, Object... args) {
		return args == null || args.length == 0 ? key : key + Arrays.toString(args);
	}
}
