/*
 * Creates a new document version by checking in a private working copy and returns the id of the
 * new version. Both strategies read the OVERRIDE_ACL_INHERITANCE session setting and turn it into
 * an OverrideAclInheritanceSettings constant. When there are ACEs and override is on, the check-in
 * is done without ACEs and overrideAcl is then applied to the new id. Otherwise the ACEs go along
 * with the check-in. If the check-in itself fails, handleCheckInException cancels the checkout and
 * rethrows. TWO_STEPS also splits the properties, setting the standard ones at check-in and the
 * rest in a later update.
 */
package nl.quatevo.xill.plugins.cmis.services.strategies;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.quatevo.xill.plugins.cmis.data.CmisSessionMeta;
import nl.quatevo.xill.plugins.cmis.services.ObjectModificationService;
import nl.quatevo.xill.plugins.cmis.services.TypeService;
import nl.quatevo.xill.plugins.cmis.services.settings.OverrideAclInheritanceSetting;
import nl.quatevo.xill.plugins.cmis.services.settings.OverrideAclInheritanceSettings;

import org.apache.chemistry.opencmis.client.api.Document;
import org.apache.chemistry.opencmis.client.api.Session;
import org.apache.chemistry.opencmis.commons.data.Ace;
import org.apache.chemistry.opencmis.commons.data.ContentStream;
import org.apache.chemistry.opencmis.commons.enums.VersioningState;
import org.slf4j.Logger;

/**
 * This enum is used to implement strategies for updating
 * properties on the new version.
 *
 */
public enum NewVersionStrategies implements NewVersionStrategy {
    /**
     * Passes the whole properties map to the check-in in a single call, so every property,
     * standard or custom, must be accepted by the check-in itself.
     */
    ONE_STEP {
        @Override
        public String newDocumentVersion(CmisSessionMeta sessionMeta, TypeService typeService,
                ObjectModificationService objectModificationService,
                Map<String, ?> properties,
                String checkinComment,
                ContentStream contentStream,
                VersioningState versioningState,
                List<Ace> aces,
                Document pwc,
                Logger LOGGER) {
            String newDocId = null;
            Session session = sessionMeta.getSession();
            // Enum.valueOf throws IllegalArgumentException if the setting is not exactly INHERIT
            // or OVERRIDE, and NullPointerException if it is null, before any check-in is tried.
            OverrideAclInheritanceSetting overrideAcl = OverrideAclInheritanceSettings.valueOf(sessionMeta.getSetting(CmisSessionMeta.AllowedSettings.OVERRIDE_ACL_INHERITANCE.name()));

            // If there are Aces and overriding is enabled, override the ACL after check in
            // Otherwise pass the Aces along with the check in
            try {
                // An empty ACE list always takes the else branch. The major flag is true only for
                // VersioningState.MAJOR, so any other state, null included, gives a minor version.
                if (!aces.isEmpty() && overrideAcl.isOverride()) {
                    newDocId = pwc.checkIn(versioningState == VersioningState.MAJOR, properties, contentStream,
                            checkinComment).getId();
                    objectModificationService.overrideAcl(session, newDocId, aces);
                } else {
                    newDocId = pwc.checkIn(versioningState == VersioningState.MAJOR, properties,
                            contentStream, checkinComment, null, aces, null).getId();
                }
            } catch (RuntimeException e) {
                // A non-null id means the check-in succeeded and overrideAcl failed. The PWC is
                // already consumed, so the exception is rethrown without trying to cancel the
                // checkout.
                if (newDocId != null) {
                    throw e;
                }
                // handleCheckInException always throws, so the return below is reached only after
                // a successful check-in.
                handleCheckInException(pwc, LOGGER, e);
            }
            return newDocId;
        }
    },
    /**
     * Checks in only the properties for which isStandardProperty is true, then writes the
     * remaining ones to the new version with updateProperties.
     */
    TWO_STEPS {
        @Override
        public String newDocumentVersion(CmisSessionMeta sessionMeta, TypeService typeService,
                ObjectModificationService objectModificationService,
                Map<String, ?> properties,
                String checkinComment,
                ContentStream contentStream,
                VersioningState versioningState,
                List<Ace> aces,
                Document pwc,
                Logger LOGGER) {
            Session session = sessionMeta.getSession();
            OverrideAclInheritanceSetting overrideAcl = OverrideAclInheritanceSettings.valueOf(sessionMeta.getSetting(CmisSessionMeta.AllowedSettings.OVERRIDE_ACL_INHERITANCE.name()));
            // The two filters use the same predicate with opposite results, so each key lands in
            // exactly one of updatePropertiesMap and checkInProperties.
            Map<String, Object> updatePropertiesMap = new HashMap<>();
            // Non-standard properties will be added in a separate step
            properties.entrySet().stream()
                    .filter(p -> !typeService.isStandardProperty(p.getKey()))
                    .forEach(p -> updatePropertiesMap.put(p.getKey(), p.getValue()));

            // Create a clean map for the custom type that will not be modified after this
            Map<String, Object> checkInProperties = new HashMap<>();
            // Only standard properties are set on check in
            properties.entrySet().stream().filter(e -> typeService.isStandardProperty(e.getKey()))
            .forEach(e -> checkInProperties.put(e.getKey(), e.getValue()));

            String newVersionId = null;
            try {
                    if (!aces.isEmpty() && overrideAcl.isOverride()) {
                        newVersionId = pwc.checkIn(versioningState == VersioningState.MAJOR, checkInProperties,
                                contentStream, checkinComment).getId();
                        objectModificationService.overrideAcl(session, newVersionId, aces);
                    } else {
                        newVersionId = pwc.checkIn(versioningState == VersioningState.MAJOR, checkInProperties,
                                contentStream, checkinComment, null, aces, null).getId();
                    }
            } catch (RuntimeException e) {
                // As in ONE_STEP, an id that is already set means the ACL override failed after
                // check-in, so checkout is not cancelled.
                if (newVersionId != null) {
                    throw e;
                }
                handleCheckInException(pwc, LOGGER, e);
            }

            try {
                // Update object only if there is something left to update
                if (!updatePropertiesMap.isEmpty()) {
                    // The id of the object returned by updateProperties replaces the check-in id.
                    // If the repository answers with a different object, that is the id the caller
                    // gets.
                    newVersionId = session.getObject(newVersionId).updateProperties(updatePropertiesMap).getId();
                }
            } catch (Exception e) {
                // The new version stays checked in with only its standard properties set; nothing
                // is rolled back before rethrowing.
                LOGGER.error("Failed two step new version update");
                throw e;
            }

            return newVersionId;
        }
    };


    /**
     * Release PWC and rethrow exception
     * @param pwc pwc to cancel checkout of
     * @param LOGGER LOGGER instance
     * @param e exception to throw
     * @return never
     */
    private static String handleCheckInException(
        Document pwc,
        Logger LOGGER,
        RuntimeException e) {
    	// Returns normally in no case, even though its return type is String. Checkout is
    	// cancelled only while the version series is still checked out, so a failure raised after
    	// the PWC was consumed is not masked by a second error from cancelCheckOut.
    	LOGGER.warn("Failed checkin: " + e.toString() + ". Cancelling checkout.");
        if (pwc.isVersionSeriesCheckedOut()) {
            pwc.cancelCheckOut();
        }
    	throw e;
    }


}
