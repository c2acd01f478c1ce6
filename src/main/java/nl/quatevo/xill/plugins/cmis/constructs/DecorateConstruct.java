/*
 * Merges extra properties into a CMIS object expression without any remote call, keeping the
 * object's CMIS metadata on the result.
 */
package nl.quatevo.xill.plugins.cmis.constructs;

import java.util.LinkedHashMap;
import java.util.Map;

import nl.quatevo.xill.api.components.MetaExpression;
import nl.quatevo.xill.api.construct.Argument;
import nl.quatevo.xill.api.construct.ConstructContext;
import nl.quatevo.xill.api.construct.ConstructProcessor;
import nl.quatevo.xill.plugins.cmis.data.CmisObjectMeta;

public class DecorateConstruct extends AbstractCmisConstruct {

    @Override
    public ConstructProcessor prepareProcess(ConstructContext context) {
        return new ConstructProcessor(
                this::process, //Process
                new Argument("cmisObject", OBJECT),
                new Argument("properties", OBJECT)
        );
    }

    private MetaExpression process(MetaExpression cmisObjectExpression, MetaExpression propertiesExpression) {
        validateIsCmisObject(cmisObjectExpression, "cmisObject");

        // The metadata is read from the input first so the returned expression carries the same
        // metadata.
        CmisObjectMeta objMeta = CmisObjectMeta.extractMeta(cmisObjectExpression);
        // Copying into a new LinkedHashMap leaves the input's map unchanged and keeps its key
        // order.
        LinkedHashMap<String, MetaExpression> result = new LinkedHashMap<>((Map<String, MetaExpression>) cmisObjectExpression.getValue());
        // A property with an existing key replaces that entry's value and keeps its position, and
        // new keys are appended. Example: object {id:1, name:a} with properties {name:b, tag:x}
        // gives {id:1, name:b, tag:x}.
        result.putAll((Map<String, MetaExpression>) propertiesExpression.getValue());
        return objMeta.createExpression(result);
    }
}
