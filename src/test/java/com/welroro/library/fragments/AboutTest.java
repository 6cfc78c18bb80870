/*
 * Opens About against a local HTTP server started by TextApiServer with the blocks in
 * stubs/textapi/blocks.txt. It checks that the fetched blocks replace the layout's two initial
 * views with four styled ones, including when the fetch finishes after About was left. Each test
 * stops the server in finally so that port 80 is free for the next one.
 */
package com.welroro.library.fragments;

import static org.junit.Assert.assertEquals;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.welroro.library.AppHost;
import com.welroro.library.R;
import com.welroro.library.activities.MainActivity;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import textapi.TextApiServer;

/** Job 16: About shows the blocks of the text API, here its stand-in server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	@Test
	public void aboutReplacesTheContactTextWithTheServersBlocks() throws Exception {
		HttpServer server = TextApiServer.start(80, Paths.get("stubs/textapi/blocks.txt"));
		try {
			AppHost host = new AppHost();
			MainActivity main = host.launchToMain(false);
			host.openFromMenu("About");
			LinearLayout inner = (LinearLayout) main.findViewById(R.id.aboutLayoutInner);
			// The fetch runs in the background, so the loop waits while the layout still has its
			// first two children. It tries up to 100 rounds, each a 50 ms sleep plus 100 ms of app
			// time.
			for (int i = 0; i < 100 && inner.getChildCount() == 2; i++) {
				Thread.sleep(50);
				host.run(100);
			}

			assertEquals(4, inner.getChildCount());
			TextView heading = (TextView) inner.getChildAt(0);
			TextView text = (TextView) inner.getChildAt(1);
			assertEquals("Why measure your runs", heading.getText().toString());
			// Headings take the button background colour and body text takes 0xFF212121.
			assertEquals(main.getResources().getColor(R.color.buttonBackgroundBo), heading.getCurrentTextColor());
			assertEquals(0xFF212121, text.getCurrentTextColor());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void blocksThatArriveAfterAboutWasLeftShowAtTheNextVisit() throws Exception {
		HttpServer server = TextApiServer.start(80, Paths.get("stubs/textapi/blocks.txt"));
		PausedExecutorService fetches = new PausedExecutorService();
		// Async tasks now queue on this executor, so the fetch is held back until runAll, after
		// About has been replaced by Drop In.
		ShadowPausedAsyncTask.overrideExecutor(fetches);
		try {
			AppHost host = new AppHost();
			MainActivity main = host.launchToMain(false);
			host.openFromMenu("About");
			host.openFromMenu("Drop In");
			fetches.runAll();
			host.idle();
			// The result that arrived while About was away shows on the next visit.
			host.openFromMenu("About");
			assertEquals(4, ((LinearLayout) main.findViewById(R.id.aboutLayoutInner)).getChildCount());
		} finally {
			server.stop(0);
		}
	}
}
