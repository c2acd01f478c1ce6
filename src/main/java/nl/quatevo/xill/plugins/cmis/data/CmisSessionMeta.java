/*
 * Holds the per-session state that constructs share through a session expression's meta: the
 * OpenCMIS session, the date factory, a mutable map from native permission to a shown name, and
 * one string per setting. The constructor fills every setting with its default, and getSetting and
 * setSetting then address settings by constant name. createExpression stores this meta on a string
 * expression, and extractMeta and extractSession read it back from any expression that carries it.
 * close ends the session's use.
 */
package nl.quatevo.xill.plugins.cmis.data;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import nl.quatevo.xill.api.components.ExpressionBuilderHelper;
import nl.quatevo.xill.api.components.MetaExpression;
import nl.quatevo.xill.api.data.DateFactory;
import nl.quatevo.xill.plugins.cmis.services.settings.OverrideAclInheritanceSettings;
import nl.quatevo.xill.plugins.cmis.services.strategies.NewVersionSameNameStrategies;
import nl.quatevo.xill.plugins.cmis.services.strategies.NewVersionStrategies;

import org.apache.chemistry.opencmis.client.api.Session;

/**
 * The metadata of a session expression: the OpenCMIS session, the date factory, the permission mapping and the
 * plug-in's settings of the session.
 */
public class CmisSessionMeta {

    /**
     * The plug-in's settings of a session, each with its default.
     */
    public enum AllowedSettings {
        /**
         * Defaults are stored as the names of strategy constants, so every setting holds a plain
         * string.
         */
        OVERRIDE_ACL_INHERITANCE(OverrideAclInheritanceSettings.INHERIT.name()),
        NEW_VERSION_STRATEGY(NewVersionStrategies.ONE_STEP.name()),
        NEW_VERSION_STRATEGY_SAME_NAME(NewVersionSameNameStrategies.PRESERVE.name());

        private final String defaultValue;

        AllowedSettings(String defaultValue) {
            this.defaultValue = defaultValue;
        }
    }

    private final Session session;
    private final DateFactory dateFactory;
    private final Map<String, String> permissionMapping = new HashMap<>();
    /**
     * The constructor puts every key into this map, so getSetting returns null for a valid name
     * only if setSetting stored a null.
     */
    private final Map<AllowedSettings, String> settings = new EnumMap<>(AllowedSettings.class);

    public CmisSessionMeta(Session session, DateFactory dateFactory) {
        this.session = session;
        this.dateFactory = dateFactory;
        for (AllowedSettings setting : AllowedSettings.values()) {
            settings.put(setting, setting.defaultValue);
        }
    }

    public static MetaExpression createExpression(Session session, DateFactory dateFactory) {
        return new CmisSessionMeta(session, dateFactory).createExpression();
    }

    /**
     * @return a new expression that carries this meta
     */
    public MetaExpression createExpression() {
        // The string value is only a label naming the repository; constructs use the meta stored
        // on the expression.
        MetaExpression expression = ExpressionBuilderHelper.fromValue("CMIS session on repository " + session.getRepositoryInfo().getId());
        expression.storeMeta(this);
        return expression;
    }

    public static CmisSessionMeta extractMeta(MetaExpression expression) {
        return expression.getMeta(CmisSessionMeta.class);
    }

    public static Session extractSession(MetaExpression expression) {
        return extractMeta(expression).getSession();
    }

    public Session getSession() {
        return session;
    }

    public DateFactory getDateFactory() {
        return dateFactory;
    }

    /**
     * @return native permission to the name shown for it
     */
    public Map<String, String> getPermissionMapping() {
        // The live map is returned, so AuthServiceImpl.setPermissionMapping writes straight into
        // it and later ACL conversions of this session see the change.
        return permissionMapping;
    }

    public String getSetting(String name) {
        // valueOf is case-sensitive and throws IllegalArgumentException for any name that is not a
        // constant, for example "new_version_strategy".
        return settings.get(AllowedSettings.valueOf(name));
    }

    public void setSetting(String name, String value) {
        // The value is not checked against the strategy enums, so any string is stored.
        settings.put(AllowedSettings.valueOf(name), value);
    }

    public Map<AllowedSettings, String> getSettings() {
        return settings;
    }

    /**
     * Releases the session's caches and the resources of its binding.
     */
    public void close() {
        // The session's caches are cleared before its binding is closed.
        session.clear();
        session.getBinding().close();
    }
}
