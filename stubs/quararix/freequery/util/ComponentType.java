package quararix.freequery.util;

/**
 * Stand-in for the host's parameter component enum: the components that the module names.
 */
public enum ComponentType {
	COMBOBOX, DATETIMEPICK, DROPDOWNTREE, FREQDATEPICK, LISTDIALOG, LISTPANEL, MULTICALENDAR, OTHER, REPORTDATEPICK,
	TEXTINPUT, TREEDIALOG
}
