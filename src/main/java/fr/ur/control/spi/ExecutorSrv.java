package fr.ur.control.spi;

import java.util.concurrent.Executor;

/**
 * When activity is required in an execution {@link Task} this executor service
 * can be linked.
 */
public interface ExecutorSrv {
	/**
	 * Supplies the Executor on which Task activity linked to this service can be run.
	 */
	Executor executor();
}
