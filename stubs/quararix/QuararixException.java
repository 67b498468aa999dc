package quararix;

/**
 * Stand-in for the host's unchecked exception that carries an error code and a detail text.
 */
public class QuararixException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final Enum<?> errorCode;

	private String detail;

	public QuararixException(Enum<?> errorCode) {
		this.errorCode = errorCode;
	}

	public QuararixException(Enum<?> errorCode, Throwable cause) {
		super(cause);
		this.errorCode = errorCode;
	}

	public Enum<?> getErrorCode() {
		return errorCode;
	}

	public String getDetail() {
		return detail;
	}

	public QuararixException setDetail(String detail) {
		this.detail = detail;
		return this;
	}

	/** The error code's text, followed by the detail when there is one. */
	public String getMsg() {
		return detail == null ? String.valueOf(errorCode) : errorCode + ": " + detail;
	}

	@Override
	public String getMessage() {
		return getMsg();
	}
}
