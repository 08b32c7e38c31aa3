/*
 * Stand-in for the device server's publisher of command job events (its event bus is not rebuilt
 * here): logs each completed job and keeps its result.
 */
package stubs.deviceserver;

import de.jallefen.module.deviceserver.event.CommandJobEventPublisher;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FCommandJobEvents implements CommandJobEventPublisher {

	private final Map<Long, Boolean> mResults = new ConcurrentHashMap<>();

	@Override
	public void commandJobCompleted(long pJobId, boolean pSuccess) {
		System.out.println("Command job " + pJobId + " completed: " + (pSuccess ? "success" : "failure"));
		mResults.put(pJobId, pSuccess);
	}

	/**
	 * @return the job's result, or null while it was not published.
	 */
	public Boolean getResult(long pJobId) {
		return mResults.get(pJobId);
	}
}
