/*
 * Checks two things the image loader must keep while a photo download is stalled. A row whose
 * photo is already cached gets it without waiting, and an exception on an unrelated thread still
 * reaches whichever default uncaught-exception handler is installed. Each test opens a loopback
 * server socket that accepts the download request but holds back the response, runs its check,
 * then answers with a 404. It then waits for the loader to put the default handler back, so the
 * next test starts with the handler it expects.
 */
package com.belvenor.rurubu.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.belvenor.data.PhotoLoadParam;
import com.belvenor.rurubu.presentation.TestSupport;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The list screens' image loads, while a photo download is still waiting for its answer.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageLoadTest {

	/**
	 * Captured when the test instance is built, before any test swaps the default handler; both
	 * tests compare against it or restore it.
	 */
	private final Thread.UncaughtExceptionHandler appHandler = Thread.getDefaultUncaughtExceptionHandler();

	/** Starts a load from a server that takes the request and does not answer yet. */
	private static Socket startSlowLoad(ServerSocket slow) throws Exception {
		// Bounds accept() so a load that never connects fails the test after ten seconds instead
		// of hanging it.
		slow.setSoTimeout(10000);
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		new ImageLoadTaskManager().execute(false, new PhotoLoadParam(view, "http://localhost:" + slow.getLocalPort() + "/slow.png"));
		// Returns once the loader has connected; the socket is left open and unanswered so the
		// download stays in flight.
		return slow.accept();
	}

	/** Answers the download with a 404 and waits until the manager has given the handler back. */
	private static void finish(Socket request, Thread.UncaughtExceptionHandler handler) throws Exception {
		// A bare status line with no body is enough to end the download.
		request.getOutputStream().write("HTTP/1.0 404 Not Found\r\n\r\n".getBytes("US-ASCII"));
		request.close();
		// Polls rather than asserting at once, because the loader finishes asynchronously after
		// the response arrives.
		TestSupport.until(() -> Thread.getDefaultUncaughtExceptionHandler() == handler);
	}

	@Test
	public void aCachedPhotoIsShownAtOnceWhileAnotherDownloads() throws Exception {
		Drawable cached = new ColorDrawable(0xFF336699);
		ImageCache.Instance.setImage("http://img.example/photo/cached.png", cached);
		try (ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Socket request = startSlowLoad(slow);
			final ImageView row = new ImageView(RuntimeEnvironment.getApplication());
			Thread bind = new Thread(() -> new ImageLoadTaskManager().execute(false,
					new PhotoLoadParam(row, "http://img.example/photo/cached.png")));
			bind.start();
			// A bounded join: if the cached path waited on the stalled download, the thread is
			// still alive after three seconds and the next assertion fails.
			bind.join(3000);
			assertFalse("the row waited for the download", bind.isAlive());
			assertSame(cached, row.getDrawable());
			finish(request, appHandler);
		}
	}

	@Test
	public void anotherThreadsErrorStillReachesTheAppsHandlerWhileImagesLoad() throws Exception {
		final List<Throwable> caught = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler record = (thread, e) -> caught.add(e);
		// Installed before the stalled load starts, so it stands for the app's handler that errors
		// must still reach during the load.
		Thread.setDefaultUncaughtExceptionHandler(record);
		try (ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Socket request = startSlowLoad(slow);
			Thread failing = new Thread(() -> {
				throw new IllegalStateException("not an image load");
			});
			failing.start();
			failing.join();
			assertEquals(1, caught.size());
			assertEquals("not an image load", caught.get(0).getMessage());
			// Waits for the recording handler, not the original, because that is the one installed
			// when the load began.
			finish(request, record);
		} finally {
			// Puts the original handler back even when an assertion fails, so later tests are not
			// left with the recording one.
			Thread.setDefaultUncaughtExceptionHandler(appHandler);
		}
	}
}
