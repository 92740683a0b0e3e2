package com.dorbeno.j2me.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(GameTestRunner.class)
public class GameRulesTest
{
	@Test
	public void blowfishSightDynamiteThrowAndRandomBloodFollowTheirTables()
	{
		new Phone().start();
		GameApp.gameScreen.newGame();
		GameLogic game = GameScreen.game;
		GameObj player = GameLogic.player;

		// A blowfish 7 units in front of the shark, facing it, sees it (10 units across, 4 up and down) and puffs up
		GameObj blowfish = game.allocateGameObj();
		blowfish.initNewObj(7, player.fpPos[0] + 7 * 65536, player.fpPos[1], -1, -1);
		blowfish.facingLeft = true;
		blowfish.process();
		assertEquals(7, blowfish.aiState);

		// Dynamite is thrown up at 7 to 8 units a second
		for (int i = 0; i < 10; i++)
		{
			GameObj dynamite = game.allocateGameObj();
			dynamite.initDynamite(player);
			assertTrue(dynamite.fpVel[1] >= -8 * 65536 && dynamite.fpVel[1] <= -7 * 65536);
		}

		// The shark's random blood comes on a share of the rolls (bloodTable's percentage), not on every one
		int bleeds = 0;
		for (int i = 0; i < 40; i++)
		{
			GameScreen.effects.reset();
			player.spawnRandomBlood();
			for (boolean active : Effects.active)
			{
				if (active)
				{
					bleeds++;
					break;
				}
			}
		}
		assertTrue(bleeds > 0 && bleeds < 40);

		// A multi-kill (3 kills within 5 seconds for type 0) needs all its kills, also early in a game
		game.gameTime = 1000;
		assertFalse(game.updateMultiKill(0));
		game.gameTime = 2000;
		assertFalse(game.updateMultiKill(0));
		game.gameTime = 3000;
		assertTrue(game.updateMultiKill(0));
	}
}
