/*
 * Runs a subclass's work on its own thread, wrapped in start, completion and cancellation hooks
 * that subclasses may override. cancel and interrupt both interrupt the thread and set a volatile
 * flag. run checks that flag before each stage, so a cancel before start skips the hooks and the
 * body. mStatus records which stage the thread has reached.
 */
package com.zx.clcwclient.asynctask;

public abstract class BaseAsyncTask extends Thread {
	public static final int ERROR_NONE = 0;
	public static final int ERROR_UNAVAILABLE_NETWORK = 1;
	public static final int ERROR_SERVICE_EXCEPTION   = 2;
	public static final int ERROR_SERVICE_ERROR = 3;
	public static final int ERROR_SERVICE_DATA_ERROR = 4;

	// Represents the status of the task.
	public static enum Status {
		PENDING,
        RUNNING,
        FINISHED,
        CANCELLED
    }
	
	protected volatile boolean mIsCancelled = false;
	protected String mIdentifier = null;  
	protected int mErrorId = ERROR_NONE;
	protected String mErrorMessage = "";
	protected volatile Status mStatus = Status.PENDING; 
	
	/**
	 * This calls super.interrupt rather than interrupt, because interrupt is overridden to call
	 * cancel and would otherwise recurse without end.
	 */
	public void cancel() {
		super.interrupt();
		mIsCancelled = true;
	}
	
	@Override
	public void interrupt() {
		cancel();
	}
	
	@Override
	public void run() {
		mStatus = Status.RUNNING;
		if (!mIsCancelled) {
			onTaskStarted();
		}
		if (!mIsCancelled) {
			taskExecuteCode();
		}
		// A cancel that arrives while taskExecuteCode runs still ends here, so the body may have
		// partly or fully run and the task still ends as CANCELLED.
		if (mIsCancelled) {
			mStatus = Status.CANCELLED;
			onTaskCancelled();
		} else {
			mStatus = Status.FINISHED;
			onTaskCompleted();
		}
	}
	
	protected void onTaskStarted() {
		// do nothing
	}
	
	protected abstract void taskExecuteCode();
	
	protected void onTaskCompleted() {
		// do nothing
	}

	protected void onTaskCancelled() {
		// do nothing
	}

	protected void onPostProgress() {
		// do nothing
	}
}
