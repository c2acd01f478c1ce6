package nl.quatevo.xill.plugins.cmis.data;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.chemistry.opencmis.client.api.Tree;
import org.apache.chemistry.opencmis.client.runtime.util.TreeImpl;
import org.junit.Test;

public class TreeIteratorTest {

    @SafeVarargs
    private static Tree<String> tree(String item, Tree<String>... children) {
        return new TreeImpl<>(item, Arrays.asList(children));
    }

    // a(b(d), c), e
    private static List<String> iterate(TreeIterator.IterationStrategy strategy) {
        List<Tree<String>> trees = Arrays.asList(tree("a", tree("b", tree("d")), tree("c")), tree("e"));
        List<String> items = new ArrayList<>();
        new TreeIterator<String>(trees.iterator(), strategy.getStrategy()).forEachRemaining(items::add);
        return items;
    }

    @Test
    public void breadthGoesLevelByLevel() {
        assertEquals(Arrays.asList("a", "e", "b", "c", "d"), iterate(TreeIterator.IterationStrategy.BREADTH));
    }

    @Test
    public void depthFollowsEachItemByItsDescendants() {
        assertEquals(Arrays.asList("a", "b", "d", "c", "e"), iterate(TreeIterator.IterationStrategy.DEPTH));
    }
}
