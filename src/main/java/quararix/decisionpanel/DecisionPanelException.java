/*
 * Exception for decision-panel failures, passing an error-code enum to QuararixException.
 */
package quararix.decisionpanel;

import quararix.QuararixException;

public class DecisionPanelException extends QuararixException {

	private static final long serialVersionUID = 1L;

	public DecisionPanelException(Enum errorCode) {
		super(errorCode);
	}

}
