/*
 * Registers Guice provider methods that build the CMIS services used by the plugin's constructs.
 * Each provider is marked @Singleton, so one instance per injector is shared by every construct
 * that injects that service. The object modification, session and type conversion services take
 * their dependencies as method parameters, and the injector fills them from the other providers
 * here or from its own DateFactory binding.
 */
package nl.quatevo.xill.plugins.cmis;

import com.google.inject.Inject;
import com.google.inject.Provides;
import com.google.inject.Singleton;

import nl.quatevo.plugins.XillPlugin;
import nl.quatevo.xill.api.data.DateFactory;
import nl.quatevo.xill.plugins.cmis.services.AuthService;
import nl.quatevo.xill.plugins.cmis.services.AuthServiceImpl;
import nl.quatevo.xill.plugins.cmis.services.ObjectModificationService;
import nl.quatevo.xill.plugins.cmis.services.ObjectModificationServiceImpl;
import nl.quatevo.xill.plugins.cmis.services.ObjectNavigationService;
import nl.quatevo.xill.plugins.cmis.services.ObjectNavigationServiceImpl;
import nl.quatevo.xill.plugins.cmis.services.SessionService;
import nl.quatevo.xill.plugins.cmis.services.SessionServiceImpl;
import nl.quatevo.xill.plugins.cmis.services.TypeConversionService;
import nl.quatevo.xill.plugins.cmis.services.TypeConversionServiceImpl;
import nl.quatevo.xill.plugins.cmis.services.TypeService;
import nl.quatevo.xill.plugins.cmis.services.TypeServiceImpl;

import org.apache.chemistry.opencmis.client.runtime.SessionFactoryImpl;

/**
 * This is CMIS XillPlugin
 * 
 */
public class CmisXillPlugin extends XillPlugin {

    @Provides
    @Singleton
    public AuthService provideAuthService() {
        return new AuthServiceImpl();
    }

    /**
     * The injector fills both parameters from provideTypeConversionService and provideTypeService,
     * so this service shares those same singleton instances.
     */
    @Provides
    @Singleton
    @Inject
    public ObjectModificationService provideObjectModificationService(TypeConversionService typeConversionService, TypeService typeService) {
        return new ObjectModificationServiceImpl(typeConversionService, typeService);
    }

    @Provides
    @Singleton
    public ObjectNavigationService provideObjectNavigationService() {
        return new ObjectNavigationServiceImpl();
    }

    @Provides
    @Singleton
    @Inject
    public SessionService provideSessionService(DateFactory dateFactory, TypeConversionService typeConversionService) {
        // A single OpenCMIS SessionFactoryImpl is created here, and every session opened through
        // this singleton service comes from it.
        return new SessionServiceImpl(SessionFactoryImpl.newInstance(), typeConversionService, dateFactory);
    }

    /**
     * This one converter instance is handed to both the session service and the object
     * modification service.
     */
    @Provides
    @Singleton
    @Inject
    public TypeConversionService provideTypeConversionService(DateFactory dateFactory) {
        return new TypeConversionServiceImpl(dateFactory);
    }

    @Provides
    @Singleton
    public TypeService provideTypeService() {
        return new TypeServiceImpl();
    }
}
