package nl.quatevo.xill.plugins.cmis.services;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import nl.quatevo.xill.api.components.MetaExpression;

import org.apache.chemistry.opencmis.client.api.ObjectFactory;
import org.apache.chemistry.opencmis.client.api.OperationContext;
import org.apache.chemistry.opencmis.client.api.Session;
import org.apache.chemistry.opencmis.commons.data.Ace;
import org.apache.chemistry.opencmis.commons.enums.IncludeRelationships;

/**
 * This class transforms Xill types to OpenCMIS objects
 *
 */
public class XillCmisBridge {

    /**
     * Throwing here also stops reflection from creating an instance; every member is static.
     */
    private XillCmisBridge() {
        throw new IllegalAccessError("Do not instantiate utility classes");
    }

    /**
     * Translates a key -> Expression map to Default OpenCMIS operation context, returns a rest
     * of a map which consists of non-OperationContext properties.
     *
     * @param ctxMap
     *            is a Xill map that will be applied to
     * @param defaultContext
     *            is an instance of OC OperationContext
     * @return remainder of a map after all keys have been processed
     */
    public static LinkedHashMap<String, MetaExpression> fromXillMap(LinkedHashMap<String, MetaExpression> ctxMap, OperationContext defaultContext) {
        // Map for gathering non-keyword properties
        LinkedHashMap<String, MetaExpression> unusedProperties = new LinkedHashMap<>();

        // Keys are matched exactly and case-sensitively. The remainder keeps the input's insertion
        // order.
        for (Map.Entry<String, MetaExpression> e : ctxMap.entrySet()) {
            // Depending on key, fill the corresponding field in OperationContext, filter out other elements
            switch (e.getKey()) {
                // The given context is changed in place, so the caller's defaultContext holds
                // these settings afterwards.
                case "isIncludeAcls":
                    defaultContext.setIncludeAcls(e.getValue().getBooleanValue());
                    break;
                case "includeRelationships":
                    // The string must be one of the CMIS includeRelationships values, otherwise
                    // fromValue rejects it.
                    defaultContext.setIncludeRelationships(IncludeRelationships.fromValue(e.getValue().getStringValue()));
                    break;
                case "isLoadSecondaryTypes":
                    defaultContext.setLoadSecondaryTypeProperties(e.getValue().getBooleanValue());
                    break;
                case "maxItemsPerPage":
                    // intValue truncates fractions, so 10.7 becomes a page size of 10.
                    defaultContext.setMaxItemsPerPage(e.getValue().getNumberValue().intValue());
                    break;
                case "isCacheEnabled":
                    defaultContext.setCacheEnabled(e.getValue().getBooleanValue());
                    break;
                // Any other key, including a misspelled option name, is passed back unchanged in
                // the remainder.
                default:
                    unusedProperties.put(e.getKey(), e.getValue());
            }
        }
        return unusedProperties;
    }

    /**
     * Converts a list of Xill ACE maps (principalId and permissions) to a list of actual OC Ace objects
     *
     * @param session
     *            a CMIS session instance
     * @param acesExpression
     *            a list of Xill ACE maps
     * @return a list of Ace objects
     */
    public static List<Ace> toAces(Session session, List<MetaExpression> acesExpression) {
        // Each element must be a map with "principalId" and a "permissions" list; a missing key
        // fails with a NullPointerException in get(...).getValue().
        ObjectFactory factory = session.getObjectFactory();
        return acesExpression.stream().map(a -> {
            @SuppressWarnings("unchecked")
            LinkedHashMap<String, MetaExpression> aceMap = (LinkedHashMap<String, MetaExpression>) a.getValue();
            @SuppressWarnings("unchecked")
            List<MetaExpression> permissions = (List<MetaExpression>) aceMap.get("permissions").getValue();
            // Permissions keep their list order and are passed as strings.
            return factory.createAce(aceMap.get("principalId").getStringValue(), permissions.stream().map(p -> p.getStringValue()).collect(Collectors.toList()));
        }).collect(Collectors.toList());
    }

    /**
     * Converts a Xill map as map of names and Date, Real, Boolean, String values to a Java map where
     * map values will have type {@link Object}, and values will be converted according
     * to type information provided by property name to type name map
     *
     * @param session
     *            holds property-to-type map
     * @param typeService
     *            service packing type conversion logic
     * @param xillMap
     *            a {@link MetaExpression} of a map type
     *
     *
     * @return a Java map
     */
    @SuppressWarnings("unchecked")
    public static Map<String, ?> toPropertiesMap(Session session, TypeConversionService typeService, MetaExpression xillMap) {
        // Insertion order is kept. The converter is looked up per property name, so each value is
        // converted by that property's type.
        Map<String, Object> properties = new LinkedHashMap<>();
        ((LinkedHashMap<String, MetaExpression>)xillMap.getValue()).entrySet().stream().forEach(
            e -> properties.put(e.getKey(),
                typeService.getConverter(session, e.getKey()).apply(e.getValue())));
        return properties;
    }

}
