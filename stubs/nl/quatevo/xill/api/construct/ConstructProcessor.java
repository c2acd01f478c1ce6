// Stand-in for the host platform (Xill): written from what the CMIS plug-in calls, not the maker's code.
package nl.quatevo.xill.api.construct;

import java.util.Arrays;

import nl.quatevo.xill.api.components.MetaExpression;
import nl.quatevo.xill.api.errors.RobotRuntimeException;

/**
 * Holds a construct's process function and its arguments; the host runs it with {@link #process(MetaExpression...)}.
 */
public class ConstructProcessor {

    @FunctionalInterface
    public interface Process1 {
        MetaExpression process(MetaExpression a);
    }

    @FunctionalInterface
    public interface Process2 {
        MetaExpression process(MetaExpression a, MetaExpression b);
    }

    @FunctionalInterface
    public interface Process3 {
        MetaExpression process(MetaExpression a, MetaExpression b, MetaExpression c);
    }

    @FunctionalInterface
    public interface Process4 {
        MetaExpression process(MetaExpression a, MetaExpression b, MetaExpression c, MetaExpression d);
    }

    @FunctionalInterface
    public interface Process5 {
        MetaExpression process(MetaExpression a, MetaExpression b, MetaExpression c, MetaExpression d, MetaExpression e);
    }

    @FunctionalInterface
    public interface ProcessN {
        MetaExpression process(MetaExpression[] arguments);
    }

    private final ProcessN function;
    private final Argument[] arguments;

    public ConstructProcessor(Process1 f, Argument... arguments) {
        this((ProcessN) a -> f.process(a[0]), arguments);
    }

    public ConstructProcessor(Process2 f, Argument... arguments) {
        this((ProcessN) a -> f.process(a[0], a[1]), arguments);
    }

    public ConstructProcessor(Process3 f, Argument... arguments) {
        this((ProcessN) a -> f.process(a[0], a[1], a[2]), arguments);
    }

    public ConstructProcessor(Process4 f, Argument... arguments) {
        this((ProcessN) a -> f.process(a[0], a[1], a[2], a[3]), arguments);
    }

    public ConstructProcessor(Process5 f, Argument... arguments) {
        this((ProcessN) a -> f.process(a[0], a[1], a[2], a[3], a[4]), arguments);
    }

    public ConstructProcessor(ProcessN f, Argument... arguments) {
        this.function = f;
        this.arguments = arguments;
    }

    /**
     * Runs the construct on the values given, in the order of its arguments; an omitted argument takes its default,
     * and a value given must be of a type that the argument accepts.
     *
     * @param values the values of the first arguments
     * @return the construct's result
     */
    public MetaExpression process(MetaExpression... values) {
        if (values.length > arguments.length) {
            throw new RobotRuntimeException("Too many arguments: " + values.length + ", expected " + arguments.length);
        }
        MetaExpression[] all = new MetaExpression[arguments.length];
        for (int i = 0; i < arguments.length; i++) {
            Argument argument = arguments[i];
            if (i >= values.length) {
                all[i] = argument.getDefaultValue();
                if (all[i] == null) {
                    throw new RobotRuntimeException("Missing argument " + argument.getName());
                }
            } else if (argument.getTypes().length > 0 && !Arrays.asList(argument.getTypes()).contains(values[i].getType())) {
                throw new RobotRuntimeException("Argument " + argument.getName() + " does not accept " + values[i].getType());
            } else {
                all[i] = values[i];
            }
        }
        return function.process(all);
    }
}
