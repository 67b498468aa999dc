package quararix.freequery.client.simplereport;

import quararix.param.IParameter;
import quararix.param.IParameterPanel;

/**
 * Stand-in for the host's proxy that creates the parameters of another engine in a parameter panel.
 */
public interface IParameterProxy {

	void setPanel(IParameterPanel panel);

	IParameter createParameter(String id);

	void close();
}
