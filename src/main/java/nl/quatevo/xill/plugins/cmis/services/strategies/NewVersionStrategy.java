package nl.quatevo.xill.plugins.cmis.services.strategies;

import java.util.List;
import java.util.Map;

import nl.quatevo.xill.plugins.cmis.data.CmisSessionMeta;
import nl.quatevo.xill.plugins.cmis.services.ObjectModificationService;
import nl.quatevo.xill.plugins.cmis.services.TypeService;

import org.apache.chemistry.opencmis.client.api.Document;
import org.apache.chemistry.opencmis.commons.data.Ace;
import org.apache.chemistry.opencmis.commons.data.ContentStream;
import org.apache.chemistry.opencmis.commons.enums.VersioningState;
import org.slf4j.Logger;

/**
 * A lambda representation of a check in/check out strategies that takes an XillCmisSession,
 * list of Ace objects to be set and a new properties map. The id of the new document must be
 * returned. Certain steps must be taken inside the strategy.
 *
 */
public interface NewVersionStrategy {
    /**
     *
     * @param sessionMeta
     *            object encapsulating a session and the code necessary to create new instances
     *            of objects
     * @param aces
     *            a list of aces to be applied to the new version
     * @param properties
     *            properties to assign in the checkin step
     * @param checkinComment
     *            a comment to add to a checkin
     * @param contentStream
     *            a contentStream of a resource to be contained in the updated object
     * @param versioningState
     *            a checked in object versioningState to be applied to checked in object
     * @param pwc
     *            Private Working Copy to take an updates from. This Document must be a checked out version
     * @param LOGGER
     *            a logger instance, to log to a log
     * @return a string containing the id of the checked in object
     *
     */

    String newDocumentVersion(CmisSessionMeta sessionMeta, TypeService typeService, ObjectModificationService objectModificationService, Map<String, ?> properties, String checkinComment, ContentStream contentStream, VersioningState versioningState, List<Ace> aces,
        Document pwc,
        Logger LOGGER);
}
