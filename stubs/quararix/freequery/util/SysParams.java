package quararix.freequery.util;

/**
 * Stand-in for the host's system setting keys: the keys that the module names.
 */
public enum SysParams {
	DASHLET_TITLE_AND_BORDER_DISPLAY, FUSION_CHART_MAXROW, RESOURCES_AUDIT
}
