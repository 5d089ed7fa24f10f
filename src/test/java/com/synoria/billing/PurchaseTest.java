/*
 * Drives purchases. JavaBuyProduct gets a transaction number from the test server and starts
 * PurchaseActivity with it; that activity answers Synoria with an intent, and the engine then
 * receives OnBuyPremiumResult(category, code). Code 0 appears when the payment plugin answers
 * paid, and 4 when it answers unpaid, when the server is down and when a second buy comes while
 * one is pending.
 */
package com.synoria.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sun.net.httpserver.HttpServer;
import com.synoria.CTopWnd;
import com.synoria.Synoria;
import com.synoria.SynoriaHost;
import com.unionpay.plugin.UnionPayPlugin;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import tnserver.TnServer;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest
{
	private HttpServer server;

	/**
	 * Resets the plugin to unpaid and stops any server, so each test starts from the same state.
	 */
	@After
	public void stop()
	{
		UnionPayPlugin.setAnswerPaid(false);
		if (server != null)
			server.stop(0);
	}

	/** Buys three months of navigation and plays the host: PurchaseActivity, then its answer to Synoria. */
	private void buy(boolean serverUp) throws Exception
	{
		// The server listens on the port given by the tn.port system property.
		if (serverUp)
			server = TnServer.start(Integer.getInteger("tn.port"));
		ActivityController<Synoria> app = SynoriaHost.start();
		app.get().m_wTopWnd.JavaBuyProduct(CTopWnd.PRODUCT_CATEGORY_NAVIGATION, CTopWnd.PRODUCT_NAV_THREE_MONTHS, "");
		long end = System.currentTimeMillis() + 10000;
		Intent purchase = null;
		// Polls for up to 10 s until PurchaseActivity has been started or an alert dialog appears,
		// which is what happens when the server is down.
		while (purchase == null && System.currentTimeMillis() < end && ShadowAlertDialog.getLatestAlertDialog() == null)
		{
			SynoriaHost.waitForEngine("", 20);
			purchase = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		if (!serverUp)
			return;
		assertNotNull(purchase);
		assertEquals(PurchaseActivity.class.getName(), purchase.getComponent().getClassName());
		// The transaction number starts with "1E" followed by the IMEI, the device id string with
		// "1" in front.
		assertTrue(purchase.getStringExtra("tn").startsWith("1E" + SynoriaHost.IMEI));
		// PurchaseActivity finishes at once after starting its answer intent, which is then passed
		// to Synoria as a new intent, as the system would.
		PurchaseActivity pay = Robolectric.buildActivity(PurchaseActivity.class, purchase).setup().get();
		SynoriaHost.waitForEngine("", 20);
		Intent answer = shadowOf(pay).getNextStartedActivity();
		assertTrue(pay.isFinishing());
		app.newIntent(answer);
	}

	@Test
	public void purchaseAnsweredUnpaid() throws Exception
	{
		buy(true);
		assertTrue(SynoriaHost.engine().toString(), SynoriaHost.waitForEngine("OnBuyPremiumResult(0, 4)", 5000));
	}

	@Test
	public void purchasePaidWhenPluginSetToPay() throws Exception
	{
		UnionPayPlugin.setAnswerPaid(true);
		buy(true);
		assertTrue(SynoriaHost.engine().toString(), SynoriaHost.waitForEngine("OnBuyPremiumResult(0, 0)", 5000));
	}

	@Test
	public void serverDownShowsErrorAndFails() throws Exception
	{
		buy(false);
		assertTrue(SynoriaHost.engine().toString(), SynoriaHost.waitForEngine("OnBuyPremiumResult(0, 4)", 5000));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void secondBuyWhilePendingIsRefusedAtOnce() throws Exception
	{
		// The traffic purchase stays pending with no server, so the navigation buy is refused
		// within 100 ms with category 0 and code 4.
		CTopWnd wnd = SynoriaHost.start().get().m_wTopWnd;
		wnd.JavaBuyProduct(CTopWnd.PRODUCT_CATEGORY_TRAFFICINFO, CTopWnd.PRODUCT_TRFCINFO_PERPETUAL, "");
		wnd.JavaBuyProduct(CTopWnd.PRODUCT_CATEGORY_NAVIGATION, CTopWnd.PRODUCT_NAV_PERPETUAL, "");
		assertTrue(SynoriaHost.waitForEngine("OnBuyPremiumResult(0, 4)", 100));
		// the pending one, with no server, fails later in its own category
		assertTrue(SynoriaHost.waitForEngine("OnBuyPremiumResult(1, 4)", 10000));
	}
}
