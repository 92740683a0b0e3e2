/*
 * Tests the upgrades screen and its purchases. openUpgrades brings a phone to the screen,
 * getJarPurchase delivers a successful GetJar purchase to the app's receiver, buttons lists the
 * buy dialog's controls in order, and banner reads the ad view's visibility. Upgrades are paid for
 * with credit from watched AdColony videos or by GetJar product id; FrontEnd records each one as
 * bought and enabled, and IAPScreen's buttons switch owned upgrades on and off. The tests also
 * check the upgrades' effects in a game and that credit and purchases survive a restart.
 */
package com.dorbeno.j2me.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;

import com.dorbeno.j2me.lib.gui.control.GuiControl;
import com.dorbeno.j2me.lib.gui.image.IconImage;
import com.fgol.sharkfree.R;
import com.getjar.sdk.response.PurchaseSucceededResponse;
import com.jirbo.adcolony.AdColony;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(GameTestRunner.class)
public class UpgradesTest
{
	private static Phone openUpgrades()
	{
		Phone phone = new Phone().start();
		phone.frames(10).tap(400, 240).until("menuMain");
		phone.tap((GuiControl)Phone.field(FrontEnd.class, "controlPlay")).until("screenIAP");
		return phone;
	}

	/** What GetJar sends to the app's receiver when the user has paid for a product. */
	private static void getJarPurchase(Phone phone, String productId)
	{
		Bundle result = new Bundle();
		result.putSerializable("response", new PurchaseSucceededResponse(productId, "?"));
		// Result code 0 with the response under the key "response"; the asserts right after each
		// call rely on it being handled by then.
		phone.app.mRewardsReceiver.send(0, result);
	}

	private static List<Object> buttons()
	{
		List<Object> buttons = new ArrayList<Object>();
		// Keeps only GuiControl entries, in controlList order, so comparisons check both which
		// buttons appear and their order.
		for (Object c : IAPScreen.buyDialog.controlList)
			if (c instanceof GuiControl)
				buttons.add(c);
		return buttons;
	}

	private static int banner(Phone phone)
	{
		return phone.app.findViewById(R.id.adview).getVisibility();
	}

	@Test
	public void anUpgradeNotOwnedOpensItsDialogWhichNotYetCloses()
	{
		Phone phone = openUpgrades();
		phone.tapIn(IAPScreen.ctrlIAPSize);
		assertSame(IAPScreen.buyDialog, FrontEnd.currentDialog);
		String text = Phone.text(IAPScreen.buyDialog);
		assertTrue(text, text.startsWith("Mega Shark Shark not big enough?"));
		// The dialog ends with its two prices: 120 GetJar gold or 15 videos here, 60 gold or 5
		// videos for ad removal, with no videos watched yet.
		assertTrue(text, text.endsWith("120 GetJar gold 0 of 15 videos"));
		assertEquals(Arrays.asList(IAPScreen.ctrlEarnWithGetJar, IAPScreen.ctrlEarnWithAdColony, IAPScreen.ctrlBack), buttons());
		phone.tapIn(IAPScreen.ctrlBack);
		assertNull(FrontEnd.currentDialog);

		phone.tap(IAPScreen.ctrlRemoveAds);
		text = Phone.text(IAPScreen.buyDialog);
		assertTrue(text, text.startsWith("Ad Removal Want to get rid of annoying banner ads?"));
		assertTrue(text, text.endsWith("60 GetJar gold 0 of 5 videos"));
	}

	@Test
	public void videosEarnCreditThatCashesInAndGetJarPurchasesBuyTheirProduct()
	{
		Phone phone = new Phone().start();
		phone.frames(10).tap(400, 240).until("menuMain");
		assertEquals(View.VISIBLE, banner(phone));
		phone.tap((GuiControl)Phone.field(FrontEnd.class, "controlPlay")).until("screenIAP");
		for (int i = 1; i <= 5; i++)
		{
			// AdColony closes the dialog at once; the credit rises by one only when
			// finishPendingVideo reports a finished video.
			phone.tap(IAPScreen.ctrlRemoveAds).tapIn(IAPScreen.ctrlEarnWithAdColony);
			assertNull(FrontEnd.currentDialog);
			assertEquals(i - 1, FrontEnd.instance.getCredit());
			assertTrue(AdColony.finishPendingVideo());
			assertEquals(i, FrontEnd.instance.getCredit());
		}
		phone.tap(IAPScreen.ctrlRemoveAds);
		// With five videos credited, enough for ad removal, the dialog offers Cash In in place of
		// the two earn buttons.
		assertEquals(Arrays.asList(IAPScreen.ctrlCashIn, IAPScreen.ctrlBack), buttons());
		phone.tapIn(IAPScreen.ctrlCashIn);
		assertNull(FrontEnd.currentDialog);
		// Cashing in buys and enables upgrade 4, spends the whole credit, hides the button and
		// hides the menu's banner.
		assertTrue(FrontEnd.instance.isCheatBought(4) && FrontEnd.instance.isCheatEnabled(4));
		assertEquals(0, FrontEnd.instance.getCredit());
		assertTrue(IAPScreen.ctrlRemoveAds.hidden);
		phone.key("BACK").until("menuMain");
		assertEquals(View.GONE, banner(phone));
		phone.tap((GuiControl)Phone.field(FrontEnd.class, "controlPlay")).until("screenIAP");

		phone.tapIn(IAPScreen.ctrlIAPBlood).tapIn(IAPScreen.ctrlEarnWithGetJar);
		assertNull(FrontEnd.currentDialog);
		assertFalse(FrontEnd.instance.isCheatBought(1));
		// Choosing GetJar buys nothing yet; only the arriving purchase of "12312" buys and enables
		// upgrade 1.
		getJarPurchase(phone, "12312");
		assertTrue(FrontEnd.instance.isCheatBought(1) && FrontEnd.instance.isCheatEnabled(1));
		assertSame(Phone.field(IAPScreen.class, FrontEnd.screenIAP, "gfxIAPOn"), ((IconImage)IAPScreen.ctrlBloodButton.controlImage).imgSeq);
		// Afterwards only upgrades 1 and 4 are set in both arrays.
		getJarPurchase(phone, "99999");
		assertEquals("[false, true, false, false, true]", Arrays.toString(FrontEnd.cheatsBought));
		assertEquals("[false, true, false, false, true]", Arrays.toString(FrontEnd.cheatsEnabled));
	}

	@Test
	public void anOwnedUpgradesButtonSwitchesItOnAndOff()
	{
		Phone phone = openUpgrades();
		getJarPurchase(phone, "39487");
		Object on = Phone.field(IAPScreen.class, FrontEnd.screenIAP, "gfxIAPOn");
		assertSame(on, ((IconImage)IAPScreen.ctrlMapButton.controlImage).imgSeq);
		// For an owned upgrade, the on/off button opens no dialog and switches it off; the
		// upgrade's own control switches it back on.
		phone.tapIn(IAPScreen.ctrlMapButton);
		assertNull(FrontEnd.currentDialog);
		assertFalse(FrontEnd.instance.isCheatEnabled(2));
		assertSame(Phone.field(IAPScreen.class, FrontEnd.screenIAP, "gfxIAPOff"), ((IconImage)IAPScreen.ctrlMapButton.controlImage).imgSeq);
		phone.tapIn(IAPScreen.ctrlIAPMap);
		assertTrue(FrontEnd.instance.isCheatEnabled(2));
		assertSame(on, ((IconImage)IAPScreen.ctrlMapButton.controlImage).imgSeq);
	}

	@Test
	public void eachUpgradeTakesEffect()
	{
		Phone phone = openUpgrades();
		getJarPurchase(phone, "23413");
		getJarPurchase(phone, "12312");
		getJarPurchase(phone, "39487");
		phone.tapIn(IAPScreen.ctrlPlay).until("textInitialCalibrate");
		phone.tapIn((GuiControl)Phone.field(FrontEnd.class, "controlCalibrate")).until(() -> GameScreen.game.gameState == 2, 600).frames(1);
		// With these three purchases the shark starts at the last entry of sharkTable, the map
		// control shows, and a small blood effect with count 2 yields eight of the largest blood
		// effects.
		assertEquals(GameObj.sharkTable.length - 1, GameObj.sharkLevel);
		assertFalse(GameScreen.ctrlMap.hidden);
		GameScreen.effects.reset();
		GameScreen.effects.create(Effects.ePresetBloodSmall, 2, 0, 0);
		int blood = 0;
		for (int i = 0; i < Effects.cMaxEffects; i++)
			if (Effects.active[i] && Effects.presetID[i] == Effects.ePresetBloodXXLarge)
				blood++;
		assertEquals(8, blood);

		phone.key("MENU");
		assertTrue(GameScreen.isPaused());
		assertEquals(View.VISIBLE, banner(phone));
		phone.tapIn(GameScreen.ctrlPauseResume).until(() -> !GameScreen.isPaused(), 100);
		// A score of 13000 brings up the upsell dialog within two frames; the purchase delivered
		// while it shows closes it, the game runs on, and the pause menu then shows no banner.
		GameScreen.game.playerScore = 13000;
		phone.frames(2);
		assertSame(GameScreen.dialogUpsell, GameScreen.currentDialog);
		getJarPurchase(phone, "56032");
		assertNull(GameScreen.currentDialog);
		int time = GameScreen.game.gameTime;
		phone.frames(10);
		assertTrue(GameScreen.game.gameTime > time);
		phone.key("MENU");
		assertTrue(GameScreen.isPaused());
		assertEquals(View.GONE, banner(phone));
	}

	@Test
	public void creditAndUpgradesAreKeptAcrossARestart()
	{
		Phone phone = openUpgrades();
		phone.tapIn(IAPScreen.ctrlIAPSize).tapIn(IAPScreen.ctrlEarnWithAdColony);
		AdColony.finishPendingVideo();
		getJarPurchase(phone, "12312");
		phone.tapIn(IAPScreen.ctrlBloodButton);
		phone.controller.pause();
		// A restart: the credit is as declared, and GameApp.load builds a new FrontEnd, with no
		// upgrades, then reads the options that pauseApp saved.
		FrontEnd.instance.setCredit(0);
		phone.app.load();
		phone.controller.resume();
		phone.frames(10).tap(400, 240).until("menuMain");
		phone.tap((GuiControl)Phone.field(FrontEnd.class, "controlPlay")).until("screenIAP");
		// Only the blood upgrade is bought after the restart, and it stays off because its button
		// was switched off before the pause.
		assertEquals("[false, true, false, false, false]", Arrays.toString(FrontEnd.cheatsBought));
		assertEquals("[false, false, false, false, false]", Arrays.toString(FrontEnd.cheatsEnabled));
		phone.tapIn(IAPScreen.ctrlIAPSize);
		String text = Phone.text(IAPScreen.buyDialog);
		// The one video's credit is back although it was set to 0 before load.
		assertTrue(text, text.endsWith("120 GetJar gold 1 of 15 videos"));
	}
}
