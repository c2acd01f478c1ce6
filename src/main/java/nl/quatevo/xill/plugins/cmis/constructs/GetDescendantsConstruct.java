package nl.quatevo.xill.plugins.cmis.constructs;

import com.google.inject.Inject;

import nl.quatevo.xill.api.components.MetaExpression;
import nl.quatevo.xill.api.construct.Argument;
import nl.quatevo.xill.api.construct.ConstructContext;
import nl.quatevo.xill.api.construct.ConstructProcessor;
import nl.quatevo.xill.plugins.cmis.data.TreeIterator;
import nl.quatevo.xill.plugins.cmis.services.ObjectNavigationService;

/**
 * Opens an iterator over the descendants of a folder, down to a maximum depth.
 */
public class GetDescendantsConstruct extends AbstractCmisConstruct {

    private final ObjectNavigationService navService;

    @Inject
    public GetDescendantsConstruct(ObjectNavigationService navService) {
        this.navService = navService;
    }

    @Override
    public ConstructProcessor prepareProcess(ConstructContext ctx) {
        // cmisFolder is declared as ATOMIC or OBJECT, but process still requires a CMIS object.
        // maxDepth defaults to 1 and strategy to BREADTH.
        return new ConstructProcessor(this::process, //Process
                new Argument("cmisFolder", ATOMIC, OBJECT),
                new Argument("maxDepth", fromValue(1), ATOMIC),
                new Argument("strategy", fromValue(TreeIterator.IterationStrategy.BREADTH.name()), ATOMIC)
        );
    }

    /**
     * Get all the descendants below a folder recursively.
     * Arguments: cmisFolder, maxDepth (, strategy).
     *
     * @param folderExpression The root folder to explore from
     * @param depthExpression  The maximum depth to descend to
     * @param strategyExpression The strategy to use
     */
    private MetaExpression process(MetaExpression folderExpression,
                                   MetaExpression depthExpression,
                                   MetaExpression strategyExpression) {
        validateIsCmisObject(folderExpression, "cmisFolder");
        // strategy must be listed in ALLOWED_GET_DESCENDANTS_STRATEGIES. maxDepth is not checked
        // here.
        validateIsInList(strategyExpression, "strategy", ALLOWED_GET_DESCENDANTS_STRATEGIES);
        return processOperation(() -> navService.openFolderDescendantIterator(folderExpression, depthExpression, strategyExpression), //Process
                "get all descendant up to level " + depthExpression + " of " + folderExpression); //Message
    }
}
