package nl.quatevo.xill.plugins.cmis.services.settings;

/**
 * An enum with A predicate that is true if we should override AclInheritance
 *
 */
public enum OverrideAclInheritanceSettings implements OverrideAclInheritanceSetting {
    /**
     * Constant names must match the OVERRIDE_ACL_INHERITANCE session setting text exactly, because
     * they are resolved with valueOf.
     */
    INHERIT {
        @Override
        public boolean isOverride() {
            return false;
        }
    },

    OVERRIDE {
        @Override
        public boolean isOverride() {
            return true;
        }
    }
}
