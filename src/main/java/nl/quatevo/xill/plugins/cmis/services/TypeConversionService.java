/*
 * Per-session registry: scanning a session's type definitions builds property converters that are
 * later fetched by property id.
 */
package nl.quatevo.xill.plugins.cmis.services;

import java.util.function.Function;

import nl.quatevo.xill.api.components.MetaExpression;

import org.apache.chemistry.opencmis.client.api.Session;

public interface TypeConversionService {
    void scanTypeDefinitions(Session session);

    Function<MetaExpression, ?> getConverter(Session session, String propertyId);
}
