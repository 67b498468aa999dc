package quararix.freequery.client.simplereport;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;

/**
 * Stand-in for the host's holder of the results of started jobs, by job id.
 */
public interface IFutureHolder {

	void putResult(String id, BlockingQueue<Future<?>> queue);

	BlockingQueue<Future<?>> takeResult(String id);
}
