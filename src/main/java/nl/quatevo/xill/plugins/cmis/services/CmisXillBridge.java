package nl.quatevo.xill.plugins.cmis.services;

import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import me.biesaart.utils.Log;

import nl.quatevo.xill.api.components.ExpressionBuilderHelper;
import nl.quatevo.xill.api.components.MetaExpression;
import nl.quatevo.xill.api.data.DateFactory;
import nl.quatevo.xill.plugins.cmis.data.CmisSessionMeta;
import nl.quatevo.xill.plugins.cmis.util.CmisUtils;

import org.apache.chemistry.opencmis.client.api.CmisObject;
import org.apache.chemistry.opencmis.client.api.Document;
import org.apache.chemistry.opencmis.client.api.FileableCmisObject;
import org.apache.chemistry.opencmis.client.api.Folder;
import org.apache.chemistry.opencmis.client.api.OperationContext;
import org.apache.chemistry.opencmis.client.api.Property;
import org.apache.chemistry.opencmis.client.api.Relationship;
import org.apache.chemistry.opencmis.client.api.Session;
import org.apache.chemistry.opencmis.commons.data.Ace;
import org.apache.chemistry.opencmis.commons.data.Acl;
import org.apache.chemistry.opencmis.commons.data.AclCapabilities;
import org.apache.chemistry.opencmis.commons.data.BulkUpdateObjectIdAndChangeToken;
import org.apache.chemistry.opencmis.commons.data.RepositoryCapabilities;
import org.apache.chemistry.opencmis.commons.data.RepositoryInfo;
import org.apache.chemistry.opencmis.commons.definitions.PropertyDefinition;
import org.apache.chemistry.opencmis.commons.definitions.TypeDefinition;
import org.apache.chemistry.opencmis.commons.definitions.TypeMutability;
import org.apache.chemistry.opencmis.commons.exceptions.CmisRuntimeException;
import org.slf4j.Logger;

/**
 * Rubbing together the Xill and the CMIS type system
 */
public class CmisXillBridge {
    /**
     * Used only when a fileable object's parents cannot be read, so that the object can still be
     * encoded.
     */
    private static final Logger LOGGER = Log.get();

    /**
     * Every member is static. Throwing here also blocks instantiation through reflection, not just
     * through the private modifier.
     */
    private CmisXillBridge() {
        throw new IllegalAccessError("Do not instantiate utility classes");
    }


    /**
     * Map the given {@link CmisObject} into a Xill object representation.
     * Properties, ACL, link relationships etc are added into the object structure at the top level
     *
     * @param cmisObject  object to encode
     * @param sessionMeta metadata containing session state and settings
     * @return a map, inserted into an expression
     */
    public static LinkedHashMap<String, MetaExpression> toXillMap(final CmisObject cmisObject, final CmisSessionMeta sessionMeta) {
        // The session meta supplies both conversion settings. The date factory is used for
        // DATETIME properties and the permission mapping for the ACL section.
        DateFactory dateFactory = sessionMeta.getDateFactory();
        final Map<String, String> permissionMapping = sessionMeta.getPermissionMapping();

        LinkedHashMap<String, MetaExpression> map = new LinkedHashMap<>();

        //Nested properties
        map = propertiesToXillMap(cmisObject, dateFactory, map);

        //Links to other objects (not properties!)
        final List<Relationship> relationships = cmisObject.getRelationships();
        // Relationships are null or empty unless they were requested when the object was loaded.
        // The key is always present, as an empty list when there are none.
        if (relationships != null && !relationships.isEmpty()) {
            map.put("relationships", ExpressionBuilderHelper.fromValue(relationships.stream()
                    .map(CmisXillBridge::toXillMap)
                    .map(ExpressionBuilderHelper::fromValue)
                    .collect(Collectors.toList())));
        } else {
            map.put("relationships", ExpressionBuilderHelper.emptyList());
        }

        // These checks are independent rather than else-if. Folder and Document are both fileable,
        // so a folder gets "paths", "parents" and "isRootFolder".
        if (cmisObject instanceof FileableCmisObject) {
            map = sliceToXillMap((FileableCmisObject) cmisObject, map);
        }
        if (cmisObject instanceof Folder) {
            map = sliceToXillMap((Folder) cmisObject, map);
        }
        if (cmisObject instanceof Document) {
            map = sliceToXillMap((Document) cmisObject, map);
        }

        //ACL is also only present when requested
        toXillMap(cmisObject.getAcl(), permissionMapping, map);

        return map;
    }

    /**
     * Encode all properties of the object into the map, keyed by property id.
     *
     * @param cmisObject  object whose properties are encoded
     * @param dateFactory datefactory for date conversion
     * @param carryMap    map to carry results, or null to create a new one
     * @return the map containing the encoded properties
     */
    public static  LinkedHashMap<String, MetaExpression> propertiesToXillMap(final CmisObject cmisObject, DateFactory dateFactory, final LinkedHashMap<String, MetaExpression> carryMap) {
        // The carry map is filled in place and returned as the same instance. Passing null starts
        // a fresh map.
        final LinkedHashMap<String, MetaExpression> map = carryMap != null ? carryMap : new LinkedHashMap<>();
        // If two properties share an id, the later value wins, but the key keeps the slot of its
        // first insertion.
        cmisObject.getProperties().stream().forEach(p -> map.put(p.getId(), encodePropertyValue(p, dateFactory)));

        return map;
    }

    /**
     * Convert a cmis property into an expression
     *
     * @param p           prop
     * @param dateFactory datefactory for conversion
     * @return the encoded property
     */
    public static MetaExpression encodePropertyValue(final Property p, DateFactory dateFactory) {
        // A missing property encodes as NULL rather than throwing.
        if (p == null) {
            return ExpressionBuilderHelper.NULL;
        }

        switch (p.getType()) {

            case BOOLEAN:
                return CmisUtils.getPropertyValue(p, (o) -> ExpressionBuilderHelper.fromValue((Boolean) o));

            case DATETIME:
                // This assumes DATETIME values are GregorianCalendar instances. Only the instant
                // is kept, and the date factory builds the Xill date from it.
                return CmisUtils.getPropertyValue(p, (o) -> CmisUtils.makeDate(((GregorianCalendar)o).getTime(), dateFactory));

            case DECIMAL:
            case INTEGER:
                // DECIMAL and INTEGER are both handled as Number, so their numeric types are not
                // told apart here.
                return CmisUtils.getPropertyValue(p, (o) -> ExpressionBuilderHelper.fromValue((Number) o));

            default:
                //Strings, ids, URIs etc
                return CmisUtils.getPropertyValue(p, (o) -> o == null ? ExpressionBuilderHelper.NULL : ExpressionBuilderHelper.fromValue(o.toString()));

        }
    }


    /**
     * Encode the ACL. This is optional on any object, and is requested in the {@link CmisObject#getAcl()}
     * call. By default it is null
     *
     * @param acl the provided ACL data
     * @param permissionTranslationMap to translate permissions into alternate versions
     * @param carryMap map to carry results
     * @return the encoded ACEs, or an empty list if the acl is null
     */
    public static List<MetaExpression> toXillMap(final Acl acl,
        final Map<String,String> permissionTranslationMap,
        final LinkedHashMap<String, MetaExpression> carryMap) {
        // A null mapping behaves like an empty one, so every permission passes through unchanged.
        final Map<String, String> translationMap = permissionTranslationMap == null ? new HashMap<>(0) : permissionTranslationMap;
        // The list stays null when there is no ACL. In that case an empty list is returned and the
        // carry map is left untouched.
        List<MetaExpression> acesList  = null;
        if (acl != null) {
            acesList = new ArrayList<>(acl.getAces().size());
            for (Ace ace : acl.getAces()){
                final List<MetaExpression> permissions = ace.getPermissions().stream()
                        .map(p -> {
                            // For example, the mapping {"cmis:read" -> "read"} yields "read". A
                            // key mapped to null, "" or whitespace falls back to the original
                            // name, and getOrDefault returns null for a key explicitly mapped to
                            // null.
                            String target = translationMap.getOrDefault(p, p);
                            if (target == null || target.trim().isEmpty()) {
                                target = p;
                            }
                            return ExpressionBuilderHelper.fromValue(target);
                        })
                        .collect(Collectors.toList());

                // These are the untranslated names, in the same order as the translated list, so
                // the two lists line up index by index.
                final List<MetaExpression> nativePermissions = ace.getPermissions().stream()
                        .map(ExpressionBuilderHelper::fromValue)
                        .collect(Collectors.toList());

                final LinkedHashMap<String,MetaExpression> aceObject = new LinkedHashMap<>();
                aceObject.put("principalId", ExpressionBuilderHelper.fromValue(ace.getPrincipalId()));
                aceObject.put("isDirect", ExpressionBuilderHelper.fromValue(ace.isDirect()));
                aceObject.put("permissions", ExpressionBuilderHelper.fromValue(permissions));
                aceObject.put("nativePermissions", ExpressionBuilderHelper.fromValue(nativePermissions));
                acesList.add(ExpressionBuilderHelper.fromValue(aceObject));
            }
            // With a null carry map the encoded ACEs are only returned.
            if (carryMap != null) {
                carryMap.put("acl", ExpressionBuilderHelper.fromValue(acesList));
            }
        }
        return acesList == null ? new ArrayList<>(0) : acesList;
    }

    /**
     * Convert a {@link FileableCmisObject} into a slice map
     *
     * @param cmisObject the target object
     * @param carryMap map to carry results
     * @return the slice image
     */
    public static LinkedHashMap<String, MetaExpression> sliceToXillMap(final FileableCmisObject cmisObject, LinkedHashMap<String, MetaExpression> carryMap) {
        final LinkedHashMap<String, MetaExpression> map = carryMap != null ? carryMap : new LinkedHashMap<>();

        // Only CmisRuntimeException is caught, and it is logged and treated as "no parents". Any
        // other exception propagates.
        final Supplier<List<Folder>> parents = () -> {
            try {
                return cmisObject.getParents();
            } catch (CmisRuntimeException e) {
                LOGGER.warn("Could not get parents of CmisFileableObject: assuming no parents. Exception was: ", e);
                return Collections.EMPTY_LIST;
            }
        };

        // Unlike parents, reading the paths is not guarded, so a failure here aborts the whole
        // encoding.
        map.put("paths", ExpressionBuilderHelper.fromValue(cmisObject.getPaths().stream()
                .map(ExpressionBuilderHelper::fromValue)
                .collect(Collectors.toList())));
        // Parents are reduced to their folder ids, not encoded as full objects.
        map.put("parents", ExpressionBuilderHelper.fromValue(parents.get().stream()
                .map(folder -> ExpressionBuilderHelper.fromValue(folder.getId()))
                .collect(Collectors.toList())));

        return map;
    }

    /**
     * Convert a {@link Folder} into a slice map
     *
     * @param folder the target object
     * @param carryMap map to carry results
     * @return the slice image
     */
    public static LinkedHashMap<String, MetaExpression> sliceToXillMap(final Folder folder, LinkedHashMap<String, MetaExpression> carryMap) {
        final LinkedHashMap<String, MetaExpression> map = carryMap != null ? carryMap : new LinkedHashMap<>();

        map.put("isRootFolder", ExpressionBuilderHelper.fromValue(folder.isRootFolder()));

        return map;
    }

    /**
     * Convert a {@link Document} into a slice map
     *
     * @param document the target object
     * @param carryMap map to carry results
     * @return the slice image
     */
    public static LinkedHashMap<String, MetaExpression> sliceToXillMap(final Document document, LinkedHashMap<String, MetaExpression> carryMap) {

        // No document-specific keys are added. The map is returned as given.
        final LinkedHashMap<String, MetaExpression> map = carryMap != null ? carryMap : new LinkedHashMap<>();

        return map;
    }

    // Service objects follow

    /**
     * Build a collection of the types to return
     *
     * @param type the type
     * @param session the session with which to retrieve the children
     * @return a map describing the type, including its subtypes
     */
    public static LinkedHashMap<String, MetaExpression> toXillMap(final TypeDefinition type, Session session) {


        // Builds the whole subtype tree recursively. Each node costs one getTypeChildren call on
        // the session, so the number of repository calls equals the number of types below this
        // one.
        LinkedHashMap<String, MetaExpression> typeInfoMap = new LinkedHashMap<>();
        typeInfoMap.put("displayName", ExpressionBuilderHelper.fromValue(type.getDisplayName()));
        typeInfoMap.put("queryName", ExpressionBuilderHelper.fromValue(type.getQueryName()));
        typeInfoMap.put("localName", ExpressionBuilderHelper.fromValue(type.getLocalName()));
        typeInfoMap.put("description", ExpressionBuilderHelper.fromValue(type.getDescription()));
        typeInfoMap.put("id", ExpressionBuilderHelper.fromValue(type.getId()));
        typeInfoMap.put("parentTypeId", ExpressionBuilderHelper.fromValue(type.getParentTypeId()));
        // Stored as a flag string, for example "IU". See encodeTypeMutability.
        typeInfoMap.put("typeMutability", ExpressionBuilderHelper.fromValue(encodeTypeMutability(type.getTypeMutability())));
        typeInfoMap.put("properties", ExpressionBuilderHelper.fromValue(getTypeProperties(type)));
        typeInfoMap.put("isCreatable", ExpressionBuilderHelper.fromValue(type.isCreatable()));

        typeInfoMap.put("subtypes", ExpressionBuilderHelper.fromValue(StreamSupport.stream(session.getTypeChildren(type.getId(), false).spliterator(), false)
                .map(t -> ExpressionBuilderHelper.fromValue(toXillMap(t,session)))
                .collect(Collectors.toList())));

        return typeInfoMap;
    }

    /**
     * Convert the relationship into a string map with its attributes in cmis format:
     * <li>
     * <ul>cmis:objectId</ul>
     * <ul>cmis:objectTypeId</ul>
     * <ul>cmis:sourceId</ul>
     * <ul>cmis:targetId</ul>
     * </li>
     * @param r relationship
     * @return the map
     */
    public static LinkedHashMap<String, MetaExpression> toXillMap(final Relationship r) {
        final LinkedHashMap<String, MetaExpression> out = new LinkedHashMap<>();
        out.put("cmis:objectId", ExpressionBuilderHelper.fromValue(r.getId()));
        out.put("cmis:objectTypeId", ExpressionBuilderHelper.fromValue(r.getType().getId()));
        // Source and target ids are read as property values and cast to String.
        out.put("cmis:sourceId", ExpressionBuilderHelper.fromValue((String) r.getPropertyValue("cmis:sourceId")));
        out.put("cmis:targetId", ExpressionBuilderHelper.fromValue((String) r.getPropertyValue("cmis:targetId")));
        return out;
    }

    /**
     * Encode the status of a mutability into a string
     *
     * @param t the mutability
     * @return the flags encoded as "I","D","U" dependent on their being set, or "undefined" if the mutability is null
     */
    public static String encodeTypeMutability(final TypeMutability t) {
        // For example, create and update allowed without delete gives "IU". No flags set gives "",
        // which differs from the "undefined" returned for null.
        if (t != null) {
            return (t.canCreate() ? "I" : "") +
                    (t.canDelete() ? "D" : "") +
                    (t.canUpdate() ? "U" : "");
        } else {
            return "undefined";
        }
    }

    /**
     * Get all the type properties of a given definition.
     *
     * @param typeDefinition Type to fetch properties from.
     * @return the encoded property definitions
     */
    public static List<MetaExpression> getTypeProperties(final TypeDefinition typeDefinition) {
        // The order follows the iteration order of the definition map.
        return typeDefinition.getPropertyDefinitions().values().stream()
                .map(p -> ExpressionBuilderHelper.fromValue(toXillMap(p)))
                .collect(Collectors.toList());
    }

    /**
     * Converts a propertyDefinition to a xill LinkedHashMap and convert all the values accordingly.
     *
     * @param propertyDefinition Propertydefinition to convert.
     * @return the map describing the property definition
     */
    public static LinkedHashMap<String, MetaExpression> toXillMap(final PropertyDefinition<?> propertyDefinition) {
        final LinkedHashMap<String, MetaExpression> propertyMap = new LinkedHashMap<>();

        propertyMap.put("id", ExpressionBuilderHelper.fromValue(propertyDefinition.getId()));
        propertyMap.put("isInherited", ExpressionBuilderHelper.fromValue(propertyDefinition.isInherited()));
        // Enum values are stored as their CMIS names via value(), not as Java enum names.
        propertyMap.put("propertyType", ExpressionBuilderHelper.fromValue(propertyDefinition.getPropertyType().value()));
        propertyMap.put("cardinality", ExpressionBuilderHelper.fromValue(propertyDefinition.getCardinality().value()));
        propertyMap.put("localName", ExpressionBuilderHelper.fromValue(propertyDefinition.getLocalName()));
        propertyMap.put("displayName", ExpressionBuilderHelper.fromValue(propertyDefinition.getDisplayName()));
        propertyMap.put("description", ExpressionBuilderHelper.fromValue(propertyDefinition.getDescription()));
        // The default value list is stored as a single string, for example "[a, b]", not as a Xill
        // list.
        propertyMap.put("defaultValue", ExpressionBuilderHelper.fromValue(propertyDefinition.getDefaultValue().toString()));
        propertyMap.put("updatability", ExpressionBuilderHelper.fromValue(propertyDefinition.getUpdatability().value()));
        propertyMap.put("isRequired", ExpressionBuilderHelper.fromValue(propertyDefinition.isRequired()));

        return propertyMap;
    }

    /**
     * Convert the full context
     *
     * @param ctx the operation context
     * @return the map describing the context settings
     */
    public static LinkedHashMap<String, MetaExpression> toXillMap(OperationContext ctx) {
        LinkedHashMap<String, MetaExpression> ctxMap = new LinkedHashMap<>();
        ctxMap.put("isIncludeAcls", ExpressionBuilderHelper.fromValue(ctx.isIncludeAcls()));
        // The relationship setting is stored as its CMIS name via value().
        ctxMap.put("includeRelationships", ExpressionBuilderHelper.fromValue(ctx.getIncludeRelationships().value()));
        ctxMap.put("isLoadSecondaryTypes", ExpressionBuilderHelper.fromValue(ctx.loadSecondaryTypeProperties()));
        ctxMap.put("maxItemsPerPage", ExpressionBuilderHelper.fromValue(ctx.getMaxItemsPerPage()));
        ctxMap.put("isCacheEnabled", ExpressionBuilderHelper.fromValue(ctx.isCacheEnabled()));
        return ctxMap;
    }

    /**
     * Encode the repository info
     *
     * @param info repository
     * @return map info about the root repository
     */
    public static LinkedHashMap<String, MetaExpression> toXillMap(RepositoryInfo info) {
        LinkedHashMap<String, MetaExpression> infoMap = new LinkedHashMap<>();
        RepositoryCapabilities repoCapabilities = info.getCapabilities();
        // The overload is chosen by static type, so these calls encode the ACL and repository
        // capability objects rather than recursing on RepositoryInfo.
        infoMap.put("aclCapabilities", ExpressionBuilderHelper.fromValue(toXillMap(info.getAclCapabilities())));
        infoMap.put("repositoryCapabilities", ExpressionBuilderHelper.fromValue(toXillMap(repoCapabilities)));
        infoMap.put("cmisVersion", ExpressionBuilderHelper.fromValue(info.getCmisVersion().toString()));
        infoMap.put("description", ExpressionBuilderHelper.fromValue(info.getDescription()));
        infoMap.put("name", ExpressionBuilderHelper.fromValue(info.getName()));
        infoMap.put("productName", ExpressionBuilderHelper.fromValue(info.getProductName()));
        infoMap.put("rootFolderId", ExpressionBuilderHelper.fromValue(info.getRootFolderId()));
        return infoMap;
    }

    /**
     * Encode the repository capabilities
     *
     * @param cap capabilitues to encode
     * @return the map
     */
    public static LinkedHashMap<String, MetaExpression> toXillMap(RepositoryCapabilities cap) {
        LinkedHashMap<String, MetaExpression> capMap = new LinkedHashMap<>();
        capMap.put("isMultifilingSupported",ExpressionBuilderHelper.fromValue(cap.isMultifilingSupported()));
        capMap.put("isUnfilingSupported", ExpressionBuilderHelper.fromValue(cap.isUnfilingSupported()));
        capMap.put("PWCUpdatable", ExpressionBuilderHelper.fromValue(cap.isPwcUpdatableSupported()));
        return capMap;
    }

    /**
     * Encode the ACL capabilities
     *
     * @param cap capabilities to encode
     * @return the map
     */
    public static LinkedHashMap<String, MetaExpression> toXillMap(AclCapabilities cap) {
        LinkedHashMap<String, MetaExpression> capMap = new LinkedHashMap<>();
        // The supported permissions are stored as one toString text, not as a list or map.
        capMap.put("supportedPermissions", ExpressionBuilderHelper.fromValue(cap.getSupportedPermissions().toString()));
        capMap.put("aclPropagation", ExpressionBuilderHelper.fromValue(cap.getAclPropagation().toString()));
        return capMap;
    }

    /**
     * Get the update info. This retrieves the old ID, the new ID and the change token from bulk
     * update results
     *
     * @param bulkUpdateresult bulk update result
     * @return a map to fill in
     */
    public static LinkedHashMap<String, MetaExpression> toXillMap(final BulkUpdateObjectIdAndChangeToken bulkUpdateresult) {
        LinkedHashMap<String, MetaExpression> outMap = new LinkedHashMap<>();
        outMap.put("changeToken", ExpressionBuilderHelper.fromValue(bulkUpdateresult.getChangeToken()));
        // getId is the id before the update and getNewId the id after it. They can differ when an
        // update creates a new version.
        outMap.put("oldId", ExpressionBuilderHelper.fromValue(bulkUpdateresult.getId()));
        outMap.put("newId", ExpressionBuilderHelper.fromValue(bulkUpdateresult.getNewId()));
        return outMap;
    }
}
