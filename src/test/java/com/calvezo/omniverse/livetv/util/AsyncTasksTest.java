/*
 * Runs two background jobs under Robolectric and polls for their end with TestPortal.waitFor: a
 * Task whose progress tracker is attached only after it has finished, and an AsyncHttpRequest
 * whose delegate must hear the outcome.
 */
package com.calvezo.omniverse.livetv.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;

import com.calvezo.omniverse.livetv.TestPortal;
import com.calvezo.omniverse.livetv.util.AsyncTaskManager.IProgressTracker;
import com.calvezo.omniverse.livetv.util.AsyncTaskManager.Task;
import com.calvezo.omniverse.livetv.util.ads.brightrollsdk.AsyncHttpRequest;
import com.calvezo.omniverse.livetv.util.ads.brightrollsdk.AsyncHttpRequestDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's background tasks: a screen's task retained across a restart, and the BrightRoll ad request. */
@RunWith(RobolectricTestRunner.class)
public class AsyncTasksTest {

	@Test
	public void taskThatFinishedWithoutResultCompletesTheReattachedTracker() throws Exception {
		// The callable returns null, so the task finishes with no result.
		final Task task = new Task(() -> null);
		task.execute();
		assertTrue(TestPortal.waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED));
		// One-element arrays let the anonymous classes store results that the test then reads.
		final boolean[] completed = {false};
		// The tracker is attached after FINISHED and completed is checked at once with no wait, so
		// setProgressTracker itself must call onComplete.
		task.setProgressTracker(new IProgressTracker() {
			public void onProgress(String msg) {
			}

			public void onComplete() {
				completed[0] = true;
			}
		});
		assertTrue(completed[0]);
	}

	@Test
	public void adRequestTheServerRefusesIsReportedAsFailed() throws Exception {
		AsyncHttpRequest request = new AsyncHttpRequest();
		request.setUrl(TestPortal.reset().getBaseUrl() + "/brightroll/missing");
		final String[] outcome = {null};
		request.setDelegate(new AsyncHttpRequestDelegate() {
			public void asyncHttpRequestCompleted(AsyncHttpRequest r) {
				outcome[0] = "completed";
			}

			public void asyncHttpRequestFailed(AsyncHttpRequest r) {
				outcome[0] = "failed";
			}
		});
		request.start();
		// waitFor bounds the wait, and the delegate must report asyncHttpRequestFailed for the
		// refused path, not asyncHttpRequestCompleted.
		assertTrue(TestPortal.waitFor(() -> outcome[0] != null));
		assertEquals("failed", outcome[0]);
	}
}
