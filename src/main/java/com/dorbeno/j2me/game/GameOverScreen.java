/*
 * Shows the end-of-game panel with replay and menu buttons, then drops an icon for each collected
 * bonus item from the panel's middle to the bottom of the display. open builds the icon list from
 * a bitmask and resets the shared timer. process advances that timer and moves the falling icons,
 * and paint draws the icons revealed so far, before the panel's own controls. controlExecuted
 * routes button presses: if the score earned a hiscore place, a name-entry dialog opens first and
 * its controls also report back here; otherwise play returns to the menu or restarts.
 */
package com.dorbeno.j2me.game;

import android.util.Log;

import com.dorbeno.j2me.lib.gfx.BaseScreen;
import com.dorbeno.j2me.lib.gfx.ImageSequence;
import com.dorbeno.j2me.lib.gui.Transition;
import com.dorbeno.j2me.lib.gui.control.ControlHandler;
import com.dorbeno.j2me.lib.gui.control.GuiControl;
import com.dorbeno.j2me.lib.gui.image.AnimImage;
import com.dorbeno.j2me.lib.gui.image.IconImage;
import com.dorbeno.j2me.lib.gui.layout.CellLayout;
import com.dorbeno.j2me.lib.gui.layout.ScreenLayout;
import com.dorbeno.j2me.lib.gui.layout.TextLayout;
import com.dorbeno.j2me.lib.snd.SoundBank;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

class GameOverScreen extends CellLayout implements ControlHandler{
	public static GuiControl
		ctrlGameOverReplay 		= new GuiControl( true ),
		ctrlGameOverReturnToMenu = new GuiControl( true ),
		ctrlPart2 = new GuiControl( true );

	public static TextLayout textEaten = new TextLayout();
	
	public static ImageSequence gfxShark;
	public static AnimImage animShark;
	public static Transition transShark;
	
	public static HiscoreEntry hiscoreEntry;
	/**
	 * Elapsed time since open, in 16.16 fixed point, built from GameApp.fp_deltatime; process and
	 * paint both derive how many icons to show from it.
	 */
	int time = 0;
	
	/**
	 * Bonus icons in ascending bit order, so the lowest collected item falls first.
	 */
	Vector vecBonus = new Vector();
	
	public GameOverScreen() {
		super(2);
		// Routes this screen's control presses to controlExecuted below.
		controlHandler = this;
		
		if (FrontEnd.gfxMenuReplay==null){
			Log.i("HungryShark","Assertion Failure: FrontEnd.gfxMenuReplay!=null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/GameOverScreen.java[47]");
			try { throw new Exception(); } catch (Exception e){ e.printStackTrace(); }
		}
		if (FrontEnd.gfxMenuMenu==null){
			Log.i("HungryShark","Assertion Failure: FrontEnd.gfxMenuMenu!=null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/GameOverScreen.java[48]");
			try { throw new Exception(); } catch (Exception e){ e.printStackTrace(); }
		}
		ctrlGameOverReplay.controlImage = new MenuImage(FrontEnd.gfxMenuReplay,0);
		ctrlGameOverReturnToMenu.controlImage = new MenuImage(FrontEnd.gfxMenuMenu,0);
		ctrlPart2.controlImage = new MenuImage(FrontEnd.gfxUpsellPart2,0);
    	ctrlPart2.initialise();
		
		if (gfxShark==null){
			Log.i("HungryShark","Assertion Failure: gfxShark!=null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/GameOverScreen.java[55]");
			try { throw new Exception(); } catch (Exception e){ e.printStackTrace(); }
		}
		animShark = new AnimImage(gfxShark,6);
		animShark.pingpong = true;		

		setRow(0,1,2);
		setRow(1,2,1);
		textEaten.iLayoutFlags = 1;
		
		setCell(1, 0, ctrlGameOverReplay , 1 , 3 );
		setCell(1, 1, ctrlGameOverReturnToMenu , 1 , 3);
		layout();
	}

	public void open(){
		super.open();
		
		//Create the bonus items that need picking up
		controlList.removeAllElements();
		vecBonus.removeAllElements();
		int num=0;
		for (int n=0; n<10; n++){
			// Each of the low ten mask bits marks one collected item; a mask of 5 (bits 0 and 2)
			// yields icons for frames 0 and 2.
			if ((GameObj.playerWhichBonusItemsCollected & (1<<n)) != 0){ //got this bonus
				IconImage bonus = new IconImage(AnimData.animSets[23][0], n);
				// Icons start at the vertical middle of this panel and fall from there.
				bonus.clipRect.y0  = (short)( this.clipRect.y0 + this.clipRect.h / 2); 
				
				num++;
				vecBonus.addElement(bonus);
			}
		}
		
		if (num>0){
			animShark.clipRect.y0 = 0;
			
			addControl(animShark);
			FrontEnd.doTransition(animShark, 20, 2000, 400);
		}

		time = 0;
		// Plays a looping sound only when the final score is above achievements[1].
		if (GameLogic.achievements[1]<GameScreen.game.playerScore) SoundBank.sfxPlay(41,true,100,0);
	}
	public void close(){
		super.close();
	}
	
	public void process(){
		super.process();
		
		time += GameApp.fp_deltatime;
		// bonus items start dropping after 3.0 (16.16 fixed point), one more every 2.0
		if (time > 196608){
			// First icon appears when time reaches 4.0 (262144), the next at 6.0; at time 5.0,
			// (327680-131072)/131072 gives 1.
			int numToShow = (time-131072) / 131072;
			if (numToShow>=vecBonus.size()) numToShow = vecBonus.size();
			for (int n=0; n<numToShow; n++){
				IconImage bonus = (IconImage)vecBonus.elementAt(n);
				// Time since this icon's own drop began, which is always positive for shown icons,
				// so each icon accelerates from its own start.
				int targetTime = time - 131072 - n * 131072;
				
				if (bonus.clipRect.y0+bonus.clipRect.h < BaseScreen.displayHeight){
					// Step grows with the square of the icon's fall time: at targetTime 2.0
					// (131072) the product is 4.0, doubled to 8.0, giving an 8-pixel step.
					int speed = (int)(((long)targetTime*targetTime)>>16) * 2;
					// Shifting the magnitude keeps the result rounding toward zero when the value
					// is negative.
					if (speed<0) speed = -(-speed>>16);
					else speed >>=16;
					bonus.clipRect.y0 += speed;
					
					// Sound plays once, on the frame the icon first reaches the bottom edge.
					if (bonus.clipRect.y0+bonus.clipRect.h >=  BaseScreen.displayHeight){
						SoundBank.sfxPlay(44,false,100,0);
					}
				}else{
					// Once landed, the icon is pinned to the bottom and slides right one pixel per
					// frame.
					bonus.clipRect.y0 = (short)(BaseScreen.displayHeight -  bonus.clipRect.h);
					bonus.clipRect.x0 ++;
				}
			}
		}
	}
	public void paint(Graphics g){
		if (time > 196608){
			// Same count as in process, so only icons that have started falling are drawn.
			int numToShow = (time-131072) / 131072;
			if (numToShow>=vecBonus.size()) numToShow = vecBonus.size();
			for (int n=0; n<numToShow; n++){
				IconImage bonus = (IconImage)vecBonus.elementAt(n);
				bonus.paint(g);
			}
		}
		super.paint(g);
	}
	
	public void layout(){
		// Panel is half the display wide and two thirds tall, centred; on a 480x320 display that
		// is 240x213 at (120,53).
		clipRect.w = (short)(BaseScreen.displayWidth / 2);
		clipRect.h = (short)(BaseScreen.displayHeight * 2 / 3);
		clipRect.x0 = (short)((BaseScreen.displayWidth - clipRect.w) / 2);
		clipRect.y0 = (short)((BaseScreen.displayHeight - clipRect.h) / 2);
		// Part-two button sits in the display's bottom-right corner, independent of the panel.
		ctrlPart2.clipRect.x0 = (short)(BaseScreen.displayWidth - ctrlPart2.clipRect.w);
		ctrlPart2.clipRect.y0 = (short)(BaseScreen.displayHeight - ctrlPart2.clipRect.h);
		super.layout();
	}
	
	public void pushScreen(ScreenLayout container,boolean transition) {
		
	}
	
	public void controlExecuted(ScreenLayout container, GuiControl control) {
		Log.i("HungryShark","GameOverScreen.controlExecuted control="+control);
		SoundBank.sfxPlay(14,false,100,0);
		
		GameScreen gs = GameApp.gameScreen;
		GameLogic g = GameScreen.game;
		
		//GAME OVER
		if (control==ctrlGameOverReturnToMenu){
			//at this point the game is over
			if (GameScreen.hiscoreplace != -1){
				//get their name	
				hiscoreEntry = new HiscoreEntry("HISCORE #" + (GameScreen.hiscoreplace+1) ,false);
				// Dialog controls report to this method, handled by the hiscoreEntry checks below.
				hiscoreEntry.controlHandler = this;
				GameScreen.currentDialog = hiscoreEntry;
			}else{
				//return to menu							
				g.updateAchsGameOver();
				
				FrontEnd.instance.popScreen(true);				
				GameScreen.currentDialog = null;
				SoundBank.sfxClearSavedLoops();
				GameScreen.effects.reset();
			}
		}
		if (control==ctrlGameOverReplay){
			if (GameScreen.hiscoreplace != -1){
				//get their name				
				hiscoreEntry = new HiscoreEntry("HISCORE #" + (GameScreen.hiscoreplace+1) ,true);
				hiscoreEntry.controlHandler = this;
				GameScreen.currentDialog = hiscoreEntry;
			}else{
				//replay level				
				g.updateAchsGameOver();
				
				GameScreen.currentDialog = null;
				GameApp.gameScreen.newGame();
			}
		}
		
		if ( hiscoreEntry!=null){
			if (control==hiscoreEntry.ctrlOk){
				//add hiscore
				GameApp.hiscoreTable.addHiscore(FrontEnd.level * 4 + 0, GameScreen.last_score, GameScreen.last_time, GameScreen.strPlayerName);
					
				g.updateAchsGameOver();
				
				// Completes whichever exit the player picked before the name dialog opened.
				if (hiscoreEntry.replayOnExit) {
					GameScreen.currentDialog = null;
					GameApp.gameScreen.newGame();
				}				
				else{
					FrontEnd.instance.popScreen(true);				
					GameScreen.currentDialog = null;
					SoundBank.sfxClearSavedLoops();
					GameScreen.effects.reset();
				}
			}
			if (control==hiscoreEntry.ctrlEnterName){
				hiscoreEntry.showKeyboard();
			}
			if (control==hiscoreEntry.keyboard.ctrlOk){
				hiscoreEntry.hideKeyboard(false);
			}
			if (control==hiscoreEntry.keyboard.ctrlCancel){
				hiscoreEntry.hideKeyboard(true);
			}
		}
		
		if (control == ctrlPart2){
			GameApp.instance.platformRequest(GameApp.getMarketLink()+"2");
		}
	}
}
