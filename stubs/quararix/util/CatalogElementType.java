package quararix.util;

/**
 * Stand-in for the host's catalog element type enum: the types that the module names.
 */
public enum CatalogElementType {
	Dashboard, DashboardMap, FREE_REPORT, JAVA_BUSINESS_VIEW, METRIC_REPORT, OLAP_PARAM, OLAP_REPORT, PAGE,
	PAGE_INTERACT, PAGE_LAYOUT, PAGE_LAYOUTS, PAGE_THEME, PAGE_THEMES, PARAM, PUBLIC_PAGES, RAWSQL_BUSINESS_VIEW,
	SCRIPTDATASOURCE, SELF_PAGES, SIMPLE_REPORT
}
