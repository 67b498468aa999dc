package quararix.freequery.client.simplereport;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for the host's job service: it runs a chain of jobs and leaves each job's result in its
 * holder, under the job's id.
 */
public class JobService {

	private static final JobService instance = new JobService();

	public static JobService getInstance() {
		return instance;
	}

	public abstract class Job {

		private final IFutureHolder holder;
		private final List<Job> chain = new ArrayList<Job>();

		public Job(IFutureHolder holder) {
			this.holder = holder;
			chain.add(this);
		}

		protected abstract String getId();

		protected abstract Object callIntern();

		/** Runs the given job after this one. */
		public void append(Job job) {
			chain.add(job);
		}

		/**
		 * Runs the chain in the caller's thread, so that the jobs see the session of the current
		 * call. A job's failure stays in its future.
		 */
		public void start() {
			for (Job job : chain) {
				FutureTask<Object> task = new FutureTask<Object>(job::callIntern);
				BlockingQueue<Future<?>> queue = new LinkedBlockingQueue<Future<?>>();
				queue.add(task);
				job.holder.putResult(job.getId(), queue);
				task.run();
			}
		}
	}
}
