// Stand-in for the host platform (Xill): written from what the CMIS plug-in calls, not the maker's code.
package nl.quatevo.xill.api.construct;

import nl.quatevo.xill.api.components.ExpressionBuilderHelper;

/**
 * An entry point that a robot calls. It inherits the expression builders, so that constructs use them unqualified.
 */
public abstract class Construct extends ExpressionBuilderHelper {

    /**
     * @param context the context of the call
     * @return the processor that runs the construct on its arguments
     */
    public abstract ConstructProcessor prepareProcess(ConstructContext context);
}
