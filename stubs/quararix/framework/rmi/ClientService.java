package quararix.framework.rmi;

import quararix.net.sf.json.JSONArray;

/**
 * Stand-in for the host's remote service: it calls a method of one service object with JSON
 * arguments. The call comes with the remote calls of the program's start.
 */
public class ClientService {

	public Object execute(String methodName, JSONArray params) {
		throw new UnsupportedOperationException("ClientService.execute");
	}
}
