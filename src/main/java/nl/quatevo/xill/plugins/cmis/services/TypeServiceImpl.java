/*
 * Answers two type questions for the plug-in. One is whether a property name is among a fixed set
 * of six standard CMIS properties. The other is a type's definition, fetched from the session and
 * turned into a Xill map.
 */
package nl.quatevo.xill.plugins.cmis.services;

import com.google.inject.Singleton;

import java.util.Arrays;

import nl.quatevo.xill.api.components.ExpressionBuilderHelper;
import nl.quatevo.xill.api.components.MetaExpression;
import nl.quatevo.xill.api.errors.InvalidUserInputException;
import nl.quatevo.xill.plugins.cmis.data.CmisSessionMeta;

import org.apache.chemistry.opencmis.client.api.Session;
import org.apache.chemistry.opencmis.commons.exceptions.CmisObjectNotFoundException;

@Singleton
public class TypeServiceImpl implements TypeService {

    protected static final String[] standardPropertyNames = new String[]{"cmis:objectTypeId", "cmis:name", "cmis:contentStreamMimeType",
            "cmis:contentStreamFileName", "cmis:contentStreamLength", "cmis:description"};

    @Override
    public boolean isStandardProperty(String name) {
        // Matching is exact and case sensitive, and a null name matches nothing.
        return Arrays.stream(standardPropertyNames).anyMatch(e -> e.equals(name));
    }

    @Override
    public MetaExpression getTypeDefinition(MetaExpression sessionExpression, MetaExpression cmisTypeId) {
        Session session = CmisSessionMeta.extractSession(sessionExpression);
        try {
            return ExpressionBuilderHelper.fromValue(CmisXillBridge.toXillMap(session.getTypeDefinition(cmisTypeId.getStringValue()), session));
        } catch (CmisObjectNotFoundException e) {
            throw new InvalidUserInputException("the requested typeId does not exist",
                    cmisTypeId.getStringValue(), "an existing typeId, like 'cmis:document'", e);
        }
    }

}
