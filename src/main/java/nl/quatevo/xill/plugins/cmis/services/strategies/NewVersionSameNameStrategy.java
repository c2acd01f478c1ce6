package nl.quatevo.xill.plugins.cmis.services.strategies;

import java.util.Map;

/**
 * A strategy that decides how the name property of a new version is handled
 * when it equals the name of the old version. The resulting properties map is returned.
 *
 */
public interface NewVersionSameNameStrategy {
	/**
	 * Implementations may change newProperties in place; callers should use the returned map.
	 */
	Map<String, ?> fixNewVersionName(String oldName, Map<String, ?> newProperties);
}
