package nl.quatevo.xill.plugins.cmis.services;

import com.google.inject.Singleton;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import nl.quatevo.xill.api.components.ExpressionBuilderHelper;
import nl.quatevo.xill.api.components.MetaExpression;
import nl.quatevo.xill.api.data.DateFactory;
import nl.quatevo.xill.api.errors.InvalidUserInputException;
import nl.quatevo.xill.plugins.cmis.data.CmisObjectMeta;
import nl.quatevo.xill.plugins.cmis.data.CmisSessionMeta;

import org.apache.chemistry.opencmis.client.api.CmisObject;
import org.apache.chemistry.opencmis.client.api.OperationContext;
import org.apache.chemistry.opencmis.client.api.Repository;
import org.apache.chemistry.opencmis.client.api.Session;
import org.apache.chemistry.opencmis.client.api.SessionFactory;
import org.apache.chemistry.opencmis.commons.SessionParameter;
import org.apache.chemistry.opencmis.commons.enums.BindingType;
import org.apache.chemistry.opencmis.commons.enums.IncludeRelationships;

/**
 * The {@link SessionServiceImpl} implements the {@link SessionService}.
 */
@Singleton
public class SessionServiceImpl extends AbstractCmisService implements SessionService {

    private final SessionFactory sessionFactory;
    private final DateFactory dateFactory;
    private final TypeConversionService typeConversionService;

    /**
     * Each session opened here has its type definitions registered with typeConversionService.
     */
    public SessionServiceImpl(SessionFactory sessionFactory, TypeConversionService typeConversionService, DateFactory dateFactory) {
        this.sessionFactory = sessionFactory;
        this.dateFactory = dateFactory;
        this.typeConversionService = typeConversionService;
    }

    /**
     * Open a session.
     * @param bindingTypeExpression the string value of the binding_type: atompub or browser
     * @param interfaceURL the URL of the CMIS interface
     * @param user the user name.
     * @param password the password.
     * @param repositoryId the repository id or empty to use first repository.
     * @param timeout the connection timeout (in ms).
     * @return the CMIS session.
     */
    @Override
    public MetaExpression openSession(MetaExpression bindingTypeExpression,
                                      MetaExpression interfaceURL,
                                      MetaExpression user,
                                      MetaExpression password,
                                      MetaExpression repositoryId,
                                      MetaExpression timeout) {
        Session session;
        Map<String, String> params = composeSessionParams(bindingTypeExpression,
                interfaceURL, user, password,
                repositoryId, timeout);

        // A NULL or blank id selects the first repository the server lists. An empty list makes
        // get(0) throw IndexOutOfBoundsException.
        if (repositoryId != ExpressionBuilderHelper.NULL && !repositoryId.getStringValue().trim().isEmpty()) {
            params.put(SessionParameter.REPOSITORY_ID, repositoryId.getStringValue());
            session = sessionFactory.createSession(params);
        } else {
            Repository firstRepo = sessionFactory.getRepositories(params).get(0);
            session = firstRepo.createSession();
        }

        // Setting the default context first means every later call on this session uses it.
        session.setDefaultContext(getDefaultContext(session));
        // Property converters exist only for types seen in this scan, so it must run before any
        // property value is converted.
        typeConversionService.scanTypeDefinitions(session);

        return CmisSessionMeta.createExpression(session, dateFactory);
    }

    /**
     * Create the default OperationContext to use by this plug-in
     * It will basically contain all information we can retrieve to the
     * extent the server has them
     * @param session the current session
     * @return the operation context
     */
    
    protected OperationContext getDefaultContext(Session session) {
        // Pages hold up to 1000 items. With caching on, getObject may return cached state until
        // refreshObject is called.
        OperationContext opContext = session.createOperationContext();
        opContext.setIncludeAcls(true);
        opContext.setLoadSecondaryTypeProperties(true);
        opContext.setMaxItemsPerPage(1000);
        opContext.setIncludeRelationships(IncludeRelationships.BOTH);
        opContext.setCacheEnabled(true);
        return opContext;
    }

    @Override
    public MetaExpression getRepositoryInfo(MetaExpression sessionExpression) {
        Session session = CmisSessionMeta.extractSession(sessionExpression);

        return ExpressionBuilderHelper.fromValue(CmisXillBridge.toXillMap(session.getRepositoryInfo()));
    }

    @Override
    public MetaExpression getSession(MetaExpression objectExpression) {
        return CmisObjectMeta.extractMeta(objectExpression).getSessionMeta().createExpression();
    }

    @Override
    public MetaExpression refreshObject(MetaExpression cmisObjectExpression, MetaExpression timeoutExpression) {
        CmisObjectMeta objMeta = CmisObjectMeta.extractMeta(cmisObjectExpression);
        CmisSessionMeta sessionMeta = objMeta.getSessionMeta();
        CmisObject obj = objMeta.getObject();

        // This is an identity check, so only the shared NULL instance forces a full refresh.
        if (timeoutExpression == ExpressionBuilderHelper.NULL) {
            obj.refresh();
        } else {
            obj.refreshIfOld(timeoutExpression.getNumberValue().longValue());
        }
        return CmisObjectMeta.createExpression(obj, sessionMeta);
    }

    /**
     * Only keys equal, case-sensitively, to an AllowedSettings constant name are stored, as
     * strings. The rest are returned in their original order.
     */
    protected LinkedHashMap<String, MetaExpression> setServiceSettings(CmisSessionMeta sessionMeta, LinkedHashMap<String, MetaExpression> settings) {
        LinkedHashMap<String, MetaExpression> remainingSettings = new LinkedHashMap<>();
        for (Map.Entry<String, MetaExpression> e : settings.entrySet()) {
            if (Arrays.stream(CmisSessionMeta.AllowedSettings.values())
                    .map(Enum::name)
                    .anyMatch(
                    v -> e.getKey().equals(v)
            )) {
                sessionMeta.setSetting(e.getKey(), e.getValue().getStringValue());
            } else {
                //unknown setting, keep it
                remainingSettings.put(e.getKey(), e.getValue());
            }
        }
        return remainingSettings;
    }

    /**
     * Function to compose the map of parameter to open a session
     *
     * @param bindingTypeExpression the type of binding (either atompub or browser at present)
     * @param interfaceUrl the url of the interface exposing the CMIS api
     * @param user the user to connect with
     * @param password the password for the user
     * @param repositoryId the exact id of the library (if not specified: it takes the first in the list)
     * @param timeout the maximum number of milliseconds to wait for a reply
     * @return a map of the parameter to open a CMIS session
     */
    protected Map<String, String> composeSessionParams(MetaExpression bindingTypeExpression, MetaExpression interfaceUrl,
                                                         MetaExpression user, MetaExpression password, MetaExpression repositoryId, MetaExpression timeout) {
        // OpenCMIS rejects an unrecognised binding value here, before the switch below is reached.
        BindingType bindingType = BindingType.fromValue(bindingTypeExpression.getStringValue());

        Map<String, String> params = new HashMap<>();
        params.put(SessionParameter.USER, user.getStringValue());
        params.put(SessionParameter.PASSWORD, password.getStringValue());
        params.put(SessionParameter.BINDING_TYPE, bindingType.value());

        params.put(SessionParameter.CONNECT_TIMEOUT, timeout.getNumberValue().toString());

        switch (bindingType) {
            case ATOMPUB:
                params.put(SessionParameter.ATOMPUB_URL, interfaceUrl.getStringValue());
                break;
            case BROWSER:
                params.put(SessionParameter.BROWSER_URL, interfaceUrl.getStringValue());
                break;
            // Other OpenCMIS binding types, such as web services or local, are refused.
            default:
                throw new InvalidUserInputException("binding not supported",
                        bindingTypeExpression.getStringValue(), BindingType.ATOMPUB + " or " + BindingType.BROWSER);
        }

        if (repositoryId != ExpressionBuilderHelper.NULL && !repositoryId.getStringValue().trim().isEmpty()) {
            params.put(SessionParameter.REPOSITORY_ID, repositoryId.getStringValue());
        } else {
            // Listing repositories contacts the server with the parameters gathered so far. The
            // URL, credentials and timeout must therefore be in the map before this point.
            params.put(SessionParameter.REPOSITORY_ID, sessionFactory.getRepositories(params).get(0).getId());
        }

        return params;
    }

    @Override
    public MetaExpression setSessionSettings(MetaExpression sessionExpression, MetaExpression sessionCtxExpression) {
        Session session = CmisSessionMeta.extractSession(sessionExpression);
        // The context argument must be a map expression. fromXillMap applies the keys it knows to
        // opContext and returns the rest.
        LinkedHashMap<String, MetaExpression> props = (LinkedHashMap<String, MetaExpression>) sessionCtxExpression.getValue();
        // A fresh context is used rather than the current default, so options missing from the map
        // revert to OpenCMIS defaults, not to those of getDefaultContext.
        OperationContext opContext = session.createOperationContext();
        LinkedHashMap<String, MetaExpression> remainingSettings = XillCmisBridge.fromXillMap(props, opContext);
        session.setDefaultContext(opContext);
        // The new default context is already in place here. If unknown keys then cause the
        // exception below, the recognised settings still stay applied.
        remainingSettings = setServiceSettings(CmisSessionMeta.extractMeta(sessionExpression), remainingSettings);

        //If we could not assign all the settings then we throw an exception
        if (remainingSettings.size() > 0) {
            throw new InvalidUserInputException("The specified settings are unknown",
                    remainingSettings.entrySet().stream().map(e -> e.getKey()).collect(Collectors.joining(";")),
                    "Only settings existing in the output of GetSessionContext");
        }

        //else do nothing
        return ExpressionBuilderHelper.NULL;
    }

    @Override
    public MetaExpression getSessionDefaultContext(MetaExpression sessionExpression) {
        CmisSessionMeta sessionMeta = CmisSessionMeta.extractMeta(sessionExpression);
        Session session = sessionMeta.getSession();
        // Plugin settings are added under their enum names, the same keys setSessionSettings
        // accepts, so this output can be passed back to it.
        LinkedHashMap<String, MetaExpression> settings = CmisXillBridge.toXillMap(session.getDefaultContext());
        sessionMeta.getSettings().entrySet().stream().forEach(
                e -> settings.put(e.getKey().name(), ExpressionBuilderHelper.fromValue(e.getValue()))
        );
        return ExpressionBuilderHelper.fromValue(settings);
    }
}
