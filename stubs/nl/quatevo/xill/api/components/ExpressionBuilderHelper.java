// Stand-in for the host platform (Xill): written from what the CMIS plug-in calls, not the maker's code.
package nl.quatevo.xill.api.components;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import nl.quatevo.xill.api.io.SimpleIOStream;

/**
 * Builds {@link MetaExpression}s from Java values.
 */
public class ExpressionBuilderHelper {
    public static final ExpressionDataType ATOMIC = ExpressionDataType.ATOMIC;
    public static final ExpressionDataType LIST = ExpressionDataType.LIST;
    public static final ExpressionDataType OBJECT = ExpressionDataType.OBJECT;
    /**
     * The null value: one instance, so that it can be compared by identity.
     */
    public static final MetaExpression NULL = new MetaExpression(ATOMIC, null);

    public static MetaExpression fromValue(String value) {
        return new MetaExpression(ATOMIC, value);
    }

    public static MetaExpression fromValue(Number value) {
        return new MetaExpression(ATOMIC, value);
    }

    public static MetaExpression fromValue(boolean value) {
        return new MetaExpression(ATOMIC, value);
    }

    public static MetaExpression fromValue(SimpleIOStream value) {
        return new MetaExpression(ATOMIC, value);
    }

    public static MetaExpression fromValue(List<MetaExpression> value) {
        return new MetaExpression(LIST, value);
    }

    public static MetaExpression fromValue(LinkedHashMap<String, MetaExpression> value) {
        return new MetaExpression(OBJECT, value);
    }

    public static MetaExpression emptyList() {
        return fromValue(new ArrayList<>());
    }
}
