package quararix.freequery.export;

/**
 * Stand-in for the host's status of a running export: its progress, from 0 to 1, and whether it
 * was interrupted.
 */
public class ExportStatus {

	private volatile double progress;
	private volatile boolean interrupted;

	public void setProgress(double progress) {
		this.progress = progress;
	}

	public boolean isInterrupted() {
		return interrupted;
	}
}
