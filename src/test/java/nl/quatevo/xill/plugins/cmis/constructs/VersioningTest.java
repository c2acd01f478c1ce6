/*
 * Tests how new versions of a versionable document follow the session's NEW_VERSION_STRATEGY and
 * NEW_VERSION_STRATEGY_SAME_NAME settings. Each test first changes a setting through
 * SetSessionContext, then creates a document and builds versions on it with newVersion. The test
 * then checks the resulting version labels, properties and content.
 */
package nl.quatevo.xill.plugins.cmis.constructs;

import static nl.quatevo.xill.api.components.ExpressionBuilderHelper.fromValue;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.stream.Collectors;

import nl.quatevo.xill.api.components.MetaExpression;

import org.junit.Test;

/**
 * createDocument with a previousVersion, under the session's new version settings.
 */
public class VersioningTest extends CmisServerTestBase {

    /**
     * Sets one setting only; as SessionConstructsTest shows, the settings that are not given keep
     * their values.
     */
    private void setting(String name, String value) {
        LinkedHashMap<String, MetaExpression> settings = new LinkedHashMap<>();
        settings.put(name, fromValue(value));
        call(SetSessionContextConstruct.class, session, fromValue(settings));
    }

    /**
     * Joins the fields as key=value pairs separated by spaces, so one assertEquals checks several
     * fields and a failure shows all of them. For example, the keys cmis:versionLabel and
     * VersionedStringProp give "cmis:versionLabel=2.0 VersionedStringProp=x".
     */
    private static String fields(MetaExpression object, String... keys) {
        return Arrays.stream(keys).map(key -> key + "=" + field(object, key)).collect(Collectors.joining(" "));
    }

    @Test
    public void oneStepSetsAllPropertiesOnCheckIn() throws Exception {
        setting("NEW_VERSION_STRATEGY", "ONE_STEP");
        MetaExpression document = object(createDocument(folderId, "VersionableType", "doc", "v1"));

        // A major version of a document at 1.0 is expected to get the label 2.0.
        MetaExpression version = object(newVersion(document, properties("VersionableType", "doc", "VersionedStringProp", "x"), "major", "v2"));

        assertEquals("cmis:versionLabel=2.0 VersionedStringProp=x", fields(version, "cmis:versionLabel", "VersionedStringProp"));
        assertEquals("v2", text(call(GetContentConstruct.class, version)));
    }

    @Test
    public void twoStepsSetsOtherPropertiesAfterCheckIn() {
        setting("NEW_VERSION_STRATEGY", "TWO_STEPS");
        String documentId = createDocument(folderId, "VersionableType", "doc", "v1");
        MetaExpression properties = properties("VersionableType", "doc", "SecondaryStringProp", "x");
        // SecondaryStringProp is expected to belong to MySecondaryType, so that type's id is added
        // to cmis:secondaryObjectTypeIds in the same properties map.
        map(properties).put("cmis:secondaryObjectTypeIds", fromValue(Collections.singletonList(fromValue("MySecondaryType"))));

        // This call passes the id as text instead of the object expression, and a minor version
        // gives the label 1.1.
        MetaExpression version = object(newVersion(fromValue(documentId), properties, "minor", "v2"));

        assertEquals("cmis:versionLabel=1.1 SecondaryStringProp=x", fields(version, "cmis:versionLabel", "SecondaryStringProp"));
    }

    @Test
    public void sameNameIsOmittedOrPreserved() {
        // Under OMIT, v2 repeats the current name and v3 changes it; under PRESERVE, v4 repeats
        // v3's name. In each case the name ends as given, and each major version raises the label
        // by one, giving 2.0, 3.0 and 4.0.
        setting("NEW_VERSION_STRATEGY_SAME_NAME", "OMIT");
        String v1 = createDocument(folderId, "VersionableType", "doc", "v1");
        String v2 = newVersion(fromValue(v1), properties("VersionableType", "doc"), "major", "v2");
        String v3 = newVersion(fromValue(v2), properties("VersionableType", "renamed"), "major", "v3");
        setting("NEW_VERSION_STRATEGY_SAME_NAME", "PRESERVE");
        String v4 = newVersion(fromValue(v3), properties("VersionableType", "renamed"), "major", "v4");

        assertEquals("cmis:name=doc cmis:versionLabel=2.0", fields(object(v2), "cmis:name", "cmis:versionLabel"));
        assertEquals("cmis:name=renamed cmis:versionLabel=3.0", fields(object(v3), "cmis:name", "cmis:versionLabel"));
        assertEquals("cmis:name=renamed cmis:versionLabel=4.0", fields(object(v4), "cmis:name", "cmis:versionLabel"));
    }
}
