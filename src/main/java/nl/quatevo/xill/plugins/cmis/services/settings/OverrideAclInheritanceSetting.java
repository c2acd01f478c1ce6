package nl.quatevo.xill.plugins.cmis.services.settings;

/**
 * Predicate that is true if we should override AclInheritance
 *
 */
public interface OverrideAclInheritanceSetting {
    /**
     * True means ACEs are applied after check-in as a separate ACL override, not sent with the
     * check-in.
     */
    boolean isOverride();
}
