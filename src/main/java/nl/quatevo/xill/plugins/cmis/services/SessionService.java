package nl.quatevo.xill.plugins.cmis.services;

import nl.quatevo.xill.api.components.MetaExpression;

/**
 * A service for opening a cmis session.
 */
public interface SessionService {

    /**
     * Open a session.
     * @param bindingTypeExpression the string value of the binding_type: either atompub or browser.
     * @param interfaceURL the URL of the CMIS interface
     * @param user the user name.
     * @param password the password.
     * @param repositoryId the repository id or empty to use first repository.
     * @param timeout the connection timeout (in ms).
     * @return the CMIS session.
     */
    MetaExpression openSession(MetaExpression bindingTypeExpression,
                               MetaExpression interfaceURL,
                               MetaExpression user,
                               MetaExpression password,
                               MetaExpression repositoryId,
                               MetaExpression timeout);

    MetaExpression getRepositoryInfo(MetaExpression sessionExpression);

    /**
     * Returns the session expression of the session the object was loaded with.
     */
    MetaExpression getSession(MetaExpression objectExpression);

    /**
     * A NULL timeout forces a refresh. Otherwise the object is refreshed only if it is older than
     * the timeout in milliseconds.
     */
    MetaExpression refreshObject(MetaExpression cmisObjectExpression, MetaExpression timeoutExpression);

    /**
     * Fails if any setting name is unknown.
     */
    MetaExpression setSessionSettings(MetaExpression sessionExpression, MetaExpression sessionCtxExpression);

    MetaExpression getSessionDefaultContext(MetaExpression sessionExpression);
}
