/*
 * Robolectric tests that launch the app through its splash and go-premium screens into
 * MainActivity, or open the in-app test screen, with IabHelper's static paid flag deciding whether
 * a purchase succeeds. TestStore.pay sets the flag before launch, and the @After method clears it
 * and the owned set so that no purchase carries into the next test. The state after a purchase is
 * read from MainActivity, its ad view and the stored premium preference.
 */
package com.welroro.library.inapputil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.welroro.library.AppHost;
import com.welroro.library.R;
import com.welroro.library.activities.GoPremiumActivity;
import com.welroro.library.activities.InAppImplementationActivity;
import com.welroro.library.activities.MainActivity;
import com.welroro.library.util.AppInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1, 2 and 17: launch, go premium and the in-app test screen, through the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

	private final AppHost host;

	public PremiumTest() throws Exception {
		host = new AppHost();
	}

	@After
	public void unpaid() {
		TestStore.reset();
	}

	/**
	 * GoPremiumActivity must not be on top after 2900 but must be after 300 more, which places its
	 * arrival between 2900 and 3200 after launch.
	 */
	private GoPremiumActivity goPremiumAfterSplash() throws Exception {
		host.launch();
		host.run(2900);
		assertFalse(host.top() instanceof GoPremiumActivity);
		host.run(300);
		return (GoPremiumActivity) host.top();
	}

	@Test
	public void launchShowsGoPremiumAfterThreeSecondsAndClosingItBringsMainWithAds() throws Exception {
		goPremiumAfterSplash().findViewById(R.id.btn_close_go_premium).performClick();
		host.run(200);

		MainActivity main = (MainActivity) host.top();
		assertFalse(main.isUserSubscribed());
		View adView = main.findViewById(R.id.adView);
		assertTrue(adView.isShown());
	}

	@Test
	public void unpaidPurchaseToastsAnErrorAndKeepsPremiumOff() throws Exception {
		goPremiumAfterSplash().findViewById(R.id.btn_go_premium).performClick();
		host.run(200);

		// With paid left false the purchase fails, shows this toast, and leaves both the
		// subscription and the stored premium flag off.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error purchasing."));
		MainActivity main = (MainActivity) host.top();
		assertFalse(main.isUserSubscribed());
		assertFalse(AppInfo.getSharedPreference(main).getPremium());
	}

	@Test
	public void paidPurchaseSubscribesWithoutAdsAndTheNextLaunchGoesStraightToMain() throws Exception {
		TestStore.pay();
		goPremiumAfterSplash().findViewById(R.id.btn_go_premium).performClick();
		host.run(200);

		MainActivity main = (MainActivity) host.top();
		assertTrue(main.isUserSubscribed());
		assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());
		assertTrue(AppInfo.getSharedPreference(main).getPremium());

		// A new AppHost is the next launch; 3200 is past the point where an unpaid launch shows
		// GoPremiumActivity, so finding MainActivity on top shows that screen was skipped.
		AppHost next = new AppHost();
		next.launch();
		next.run(3200);
		assertTrue(((MainActivity) next.top()).isUserSubscribed());
	}

	@Test
	public void inAppTestScreenLogsThePriceOfTheTestSku() throws Exception {
		host.start(new Intent(RuntimeEnvironment.getApplication(), InAppImplementationActivity.class));
		host.idle();

		// Any item under this tag with exactly this message sets logged, and the |= keeps it true
		// once found.
		boolean logged = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("InAppImplementationActivity")) {
			logged |= item.msg.equals("applePrice isEUR 0.99");
		}
		assertTrue(logged);
	}
}
