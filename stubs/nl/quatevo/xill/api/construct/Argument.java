// Stand-in for the host platform (Xill): written from what the CMIS plug-in calls, not the maker's code.
package nl.quatevo.xill.api.construct;

import nl.quatevo.xill.api.components.ExpressionDataType;
import nl.quatevo.xill.api.components.MetaExpression;

/**
 * An argument of a construct: a name, an optional default value and the accepted types (none named: any).
 */
public class Argument {
    private final String name;
    private final MetaExpression defaultValue;
    private final ExpressionDataType[] types;

    public Argument(String name, ExpressionDataType... types) {
        this(name, null, types);
    }

    public Argument(String name, MetaExpression defaultValue, ExpressionDataType... types) {
        this.name = name;
        this.defaultValue = defaultValue;
        this.types = types;
    }

    public String getName() {
        return name;
    }

    /**
     * @return the default value, or null when the argument must be given
     */
    public MetaExpression getDefaultValue() {
        return defaultValue;
    }

    public ExpressionDataType[] getTypes() {
        return types;
    }
}
