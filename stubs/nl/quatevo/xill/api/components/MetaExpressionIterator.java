// Stand-in for the host platform (Xill): written from what the CMIS plug-in calls, not the maker's code.
package nl.quatevo.xill.api.components;

import java.util.Iterator;
import java.util.function.Function;

/**
 * Stored as metadata on an expression, it lets the host loop over values that are made one at a time.
 *
 * @param <T> the type of the values that are transformed into expressions
 */
public class MetaExpressionIterator<T> implements Iterator<MetaExpression> {
    private final Iterator<T> source;
    private final Function<T, MetaExpression> transformer;

    public MetaExpressionIterator(Iterator<T> source, Function<T, MetaExpression> transformer) {
        this.source = source;
        this.transformer = transformer;
    }

    @Override
    public boolean hasNext() {
        return source.hasNext();
    }

    @Override
    public MetaExpression next() {
        return transformer.apply(source.next());
    }
}
