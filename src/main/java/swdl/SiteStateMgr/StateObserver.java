/*
 * Hands out cyclic barriers, keyed by string, to the state objects of one operation, so that
 * states sharing a key wait for each other. The first addStateToSync call for a key creates the
 * barrier with the given party count. Later calls with that key give their state the same barrier
 * and ignore their own count. clearObserver empties the map, so the next call for any key makes a
 * fresh barrier.
 */
package swdl.SiteStateMgr;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CyclicBarrier;

import swdl.SystemComponents.StateMachine.ILastState;
import swdl.SystemComponents.StateMachine.ISyncState;
import swdl.Util.SwdlLogger;

public final class StateObserver {

	private final String FILE = this.getClass().getSimpleName();

	private final StringBuilder stringBuilder = new StringBuilder();

	/**
	 * Maps each key to its barrier; entries stay until clearObserver.
	 */
	private final ConcurrentHashMap<String, CyclicBarrier> barriers = new ConcurrentHashMap<String, CyclicBarrier>();

	private final int operationId;

	public StateObserver(final int operationId) {
		this.operationId = operationId;
		// Built once here because toString returns this text unchanged.
		stringBuilder.append(String.format("stateObserver,operationId:%d,hash:%d", this.operationId, System.identityHashCode(this)));
	}

	void clearObserver() {
		barriers.clear();
	}

	/**
	 * Synchronized so that two callers with a new key cannot each create a barrier and split the
	 * parties between them.
	 */
	public synchronized void addStateToSync(final String key, final ISyncState state, final int barrierSize) {
		// create new barrier
		CyclicBarrier barrier = barriers.get(key);
		if (null == barrier) {
			// The action runs each time the last of barrierSize parties arrives, before the
			// parties are released. A barrierSize below 1 makes this constructor throw
			// IllegalArgumentException.
			barrier = new CyclicBarrier(barrierSize, new Runnable() {
				@Override public void run() {
					SwdlLogger.debug(FILE, "run barrier for state[" + state + "],key[" + key + "]");
				}
			});
			barriers.put(key, barrier);
			SwdlLogger.info(FILE, "barrier (" + System.identityHashCode(barrier) + ") created for state[" + state
					+ "],key[" + key + "], number of active subsites[" + barrierSize + "]");
		}

		SwdlLogger.info(FILE, "set barrier:" + this + " for state:" + state);
		state.setBarrier(barrier);
	}

	public synchronized void addStateToSync(final String key, final ILastState state, final int barrierSize) {
		// create new barrier
		CyclicBarrier barrier = barriers.get(key);
		if (null == barrier) {
			barrier = new CyclicBarrier(barrierSize, new Runnable() {
				@Override public void run() {
					SwdlLogger.debug(FILE, "run barrier for state[" + state + "],key[" + key + "]");
				}
			});
			barriers.put(key, barrier);
			SwdlLogger.info(FILE, "barrier (" + System.identityHashCode(barrier) + ") created for last state["
					+ state + "],key[" + key + "], number of all subsites[" + barrierSize + "]");
		}

		SwdlLogger.info(FILE, "set barrier:" + this + " for last state:" + state);
		state.setBarrier(barrier);
	}

	@Override public String toString() {
		return stringBuilder.toString();
	}

}
