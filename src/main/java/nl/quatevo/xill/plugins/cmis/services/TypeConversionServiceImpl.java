/*
 * Builds and caches, per session, a function for each CMIS property id that turns a Xill
 * expression into the Java value OpenCMIS expects. scanTypeDefinitions walks the whole type
 * hierarchy and records a converter for every property definition it meets. getConverter later
 * fetches one by id, so a session must be scanned before any lookup. Each converter follows the
 * property's declared type and cardinality: single values convert directly, and multi-valued ones
 * convert each list element.
 */
package nl.quatevo.xill.plugins.cmis.services;

import com.google.inject.Singleton;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import nl.quatevo.xill.api.components.MetaExpression;
import nl.quatevo.xill.api.data.DateFactory;
import nl.quatevo.xill.api.errors.InvalidUserInputException;
import nl.quatevo.xill.plugins.cmis.util.CmisUtils;

import org.apache.chemistry.opencmis.client.api.ObjectType;
import org.apache.chemistry.opencmis.client.api.Session;
import org.apache.chemistry.opencmis.client.api.Tree;
import org.apache.chemistry.opencmis.commons.definitions.PropertyDefinition;
import org.apache.chemistry.opencmis.commons.enums.Cardinality;
import org.apache.chemistry.opencmis.commons.enums.PropertyType;

@Singleton
public class TypeConversionServiceImpl extends AbstractCmisService implements TypeConversionService {

    private final DateFactory dateFactory;
    //Cached property converters per session (held while the session is in use), then by property id
    private Map<Session, Map<String, Function<MetaExpression, ?>>> propertyConverterMap = new WeakHashMap<>();

    public TypeConversionServiceImpl(DateFactory factory) {
        this.dateFactory = factory;
    }

    @Override
    public void scanTypeDefinitions(Session session) {
        // Reuses the session's existing map if it was scanned before. A rescan therefore adds or
        // replaces converters while keeping those for ids no longer found.
        Map<String, Function<MetaExpression, ?>> propertyMap =
                propertyConverterMap.get(session) != null ? propertyConverterMap.get(session) : new HashMap<>();

        // A null type id, depth -1 and true ask for every base type with all its descendants and
        // their property definitions.
        navigateAddProperties(session.getTypeDescendants(null, -1, true), propertyMap);

        propertyConverterMap.put(session, propertyMap);
    }

    @Override
    public Function<MetaExpression, ?> getConverter(Session session, String propertyId) {
        Map<String, Function<MetaExpression, ?>> propertyMap = propertyConverterMap.get(session);
        // Ids match exactly, such as "cmis:name". A property defined after the scan stays unknown
        // until scanTypeDefinitions runs again.
        Function<MetaExpression, ?> converter = propertyMap.get(propertyId);
        if (converter == null) {
            throw new InvalidUserInputException(String.format("The property id '%s' is unknown to the Type Service", propertyId),
                    propertyId, "A property id existing at the time the session was open. Try refreshing the session, get more info with Cmis.getTypeDefinition() or check the property qualified name");
        }
        return converter;
    }

    private void navigateAddProperties(List<Tree<ObjectType>> typeTrees, Map<String, Function<MetaExpression, ?>> propertyMap) {
        // Recurses depth first into child types. When two types define the same property id, the
        // one met later replaces the earlier converter.
        for (Tree<ObjectType> typeTree : typeTrees) {
            for (Map.Entry<String, PropertyDefinition<?>> propEntry : typeTree.getItem().getPropertyDefinitions().entrySet()) {
                propertyMap.put(propEntry.getValue().getId(), getConverterFunction(propEntry.getValue()));
            }
            navigateAddProperties(typeTree.getChildren(), propertyMap);
        }
    }

    /**
     * Get the function converting the Xill representation of a property to its Chemistry OpenCMIS representation
     *
     * @param propDef the property definition
     * @return the function to take a {@link MetaExpression} to a property value of a CMIS object
     */

    private Function<MetaExpression, ?> getConverterFunction(PropertyDefinition<?> propDef) {
        Function<MetaExpression, ?> atomicTransform = getConverterFunction(propDef.getPropertyType());
        // For a multi-valued property, the expression's value is taken as a list and each element
        // is converted, so ["a","b"] becomes a List of two strings.
        if (propDef.getCardinality() == Cardinality.MULTI) {
            return (e) -> ((List<MetaExpression>) e.getValue()).stream().map(atomicTransform).collect(Collectors.toList());
        } else {
            return atomicTransform;
        }
    }

    private Function<MetaExpression, ?> getConverterFunction(PropertyType propertyType) {
        switch (propertyType) {
            case BOOLEAN:
                return (e) -> e.getBooleanValue();
            case DATETIME:
                return CmisUtils::extractDate;
            case DECIMAL:
                // Goes through a double, so 0.1 becomes BigDecimal 0.1 by way of its shortest
                // decimal string.
                return (e) -> BigDecimal.valueOf(e.getNumberValue().doubleValue());
            case HTML:
            case STRING:
            case ID:
            case URI:
                return (e) -> e.getStringValue();
            case INTEGER:
                // Parses the expression's string value with Integer.valueOf, so a string that is
                // not an integer throws NumberFormatException.
                return (e) -> Integer.valueOf(e.getStringValue());
            default:
                // Any other property type converts every value to null.
                return (e) -> null;
        }
    }
}
