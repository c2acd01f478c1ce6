// Stand-in for the host platform (Xill): written from what the CMIS plug-in calls, not the maker's code.
package nl.quatevo.xill.api.components;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import nl.quatevo.xill.api.io.SimpleIOStream;

/**
 * A value of a robot: ATOMIC (a String, Number, Boolean, {@link SimpleIOStream} or null), LIST (a List of
 * MetaExpression) or OBJECT (a LinkedHashMap of String to MetaExpression). Metadata objects can be stored on it and
 * are found by class.
 * <p>
 * Conversion rules:
 * <ul>
 * <li>string: null is "", a whole number has no decimals, a stream gives its description, a LIST is "[a, b]" and an
 * OBJECT "{key: value}";</li>
 * <li>number: a boolean is 1 or 0, a string is parsed (NaN when it is no number), anything else is NaN;</li>
 * <li>boolean: null is false, a number is true when not 0, a string when not empty and not "false", a LIST or OBJECT
 * when not empty.</li>
 * </ul>
 */
public class MetaExpression {
    private final ExpressionDataType type;
    private final Object value;
    private final List<Object> metadata = new ArrayList<>();

    MetaExpression(ExpressionDataType type, Object value) {
        this.type = type;
        this.value = value;
    }

    public ExpressionDataType getType() {
        return type;
    }

    /**
     * @return the String, Number, Boolean, SimpleIOStream or null of an ATOMIC, the List of a LIST, the LinkedHashMap of an OBJECT
     */
    public Object getValue() {
        return value;
    }

    public boolean isNull() {
        return type == ExpressionDataType.ATOMIC && value == null;
    }

    public String getStringValue() {
        if (value == null) {
            return "";
        }
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            return d == Math.rint(d) && !Double.isInfinite(d) ? Long.toString((long) d) : Double.toString(d);
        }
        if (value instanceof SimpleIOStream) {
            return ((SimpleIOStream) value).getDescription();
        }
        if (type == ExpressionDataType.LIST) {
            return ((List<?>) value).stream().map(Object::toString).collect(Collectors.joining(", ", "[", "]"));
        }
        if (type == ExpressionDataType.OBJECT) {
            return ((Map<?, ?>) value).entrySet().stream().map(e -> e.getKey() + ": " + e.getValue())
                    .collect(Collectors.joining(", ", "{", "}"));
        }
        return value.toString();
    }

    public Number getNumberValue() {
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        if (value instanceof String) {
            try {
                return Long.valueOf(((String) value).trim());
            } catch (NumberFormatException e) {
                try {
                    return Double.valueOf((String) value);
                } catch (NumberFormatException notANumber) {
                    return Double.NaN;
                }
            }
        }
        return Double.NaN;
    }

    public boolean getBooleanValue() {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        }
        if (value instanceof String) {
            return !((String) value).isEmpty() && !"false".equalsIgnoreCase((String) value);
        }
        if (value instanceof List) {
            return !((List<?>) value).isEmpty();
        }
        if (value instanceof Map) {
            return !((Map<?, ?>) value).isEmpty();
        }
        return value != null;
    }

    /**
     * @return the stream of an ATOMIC stream, else a stream description without input stream
     */
    public SimpleIOStream getBinaryValue() {
        return value instanceof SimpleIOStream ? (SimpleIOStream) value : new SimpleIOStream(null, getStringValue());
    }

    /**
     * Stores a metadata object, replacing the one of the same class.
     *
     * @param meta the object to store
     */
    public void storeMeta(Object meta) {
        metadata.removeIf(m -> m.getClass() == meta.getClass());
        metadata.add(meta);
    }

    /**
     * @param metaClass the class looked for
     * @param <T> the type looked for
     * @return the stored metadata object that is an instance of that class, or null
     */
    public <T> T getMeta(Class<T> metaClass) {
        return metadata.stream().filter(metaClass::isInstance).map(metaClass::cast).findFirst().orElse(null);
    }

    public boolean hasMeta(Class<?> metaClass) {
        return getMeta(metaClass) != null;
    }

    @Override
    public String toString() {
        return getStringValue();
    }
}
