package quararix.framework.rmi;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the host's remote call module: the services that the browser client can call, by
 * name.
 */
public class RMIModule {

	private static final RMIModule instance = new RMIModule();

	private final Map<String, ClientService> services = new HashMap<String, ClientService>();

	protected RMIModule() {
	}

	public static RMIModule getInstance() {
		return instance;
	}

	public void registerService(String name, Object service) {
		services.put(name, new ClientService(service));
	}

	/** The service of that name, or null. */
	public ClientService getService(String name) {
		return services.get(name);
	}
}
