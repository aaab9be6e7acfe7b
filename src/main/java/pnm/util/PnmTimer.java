/*
 * Thread that sleeps out a delay in mInterval equal steps and reports to a PnmTimerIF listener:
 * each step but the last passes mMsgInterval, and the last passes mMsgTimeOut. Each report runs on
 * its own PnmTimerCallback thread, so the timer keeps its schedule whatever the listener does.
 * stop_thread clears the volatile flag, which run checks after each sleep.
 */
package pnm.util;

import swdl.Util.SwdlLogger;
import swdl.Util.Util;

public class PnmTimer extends Thread {
	protected static String FILE = "PnmTimer.java";
	PnmTimerIF mListener;
	int mDelay = 0;
	/**
	 * Defaults to 1, so the first two constructors give one sleep of the whole delay followed by
	 * the timeout message only.
	 */
	int mInterval = 1;
	Object mMsgTimeOut;   // message to be passed to controller when timed out
	Object mMsgInterval;  // message to be passed to controller at each of the intervals

	volatile boolean mThreadActive;

	public PnmTimer(int delay, PnmTimerIF listener, Object msgTimeOut) {
		this.mDelay = delay;
		this.mListener = listener;
		this.mMsgTimeOut = msgTimeOut;
		this.mThreadActive = true;
		this.setName(Util.getThreadNameWithParentThreadName(Thread.currentThread().getName(), "PnmTimer", getName()) );
	}
	
	public PnmTimer(int delay, PnmTimerIF listener, Object msgTimeOut, String threadSuffix) {
		this.mDelay = delay;
		this.mListener = listener;
		this.mMsgTimeOut = msgTimeOut;
		this.mThreadActive = true;
		this.setName(Util.getThreadNameWithParentThreadName(Thread.currentThread().getName(), "PnmTimer", threadSuffix+"-"+getName()));
	}

	public PnmTimer(int delay, int interval, PnmTimerIF listener, Object msgInterval, Object msgTimeOut,String threadSuffix) {
		this.mDelay = delay;
		this.mInterval = interval;
		this.mListener = listener;
		this.mMsgInterval = msgInterval;
		this.mMsgTimeOut = msgTimeOut;
		this.mThreadActive = true;
		this.setName(Util.getThreadNameWithParentThreadName(Thread.currentThread().getName(), "PnmTimer", threadSuffix+"-"+getName()));
	}

	public void stop_thread() {
		mThreadActive = false;
	}
	
	public boolean getThreadActive(){
		return mThreadActive;
	}

	public void run() {
		int interval;
		for (interval = 1; interval <= mInterval; interval++) {
			SwdlLogger.info(FILE, "PnmTimer run, in for loop, currentInterval:"
					+ interval + " mInterval:" + mInterval + " Delay:" + mDelay);
			if (interval == mInterval) {
				try {
					// Integer division: a delay of 1000 with interval 3 sleeps 333 ms three times,
					// 999 ms in all.
					sleep(mDelay / mInterval);
					// A stop request is seen only here, after the sleep ends, so stopping drops
					// the pending message but does not cut the sleep short.
					if (!mThreadActive)
						break;

					// notify the controller
					new PnmTimerCallback(mMsgTimeOut).start();
				} catch (InterruptedException e) {
					// After an interrupt the loop goes on; on this last step the timeout message
					// is then not sent.
					SwdlLogger.error(FILE, "PnmTimer, exception caught: " + e);
				}
			} else {
				try {
					sleep(mDelay / mInterval);
					if (!mThreadActive)
						break;

					// notify the controller
					new PnmTimerCallback(mMsgInterval).start();

				} catch (InterruptedException e) {
					SwdlLogger.error(FILE, "PnmTimer, exception caught: " + e);
				}
			}
		}

		SwdlLogger.info(FILE, "run, thread " + this.getName()
				+ " is ending now.");
	}

	/* start up a new thread to call the controller, so that if the controller 
	 * does not return, we are out anyway.     
	 */
	class PnmTimerCallback extends Thread {
		Object timeoutMsg;
		PnmTimerCallback(Object msg) {
			// Runs on the timer thread, so the new name is built from that thread's name.
			this.setName(Util.getThreadNameWithParentThreadName(Thread.currentThread().getName(), "PnmTimerCallback", getName()));
			SwdlLogger.info(FILE, "new thread: " + getName() + " to call timeElapsed.");
			timeoutMsg = msg;
		}
		
		public void run() {			
			mListener.timeElapsed(timeoutMsg);
			SwdlLogger.info(FILE, "thread " + this.getName() + " is ending now.");
		}
	}

}
