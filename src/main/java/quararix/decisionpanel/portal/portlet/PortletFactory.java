/*
 * Builds portlet instances from type names. A name matching a PortletType constant is built
 * directly. A name that valueOf rejects falls back to a class added with registerPortlet, which is
 * created by reflection through its (String, String) constructor. A single eagerly built instance
 * serves create, while the registry is a static map that all callers share.
 */
package quararix.decisionpanel.portal.portlet;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import quararix.util.StringUtil;

public class PortletFactory {
    private static PortletFactory instance = new PortletFactory();
    /**
     * A plain HashMap with no synchronization; registering the same type name again replaces the
     * earlier class.
     */
    private static Map<String, Class<? extends AbstractPortlet>> portletMap = new HashMap<String, Class<? extends AbstractPortlet>>();

    private PortletFactory() {
    }

    public static PortletFactory getInstance() {
        return instance;
    }

    public static void registerPortlet(String portletType, Class<? extends AbstractPortlet> portletClass) {
        portletMap.put(portletType, portletClass);
    }

    public AbstractPortlet create(String portletType, String portletId) {
        // A null or empty type or id yields null, not an exception.
        if (StringUtil.isNullOrEmpty(portletType) || StringUtil.isNullOrEmpty(portletId)) {
            return null;
        }

        PortletType pType = null;

        try {
            // valueOf matches constant names such as "METRICREPORT", not type names such as
            // "MetricReport"; an unknown name throws IllegalArgumentException, which sends control
            // to the registry fallback below.
            pType = PortletType.valueOf(portletType);
            switch (pType) {
                case DASHBOARD:
                case DASHBOARDMAP:
                    return new DashboardPortlet(portletId);
                case SIMPLEREPORT:
                    return new SimpleReportPortlet(portletId);
                case OLAPREPORT:
                    return new OlapReportPortlet(portletId);
                case FREEREPORT:
                    return new FreeReportPortlet(portletId);
                case METRICREPORT:
                    return new MetricReportPortlet(portletId);
                // SPREADSHEET_REPORT and URL reach this default and give null; only the
                // three-argument create builds spreadsheet portlets.
                default:
                    return null;
            }
        } catch (Exception e) {
            // Not a built-in type: fall back to a registered portlet class
            if (portletMap.containsKey(portletType)) {
                @SuppressWarnings("rawtypes")
                Class portletClass = portletMap.get(portletType);
                try {
                    @SuppressWarnings("unchecked")
                    Constructor<? extends AbstractPortlet> constructor = portletClass.getConstructor(String.class,
                            String.class);
                    // Registered classes need a public (String, String) constructor; this overload
                    // passes null as the second argument.
                    String clientId = null;
                    return constructor.newInstance(portletId, clientId);
                } catch (Exception e2) {
                    // A missing constructor or a failure inside it surfaces as an unchecked
                    // RuntimeException that wraps the cause.
                    throw new RuntimeException(e2);
                }
            } else {
                return null;
            }
        }
    }

    public AbstractPortlet create(String portletType, String portletId, String clientId) {
        // Unlike the two-argument create, an empty clientId gives null instead of an unopened
        // portlet.
        if (StringUtil.isNullOrEmpty(portletType) || StringUtil.isNullOrEmpty(portletId)
                || StringUtil.isNullOrEmpty(clientId)) {
            return null;
        }
        PortletType pType = null;
        try {
            pType = PortletType.valueOf(portletType);
            switch (pType) {
                case DASHBOARD:
                case DASHBOARDMAP:
                    return new DashboardPortlet(portletId, clientId);
                case SIMPLEREPORT:
                    return new SimpleReportPortlet(portletId, clientId);
                case OLAPREPORT:
                    return new OlapReportPortlet(portletId, clientId);
                case FREEREPORT:
                    return new FreeReportPortlet(portletId, clientId);
                case METRICREPORT:
                    return new MetricReportPortlet(portletId, clientId);
                case SPREADSHEET_REPORT:
                    return new SpreadsheetReportPortlet(portletId, clientId);
                default:
                    return null;
            }
        } catch (Exception e) {
            if (portletMap.containsKey(portletType)) {
                @SuppressWarnings("rawtypes")
                Class portletClass = portletMap.get(portletType);
                try {
                    @SuppressWarnings("unchecked")
                    Constructor<? extends AbstractPortlet> constructor = portletClass.getConstructor(String.class,
                            String.class);
                    return constructor.newInstance(portletId, clientId);
                } catch (Exception e2) {
                    throw new RuntimeException(e2);
                }
            } else {
                return null;
            }
        }
    }
}
