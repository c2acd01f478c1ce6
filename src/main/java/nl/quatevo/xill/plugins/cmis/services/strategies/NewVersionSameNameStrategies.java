package nl.quatevo.xill.plugins.cmis.services.strategies;

import java.util.Map;

import org.apache.chemistry.opencmis.commons.PropertyIds;

/**
 * This enum keeps different settings for setting the name on a new version
 * when the name is the same.
 *
 */
public enum NewVersionSameNameStrategies implements NewVersionSameNameStrategy {
    /**
     * Drops the name when it equals the old name, so it is not sent again. A null old name always
     * keeps it.
     */
    OMIT {
        @Override
        public Map<String, ?> fixNewVersionName(String oldName, Map<String, ?> newProperties) {
            // The map passed in is modified and returned as the same instance.
            String newName = (String) newProperties.get(PropertyIds.NAME);
            if (oldName != null && oldName.equals(newName))
                newProperties.remove(PropertyIds.NAME);
            return newProperties;
        }
    },
    /**
     * Returns the map untouched, even when the names match.
     */
    PRESERVE {
        @Override
        public Map<String, ?> fixNewVersionName(String oldName, Map<String, ?> newProperties) {
            return newProperties;
        }
    };

}
