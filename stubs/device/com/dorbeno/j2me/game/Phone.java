// Stand-in for the phone the game runs on, under Robolectric: it creates GameApp through its
// lifecycle with window focus, does the GL thread's part (the renderer of each GL view gets
// onSurfaceCreated, onSurfaceChanged at 800x480 and onDrawFrame every frame, on GLStandIn),
// feeds accelerometer readings through the sensor manager, lets the media player open the sound
// resources, grants the permissions the manifest asks for as an install does, and turns taps, keys,
// tilts and presses of Android's own dialogs into the events the device would send.
package com.dorbeno.j2me.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.dorbeno.j2me.lib.gui.layout.ScreenLayout;
import com.dorbeno.j2me.lib.gui.layout.ScreenStack;
import com.dorbeno.j2me.lib.sys.Application;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.microedition.midlet.GLQueryRenderer;
import javax.microedition.midlet.MIDlet;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.SensorEventBuilder;

public class Phone
{
	public static final int cWidth = 800, cHeight = 480;
	public static final String cDeviceId = "490154203237518", cAndroidId = "5a1e0c7b3d9f2e41";

	public ActivityController<GameApp> controller;
	public GameApp app;
	public final GLStandIn gpu = new GLStandIn();
	/** Accelerometer reading in m/s2: lying flat on a table, screen up. */
	public float[] tilt = { 0f, 0f, 9.81f };
	private Sensor accelerometer;
	private GLSurfaceView.Renderer renderer;

	/** Creates the activity and shows the loading view, as the launcher does. */
	public Phone launch()
	{
		if (System.getProperty("log") != null)
			ShadowLog.stream = System.out;
		Context context = RuntimeEnvironment.getApplication();
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf((SensorManager)context.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
		try
		{
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			throw new IllegalStateException(e);
		}
		shadowOf((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(cDeviceId);
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, cAndroidId);
		// An hour long, so a looping track never comes round: Robolectric's player posts one more
		// completion event each time a looping track restarts, and they pile up in the main looper.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		controller = Robolectric.buildActivity(GameApp.class).create().start().resume().visible().windowFocusChanged(true);
		app = controller.get();
		return this;
	}

	/** Launches, loads on the loading view's renderer and switches to the game view. */
	public Phone start()
	{
		launch();
		GLQueryRenderer query = MIDlet.qview.renderer;
		query.onSurfaceCreated(gpu.gl, null);
		query.onSurfaceChanged(gpu.gl, cWidth, cHeight);
		long end = System.currentTimeMillis() + 600000;
		while (!MIDlet.doFinishedLoading)
		{
			if (System.currentTimeMillis() > end)
				throw new IllegalStateException("the game did not finish loading");
			query.onDrawFrame(gpu.gl);
			SystemClock.sleep(0);
			try { Thread.sleep(10); } catch (InterruptedException e) { }
		}
		sense();
		renderer = gameRenderer();
		renderer.onSurfaceCreated(gpu.gl, null);
		renderer.onSurfaceChanged(gpu.gl, cWidth, cHeight);
		return this;
	}

	private GLSurfaceView.Renderer gameRenderer()
	{
		try
		{
			Field f = app.view.getClass().getDeclaredField("renderer");
			f.setAccessible(true);
			return (GLSurfaceView.Renderer)f.get(app.view);
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** One accelerometer reading, as SensorManager delivers it. */
	public void sense()
	{
		shadowOf((SensorManager)app.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(tilt.clone()).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
	}

	/** Runs n frames: a sensor reading, the game view's frame, then 33 ms of the UI thread's messages. */
	public Phone frames(int n)
	{
		for (int i = 0; i < n; i++)
		{
			sense();
			renderer.onDrawFrame(gpu.gl);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
		}
		return this;
	}

	/** Runs frames until the condition holds, at most max. */
	public Phone until(BooleanSupplier condition, int max)
	{
		for (int i = 0; i < max && !condition.getAsBoolean(); i++)
			frames(1);
		return this;
	}

	/** Runs frames until the named screen is current and its opening transition is over, at most 300. */
	public Phone until(String screen)
	{
		return until(() -> screen.equals(screen()) && ScreenStack.screenState == 1, 300);
	}

	/** A field of the game's, private ones included, as tests and the start command look at them. */
	public static Object field(Class<?> c, Object holder, String name)
	{
		try
		{
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(holder);
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public static Object field(Class<?> c, String name)
	{
		return field(c, null, name);
	}

	/** The words a text element or layout shows, in order, separated by single spaces. */
	public static String text(com.dorbeno.j2me.lib.gui.control.GuiContainer c)
	{
		String s = "";
		if (c instanceof com.dorbeno.j2me.lib.gui.image.TextImage)
			s = (String)field(com.dorbeno.j2me.lib.gui.image.TextImage.class, c, "text");
		else if (c instanceof com.dorbeno.j2me.lib.gui.image.TextLayoutImage)
			s = text((ScreenLayout)field(com.dorbeno.j2me.lib.gui.image.TextLayoutImage.class, c, "textLayout"));
		else if (c instanceof com.dorbeno.j2me.lib.gui.layout.TextScrollLayout)
			s = text(((com.dorbeno.j2me.lib.gui.layout.TextScrollLayout)c).textLayout);
		else if (c instanceof ScreenLayout)
			for (Object item : ((ScreenLayout)c).controlList)
				s += " " + text((com.dorbeno.j2me.lib.gui.control.GuiContainer)item);
		return s.trim().replaceAll("\\s+", " ");
	}

	private void touch(int action, int x, int y)
	{
		long t = SystemClock.uptimeMillis();
		app.view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	public Phone down(int x, int y) { touch(MotionEvent.ACTION_DOWN, x, y); return frames(2); }
	public Phone move(int x, int y) { touch(MotionEvent.ACTION_MOVE, x, y); return frames(2); }
	public Phone up(int x, int y) { touch(MotionEvent.ACTION_UP, x, y); return frames(2); }

	/** A tap in screen pixels (800x480). */
	public Phone tap(int x, int y)
	{
		return down(x, y).up(x, y).frames(4);
	}

	/** Taps the middle of a control, given in the game's virtual pixels. */
	public Phone tap(com.dorbeno.j2me.lib.gui.control.GuiContainer c)
	{
		float sx = cWidth / (float)com.dorbeno.j2me.lib.gfx.BaseScreen.displayWidth, sy = cHeight / (float)com.dorbeno.j2me.lib.gfx.BaseScreen.displayHeight;
		return tap((int)((c.clipRect.x0 + c.clipRect.w / 2) * sx), (int)((c.clipRect.y0 + c.clipRect.h / 2) * sy));
	}

	/** Taps the middle of a control placed in a CellLayout or TextLayout, whose rectangle is kept relative to the layouts holding it. */
	public Phone tapIn(com.dorbeno.j2me.lib.gui.control.GuiContainer c)
	{
		int x = c.clipRect.x0 + c.clipRect.w / 2, y = c.clipRect.y0 + c.clipRect.h / 2;
		for (ScreenLayout p = c.parentLayout; p instanceof com.dorbeno.j2me.lib.gui.layout.CellLayout || p instanceof com.dorbeno.j2me.lib.gui.layout.TextLayout; p = p.parentLayout)
		{
			x += p.clipRect.x0;
			y += p.clipRect.y0;
		}
		float sx = cWidth / (float)com.dorbeno.j2me.lib.gfx.BaseScreen.displayWidth, sy = cHeight / (float)com.dorbeno.j2me.lib.gfx.BaseScreen.displayHeight;
		return tap((int)(x * sx), (int)(y * sy));
	}

	public static int keyCode(String name)
	{
		switch (name)
		{
			case "BACK": return KeyEvent.KEYCODE_BACK;
			case "MENU": return KeyEvent.KEYCODE_MENU;
			case "UP": return KeyEvent.KEYCODE_DPAD_UP;
			case "DOWN": return KeyEvent.KEYCODE_DPAD_DOWN;
			case "LEFT": return KeyEvent.KEYCODE_DPAD_LEFT;
			case "RIGHT": return KeyEvent.KEYCODE_DPAD_RIGHT;
			case "CENTER": return KeyEvent.KEYCODE_DPAD_CENTER;
		}
		throw new IllegalArgumentException("no key " + name);
	}

	/** Presses a key, holds it for n frames and lets it go. */
	public Phone key(String name, int n)
	{
		if (name.equals("HOME"))
			return pauseAndResume();	// the home key leaves the app; the launcher brings it back
		int code = keyCode(name);
		app.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
		frames(n);
		app.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
		return frames(4);
	}

	public Phone key(String name) { return key(name, 2); }

	/** Presses the button of that name on the Android dialog on top (not one of the game's own dialogs). */
	public Phone press(String button)
	{
		AlertDialog d = (AlertDialog)ShadowAlertDialog.getLatestAlertDialog();
		for (int which : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE })
			if (d != null && d.isShowing() && d.getButton(which).getText().toString().equals(button))
				d.getButton(which).performClick();
		return frames(4);
	}

	public Phone tilt(float x, float y, float z)
	{
		tilt = new float[] { x, y, z };
		// The game's sensor listener takes a reading only every 16 ms of real time, and filters it.
		for (int i = 0; i < 8; i++)
		{
			try { Thread.sleep(17); } catch (InterruptedException e) { }
			frames(1);
		}
		return this;
	}

	/** Leaves the app (home key) and comes back. */
	public Phone pauseAndResume()
	{
		controller.pause();
		controller.resume();
		return frames(4);
	}

	/** The name under which the game holds a screen: its field in FrontEnd or GameScreen, else its class. */
	public static String name(Object screen)
	{
		if (screen == null)
			return "none";
		for (Class<?> c : new Class<?>[] { FrontEnd.class, GameScreen.class, HiscoreScreen.class, GameOverScreen.class, IAPScreen.class })
		{
			for (Field f : c.getDeclaredFields())
			{
				if (f.getName().equals("currentDialog"))
					continue;	// the holder of the dialog, not its name
				try
				{
					f.setAccessible(true);
					Object holder = Modifier.isStatic(f.getModifiers()) ? null : (c == GameScreen.class ? GameApp.gameScreen : c == HiscoreScreen.class ? FrontEnd.screenHiscores : null);
					if ((holder != null || Modifier.isStatic(f.getModifiers())) && f.get(holder) == screen)
						return f.getName();
				}
				catch (ReflectiveOperationException | RuntimeException e)
				{
				}
			}
		}
		return screen.getClass().getSimpleName();
	}

	public static String screen() { return name(ScreenStack.currentContainer); }

	/** The dialog shown: FrontEnd's, else the game's own (GameScreen.currentDialog) while the game is the screen. */
	public static Object shownDialog()
	{
		return ScreenStack.currentDialog != null ? ScreenStack.currentDialog : (GameApp.gameScreen != null && ScreenStack.currentContainer == GameApp.gameScreen) ? GameScreen.currentDialog : null;
	}

	public static String dialog() { return name(shownDialog()); }

	/** What the phone's screen shows, in words. */
	public static String state()
	{
		String s = "screen " + screen() + ", dialog " + dialog();
		if (GameApp.gameScreen != null && ScreenStack.currentContainer == GameApp.gameScreen && GameLogic.player != null)
			s += ", score " + GameScreen.game.playerScore + ", time " + GameScreen.game.gameTime / 1000 + "s, shark level " + GameObj.sharkLevel
					+ ", health " + (GameLogic.player.fpHealth >> 16) + (GameLogic.player.facingLeft ? ", facing left" : ", facing right");
		if (GameApp.gameScreen != null && ScreenStack.currentContainer == GameApp.gameScreen && GameLogic.player != null)
		{
			int health = GameLogic.player.fpHealth, warning = health <= 0 ? GameScreen.randDeathMsg + 2 : health < GameObj.cfpHealthWarningLevelCritical ? 1 : health < GameObj.cfpHealthWarningLevelLow ? 0 : -1;
			if (warning != -1)
				s += ", " + text(GameScreen.textHealthLow[warning]);
			for (EatText t : GameScreen.vecEatText)
				s += " \"" + String.join(" ", (String[])field(EatText.class, t, "lines")) + "\"" + (t.ach != -1 ? " (achievement)" : "");
		}
		Object d = shownDialog();
		if (d instanceof com.dorbeno.j2me.lib.gui.layout.TextLayout)
			s += " \"" + text((ScreenLayout)d) + "\"";
		if (d != null && d == GameScreen.cellGameOver)
			s += " \"" + ((Boolean)field(GameScreen.class, GameApp.gameScreen, "showIntroCount") ? text(GameScreen.textIntroCount) + " " : "") + text(GameScreen.textIntroMessage) + "\"";
		HiscoreEntry entry = GameOverScreen.hiscoreEntry;
		if (entry != null && d == entry)
			s += " \"" + text(((com.dorbeno.j2me.lib.gui.control.GuiControl)field(HiscoreEntry.class, entry, "ctrlTitle")).controlImage) + "\", name " + GameScreen.strPlayerName;
		if (entry != null && d == entry.keyboard)
			s += ", keyboard '" + entry.keyboard.strText + "'";
		HiscoreScreen h = FrontEnd.screenHiscores;
		if (h != null && ScreenStack.currentContainer == h)
			s += ", table " + h.currentTable + ": ranks " + text(h.textHiscorePlace) + ", scores " + text(h.textHiscoreScore) + ", names " + text(h.textHiscoreName)
					+ (h.currentTable != 0 && HiscoreScreen.globalPosition != -1 ? ", player's row " + HiscoreScreen.globalPosition : "")
					+ (h.ctrlPrev.greyed ? "" : ", PREV") + (h.ctrlNext.greyed ? "" : ", NEXT");
		if (FrontEnd.screenOnlineProfile != null && ScreenStack.currentContainer == FrontEnd.screenOnlineProfile)
			s += ", user name " + text(ScreenOnlineProfile.textUserName) + (ScreenOnlineProfile.iconTickUserName.image == 1 ? " (tick)" : " (cross)")
					+ ", email " + text(ScreenOnlineProfile.textEmailAddress) + (ScreenOnlineProfile.iconTickEmailAddress.image == 1 ? " (tick)" : " (cross)")
					+ ", part 1 " + text(ScreenOnlineProfile.textPartScore[0]) + (ScreenOnlineProfile.iconTickScores[0].image == 1 ? " (tick)" : " (cross)")
					+ (ScreenStack.currentDialog == ScreenOnlineProfile.keyboard ? ", keyboard '" + ScreenOnlineProfile.keyboard.strText + "'" : "");
		if (FrontEnd.screenAchievements != null && ScreenStack.currentContainer == FrontEnd.screenAchievements)
			s += ", progress " + FrontEnd.screenAchievements.getAchPercentage() + "%, rows " + FrontEnd.screenAchievements.getNumOfAchsVisible() + ", scrolled " + FrontEnd.screenAchievements.scrollY;
		if (FrontEnd.screenOptions != null && ScreenStack.currentContainer == FrontEnd.screenOptions)
			s += ", " + (FrontEnd.dpad_enabled ? "TOUCH" : "TILT") + ", sound " + FrontEnd.sound + ", vibrate " + FrontEnd.vibration + ", sensitivity " + FrontEnd.tilt_sensitivity;
		for (String t : new String[] { "textAbout", "textControls", "textCredits", "screenTips" })
			if (ScreenStack.currentContainer == field(FrontEnd.class, t))
				s += t.equals("screenTips") ? ", tip " + ((TipScreen)ScreenStack.currentContainer).tip : t.equals("textCredits") ? ", scrolled " + ((com.dorbeno.j2me.lib.gui.layout.TextLayout)ScreenStack.currentContainer).iYScroll : " \"" + text(ScreenStack.currentContainer) + "\"";
		android.view.View ad = GameApp.instance == null ? null : GameApp.instance.findViewById(com.fgol.sharkfree.R.id.adview);
		s += (ad != null && ad.getVisibility() == android.view.View.VISIBLE ? ", banner" : "") + (com.dorbeno.j2me.lib.snd.SoundBank.musicGetCurrent() != -1 ? ", music " + com.dorbeno.j2me.lib.snd.SoundBank.musicGetCurrent() : "");
		AlertDialog alert = (AlertDialog)ShadowAlertDialog.getLatestAlertDialog();
		if (alert != null && alert.isShowing())
			s += ", message \"" + shadowOf(alert).getTitle() + "\" \"" + shadowOf(alert).getMessage() + "\" [" + alert.getButton(DialogInterface.BUTTON_POSITIVE).getText() + "] [" + alert.getButton(DialogInterface.BUTTON_NEGATIVE).getText() + "]";
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (opened != null)
			s += ", opened " + opened.getDataString();
		ShadowVibrator vibrator = shadowOf((android.os.Vibrator)RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE));
		if (vibrator.getMilliseconds() > 0)
			s += ", vibrated " + vibrator.getMilliseconds() + " ms";
		ShadowVibrator.reset();	// each step reports its own vibration
		return s;
	}
}
