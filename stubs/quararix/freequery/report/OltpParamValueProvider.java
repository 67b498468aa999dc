package quararix.freequery.report;

import quararix.param.IParamValueProvider;

/**
 * Stand-in for the host's value provider of business view parameters, which the module only registers by class.
 */
public abstract class OltpParamValueProvider implements IParamValueProvider {
}
