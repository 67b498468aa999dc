package quararix.freequery;

import quararix.complexreport.web.SessionIDInfor;

/**
 * Stand-in for the host's store of opened free and metric reports. The report engines are not
 * part of this module, so no report is opened yet.
 */
public class SerializableSessionIDInfo {

	/** The state of the report open under that client id: null, none is open. */
	public static SessionIDInfor getSessionIDInfo(String clientId) {
		return null;
	}
}
