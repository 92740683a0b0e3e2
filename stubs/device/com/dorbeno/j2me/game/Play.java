// The start command's driver: runs the game on the Phone and performs the steps given in the
// system property "steps" (separated by ';'): frames N, tap X Y, down X Y, move X Y, up X Y,
// key BACK|MENU|UP|DOWN|LEFT|RIGHT|CENTER|HOME [N], tilt X Y Z, press BUTTON (of an Android
// dialog). After each step it prints the screen. The phone's storage (the game's private files and
// preferences) is kept in target/phone between runs; MessageServer serves stubs/messages.
package com.dorbeno.j2me.game;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(GameTestRunner.class)
public class Play
{
	@Test
	public void play()
	{
		File storage = new File("target/phone"), data = RuntimeEnvironment.getApplication().getDataDir();
		for (String dir : new String[] { "files", "shared_prefs" })
			copy(new File(storage, dir), new File(data, dir));
		MessageServer.serve(new File("stubs/messages"));
		Phone phone = new Phone().start();
		System.out.println("started: " + Phone.state());
		for (String step : System.getProperty("steps", "frames 30").split(";"))
		{
			String[] w = step.trim().split("\\s+");
			if (w[0].isEmpty())
				continue;
			switch (w[0])
			{
				case "frames": phone.frames(Integer.parseInt(w[1])); break;
				case "tap": phone.tap(Integer.parseInt(w[1]), Integer.parseInt(w[2])); break;
				case "down": phone.down(Integer.parseInt(w[1]), Integer.parseInt(w[2])); break;
				case "move": phone.move(Integer.parseInt(w[1]), Integer.parseInt(w[2])); break;
				case "up": phone.up(Integer.parseInt(w[1]), Integer.parseInt(w[2])); break;
				case "key": phone.key(w[1], w.length > 2 ? Integer.parseInt(w[2]) : 2); break;
				case "tilt": phone.tilt(Float.parseFloat(w[1]), Float.parseFloat(w[2]), Float.parseFloat(w[3])); break;
				case "press": phone.press(step.trim().substring(6).trim()); break;
				default: throw new IllegalArgumentException("unknown step: " + step);
			}
			System.out.println(step.trim() + ": " + Phone.state());
		}
		for (String dir : new String[] { "files", "shared_prefs" })
			copy(new File(data, dir), new File(storage, dir));
	}

	private static void copy(File from, File to)
	{
		try
		{
			from.mkdirs();
			to.mkdirs();
			for (File f : to.listFiles())
				f.delete();
			for (File f : from.listFiles())
				Files.copy(f.toPath(), new File(to, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
