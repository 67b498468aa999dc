package quararix.repository;

/**
 * Stand-in for the host's operation log detail: one labelled value of a logged operation.
 */
public class OperationLogDetail {

	private final String name;
	private final OperationLogDetailType type;
	private final String value;
	private final int order;

	public OperationLogDetail(String name, OperationLogDetailType type, String value, int order) {
		this.name = name;
		this.type = type;
		this.value = value;
		this.order = order;
	}
}
