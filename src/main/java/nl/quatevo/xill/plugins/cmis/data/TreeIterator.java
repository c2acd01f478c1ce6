package nl.quatevo.xill.plugins.cmis.data;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.function.BiConsumer;

import org.apache.chemistry.opencmis.client.api.Tree;

/**
 * Iterates the items of a list of trees, such as those of Folder.getDescendants(depth), in the order of a strategy.
 *
 * @param <T> the type of the items
 */
public class TreeIterator<T> implements Iterator<T> {

    /**
     * The orders in which the trees are iterated.
     */
    public enum IterationStrategy {
        /**
         * Level by level: the children of a tree wait behind all that is pending.
         */
        BREADTH((pending, children) -> pending.addAll(children)),
        /**
         * Each item followed by its own descendants: the children of a tree come before all that is pending.
         */
        DEPTH((pending, children) -> {
            for (int i = children.size() - 1; i >= 0; i--) {
                pending.addFirst(children.get(i));
            }
        });

        private final BiConsumer<Deque<Tree<?>>, List<? extends Tree<?>>> strategy;

        IterationStrategy(BiConsumer<Deque<Tree<?>>, List<? extends Tree<?>>> strategy) {
            this.strategy = strategy;
        }

        /**
         * @return how the children of a tree join the trees that are pending
         */
        public BiConsumer<Deque<Tree<?>>, List<? extends Tree<?>>> getStrategy() {
            return strategy;
        }
    }

    private final Deque<Tree<?>> pending = new ArrayDeque<>();
    private final BiConsumer<Deque<Tree<?>>, List<? extends Tree<?>>> strategy;

    public TreeIterator(Iterator<? extends Tree<T>> trees, BiConsumer<Deque<Tree<?>>, List<? extends Tree<?>>> strategy) {
        trees.forEachRemaining(pending::add);
        this.strategy = strategy;
    }

    @Override
    public boolean hasNext() {
        return !pending.isEmpty();
    }

    @SuppressWarnings("unchecked")
    @Override
    public T next() {
        Tree<?> tree = pending.removeFirst();
        if (tree.getChildren() != null) {
            strategy.accept(pending, tree.getChildren());
        }
        return (T) tree.getItem();
    }
}
