/*
 * Shows the player's online profile (login name, email address and per-level high scores) as a
 * table of cells, and runs a modal dialog while Scoreloop requests are in progress. open() either
 * fills the table from the current Scoreloop user or starts a wait or connect step and records it
 * in state. processDialog() then checks ScoreloopManager.state for that step; on the success or
 * failure value it resets both state fields, rereads the user data and swaps or closes the dialog.
 * controlExecuted() starts edits through one shared virtual keyboard and starts uploads. The
 * widgets and user data are static, so every instance shares them.
 */
package com.dorbeno.j2me.game;

import android.util.Log;

import com.scoreloop.client.android.core.model.User;
import com.dorbeno.j2me.lib.gfx.BaseScreen;
import com.dorbeno.j2me.lib.gui.BitmapFont;
import com.dorbeno.j2me.lib.gui.control.ControlHandler;
import com.dorbeno.j2me.lib.gui.control.GuiControl;
import com.dorbeno.j2me.lib.gui.image.AnimImage;
import com.dorbeno.j2me.lib.gui.image.IconImage;
import com.dorbeno.j2me.lib.gui.image.TextImage;
import com.dorbeno.j2me.lib.gui.layout.CellLayout;
import com.dorbeno.j2me.lib.gui.layout.ScreenLayout;
import com.dorbeno.j2me.lib.gui.layout.TextLayout;
import com.dorbeno.j2me.lib.snd.SoundBank;

import javax.microedition.lcdui.Graphics;

class ScreenOnlineProfile extends CellLayout implements ControlHandler {
	/**
	 * Sizes every per-level array and bounds the loops over them; score rows start at table row 3,
	 * one row per level.
	 */
	public static final int numLevels = 1;

	// Ui stuff
	public static TextLayout				textOnlineProfileTitle=new TextLayout();
	public static TextImage					textUserNameTitle;
	public static TextImage					textUserName;
	public static GuiControl				ctrlEditUserName=new GuiControl(true);
	public static TextImage					textEmailAddressTitle;
	public static TextImage					textEmailAddress;
	public static GuiControl				ctrlEditEmailAddress=new GuiControl(true);
	public static TextImage					textScoresTitle;
	public static TextImage[]				textPartTitle=new TextImage[numLevels];
	public static TextImage[]				textPartScore=new TextImage[numLevels];
	public static GuiControl[]				ctrlUploadScore=new GuiControl[numLevels];
	/**
	 * Tick icons are rebuilt in refreshLayout with frame 1 when the matching value is valid and
	 * frame 0 otherwise.
	 */
	public static IconImage					iconTickUserName;
	public static IconImage					iconTickEmailAddress;
	public static IconImage[]				iconTickScores=new IconImage[numLevels];
	public static TextLayout				dialog=new TextLayout();
	public static GuiControl 				ctrlDialogOK=new GuiControl(true);
	public static GuiControl 				ctrlDialogCancel=new GuiControl(true);
	public static AnimImage					animDoingShit;
	public static IconImage					iconScoreloopLogo;
	/**
	 * One keyboard serves both text fields; updatingUserName decides which field its OK button
	 * writes.
	 */
	public static VirtualKeyboard			keyboard;

	// User data
	public static String					userName;
	/**
	 * Set by readUserData and by upload results; it picks the tick frame for the user name row.
	 */
	public static boolean					userNameValid;
	public static String					emailAddress;
	public static boolean					emailAddressValid;

	/**
	 * Indexed by level; a score is sent with its time, and scoreValid turns true once that upload
	 * succeeds or when the score is 0.
	 */
	public static int[]						scores=new int[numLevels];
	public static int[]						times=new int[numLevels];
	public static boolean[]					scoreValid=new boolean[numLevels];

	// Last confirmed and last attempted profile values
	public static String					lastValidUserName=null;
	public static String					lastValidEmailAddress=null;
	public static String					lastAttemptedUserName=null;
	public static String					lastAttemptedEmailAddress=null;
	/**
	 * Let readUserData take the server values as the baseline only on its first successful read.
	 */
	public static boolean					haveLastValidUserName=false;
	public static boolean					haveLastValidEmailAddress=false;

	// Interaction state
	public int								state=eStateReady;
	public static final int					eStateReady					=0;
	public static final int					eStateWaiting				=1;
	public static final int					eStateTicking				=2;
	public static final int					eStateUploadingUserName		=3;
	public static final int					eStateUploadingEmailAddress	=4;
	public static final int					eStateUploadingScore		=5;
	/**
	 * Tells processDialog which scoreValid entry to set when a score upload succeeds.
	 */
	public int								currentUploadingLevel;

	// Set if last username field update failed
	public boolean							lastUserNameUpdateFailed=false;
	public boolean							lastEmailAddressUpdateFailed=false;

	// Colours
	public static int						colTableBorder=0x7f000000;

	public static int						colSelected=0xff6c047f;
	public static int						colDark=0x7f000000;
	public static int						colLight=0x3fffffff;

	/**
	 * Builds a five-row table: user name, email, a scores title, one row per level, then a spacer.
	 */
	public ScreenOnlineProfile() {
		super(5);
		setRow(0,4,3);							// User name
		setRow(1,4,3);							// Email address
		setRow(2,1,5);							// Title 'SCORES'
		{
			for(int i=0;i!=numLevels;i++) {		// Scores
				setRow(3+i,4,3);				// - one for each level
			}
		}
		setRow(4,1,2);							// Spacer

		// Routes edit, upload, dialog and keyboard buttons to controlExecuted.
		controlHandler=this;

		int cellFlags=3;
		BitmapFont fontMenublock=FrontEnd.font;
		BitmapFont fontMenublockSmall=FrontEnd.fontSmall;
		BitmapFont fontMenublockMedium=GameScreen.fontGame;

		textOnlineProfileTitle.iLayoutFlags=3;
		textOnlineProfileTitle.clearText();
		textOnlineProfileTitle.addControl(new IconImage(FrontEnd.gfxMenuScoreloopProfile, 0));
		textOnlineProfileTitle.formatText(fontMenublockMedium, " Scoreloop Online Profile");
		textOnlineProfileTitle.layout();

		textUserNameTitle=new TextImage(fontMenublock,"User name:");
		textUserName=new TextImage(fontMenublockSmall,"");
		ctrlEditUserName.controlImage=new MenuImage(FrontEnd.gfxMenuEdit, 0);

		textEmailAddressTitle=new TextImage(fontMenublock,"Email address:");
		textEmailAddress=new TextImage(fontMenublockSmall,"");
		ctrlEditEmailAddress.controlImage=new MenuImage(FrontEnd.gfxMenuEdit, 0);

		textScoresTitle=new TextImage(fontMenublockMedium,"HI SCORES");

		for(int i=0;i!=numLevels;i++) {
			textPartTitle[i]=new TextImage(fontMenublock,"Part "+(i+1));
			textPartScore[i]=new TextImage(GameScreen.fontScore,"");
			ctrlUploadScore[i]=new GuiControl(true);
			ctrlUploadScore[i].controlImage=new MenuImage(FrontEnd.gfxMenuUpload, 0);
		}

		iconTickUserName=new IconImage(FrontEnd.gfxMenuTick,1);
		iconTickEmailAddress=new IconImage(FrontEnd.gfxMenuTick,1);
		for(int i=0;i!=numLevels;i++) {
			iconTickScores[i]=new IconImage(FrontEnd.gfxMenuTick,1);
		}

		setCell(0,0,textUserNameTitle,4,cellFlags);
		setCell(0,1,textUserName, 6, cellFlags);
		setCell(0,2,iconTickUserName,1,cellFlags);
		setCell(0,3,ctrlEditUserName,3,cellFlags);

		setCell(1,0,textEmailAddressTitle,4,cellFlags);
		setCell(1,1,textEmailAddress, 6, cellFlags);
		setCell(1,2,iconTickEmailAddress,1,cellFlags);
		setCell(1,3,ctrlEditEmailAddress,3,cellFlags);

		setCell(2,0,textScoresTitle,1, cellFlags);
		for(int i=0;i!=numLevels;i++) {
			setCell(3+i,0,textPartTitle[i],4,cellFlags);
			setCell(3+i,1,textPartScore[i], 6, cellFlags);
			setCell(3+i,2,iconTickScores[i],1,cellFlags);
			setCell(3+i,3,ctrlUploadScore[i],3,cellFlags);
		}
		setCell(4,0,null,0,cellFlags);

		animDoingShit=new AnimImage(FrontEnd.gfxProgress,12);
		iconScoreloopLogo=new IconImage(FrontEnd.gfxMenuScoreloopLogo,0);
		ctrlDialogOK.controlImage=new MenuImage(FrontEnd.gfxMenuOk, 0);
		ctrlDialogCancel.controlImage=new MenuImage(FrontEnd.gfxMenuCancel, 0);

		keyboard=new VirtualKeyboard(32,this);

		layout();
	}

	/**
	 * Copies user data into the text cells. The tick icons are replaced with new objects because
	 * their frame is fixed at creation, so their cells must be set again. A null email shows as
	 * "(none)".
	 */
	public void refreshLayout() {
		Log.i("HungryShark","refresh layout");
		int cellFlags=3;
		textUserName.setText(userName);
		textEmailAddress.setText(emailAddress==null?"(none)":emailAddress);
		for(int i=0;i!=numLevels;i++) {
			int score=scores[i];
			textPartScore[i].setText(GameLogic.formatNumber(score));
		}

		iconTickUserName=new IconImage(FrontEnd.gfxMenuTick,userNameValid?1:0);
		iconTickEmailAddress=new IconImage(FrontEnd.gfxMenuTick,emailAddressValid?1:0);
		for(int i=0;i!=numLevels;i++) {
			iconTickScores[i]=new IconImage(FrontEnd.gfxMenuTick,scoreValid[i]?1:0);
			// A valid score greys its upload button, so a zero score or one already uploaded can't
			// be sent again.
			ctrlUploadScore[i].greyed=scoreValid[i]?true:false;
		}
		setCell(0,2,iconTickUserName,1,cellFlags);
		setCell(1,2,iconTickEmailAddress,1,cellFlags);
		for(int i=0;i!=numLevels;i++) {
			setCell(3+i,2,iconTickScores[i],1,cellFlags);
		}
		layout();
	}

	/**
	 * Blanks the texts and empties the tick cells so no stale data shows behind a connecting
	 * dialog.
	 */
	public void clearLayout() {
		Log.i("HungryShark","clear layout");
		int cellFlags=3;
		textUserName.setText("");
		textEmailAddress.setText("");
		for(int i=0;i!=numLevels;i++) {
			textPartScore[i].setText("");
		}
		setCell(0,2,null,1,cellFlags);
		setCell(1,2,null,1,cellFlags);
		for(int i=0;i!=numLevels;i++) {
			setCell(3+i,2,null,1,cellFlags);
		}
		layout();
	}

	/**
	 * Takes one of three paths: if Scoreloop isn't ready, a waiting dialog and eStateWaiting; if
	 * it is ready and readUserData succeeds, a filled table; otherwise a connecting dialog, a
	 * tickUser() request and eStateTicking. super.open() runs last on each path.
	 */
	public void open() {
		// Check if Scoreloop is ready
		state=eStateReady;
		if(ScoreloopManager.state!=ScoreloopManager.eStateReady) {
			clearLayout();
			setupDialogWaiting();
			pushDialog();
			state=eStateWaiting;

		} else {
			// Scoreloop is ready, try and read user data
			boolean gotData=readUserData();
			if(gotData) {
				// Success!
				refreshLayout();
			} else {
				// Do the connect tick
				clearLayout();
				setupDialogConnecting();
				pushDialog();
				ScoreloopManager.tickUser();
				state=eStateTicking;
			}
		}
		super.open();
	}

	public void layout() {
		super.layout();
	}

	public void close() {
		super.close();
	}

	/**
	 * Fills a translucent panel inset by one pixel on each side and outlines it before the cells
	 * paint on top.
	 */
	public void paint(Graphics g) {
		g.setColor(0x80000060);
		g.fillRect(clipRect.x0+1,clipRect.y0,clipRect.w-2,clipRect.h);
		g.setColor(0xffffffff);
		g.drawRect(clipRect.x0+1,clipRect.y0,clipRect.w-2,clipRect.h);
		super.paint(g);
	}
	
	/**
	 * The checks are separate ifs, but each control object matches at most one of them.
	 */
	public void controlExecuted(ScreenLayout container, GuiControl control) {
		SoundBank.sfxPlay(14,false,100,0);
		// Upload scores?
		for(int i=0;i!=numLevels;i++) if(control==ctrlUploadScore[i]) {
			setupDialogUploading();
			pushDialog();
			currentUploadingLevel=i;
			state=eStateUploadingScore;
			// Send current scores, times
			ScoreloopManager.uploadScore(scores[i],times[i],i);
			// Stops at the first matching upload button.
			break;
		}

		if(control==ctrlEditUserName) {
			keyboardText=userName;
			updatingUserName=true;
			showKeyboard();
		}
		if(control==ctrlEditEmailAddress) {
			// A null email opens the keyboard with empty text.
			keyboardText=emailAddress==null?"":emailAddress;
			updatingUserName=false;
			showKeyboard();
		}

		if(control==ctrlDialogOK) {
			// Closes a failure dialog and redraws the table.
			popDialog();
			refreshLayout();
		}

		// Used by the connect and lost-connection dialogs; leaves this screen entirely.
		if(control==ctrlDialogCancel) {
			popDialog();
			// Go back to the previous screen
			FrontEnd.instance.popScreen(true);
		}

		// Only the field being edited is sent; the other field is first set back to its last valid
		// value, and processDialog restores it once the reply arrives.
		if(control==keyboard.ctrlOk) {
			hideKeyboard(false);
			setupDialogUploading();
			pushDialog();
			if(updatingUserName) {
				userName=keyboardText;
				lastAttemptedUserName=userName;
				Log.i("HungryShark","About to upload username "+keyboardText+", reset email to "+lastValidEmailAddress);
				ScoreloopManager.setEmailAddressLocal(lastValidEmailAddress);
				ScoreloopManager.updateUserName(keyboardText);
				state=eStateUploadingUserName;
			} else {
				emailAddress=keyboardText;
				lastAttemptedEmailAddress=emailAddress;
				Log.i("HungryShark","About to upload email address "+keyboardText+", reset username to "+lastValidUserName);
				ScoreloopManager.setUserNameLocal(lastValidUserName);
				ScoreloopManager.updateEmailAddress(keyboardText);
				state=eStateUploadingEmailAddress;
			}
		}

		if(control==keyboard.ctrlCancel) {
			hideKeyboard(true);
		}
	}

	/**
	 * Screen pushes from the layout are ignored here.
	 */
	public void pushScreen(ScreenLayout container, boolean transition) {
		// We don't care...
	}

	public void pushDialog() {
		FrontEnd.instance.pushDialog(dialog);
	}

	public void popDialog() {
		FrontEnd.instance.popDialog();
	}

	/**
	 * Centres the dialog at half the display size, e.g. a 480x320 display gives x0=120, y0=80,
	 * w=240, h=160. The text is cleared so each setup starts empty.
	 */
	public void setupDialogCommon() {
		dialog.iLayoutFlags=3;
		dialog.clearText();
		dialog.clipRect.x0=(short)(BaseScreen.displayWidth>>2);
		dialog.clipRect.y0=(short)(BaseScreen.displayHeight>>2);
		dialog.clipRect.w=(short)(BaseScreen.displayWidth>>1);
		dialog.clipRect.h=(short)(BaseScreen.displayHeight>>1);
		dialog.controlHandler=this;
	}

	/**
	 * Progress animation and logo above the message; no buttons, so only processDialog closes it.
	 */
	public void setupDialogUploading() {
		setupDialogCommon();
		dialog.addControl(animDoingShit);
		dialog.formatText(FrontEnd.font,"\n");
		dialog.addControl(iconScoreloopLogo);
		dialog.formatText(FrontEnd.font,"  Uploading...\n");
		dialog.layout();
	}

	public void setupDialogConnecting() {
		setupDialogCommon();
		dialog.addControl(animDoingShit);
		dialog.formatText(FrontEnd.font,"\n");
		dialog.addControl(iconScoreloopLogo);
		dialog.formatText(FrontEnd.font,"  Connecting...\n");
		dialog.layout();
	}

	/**
	 * Its Cancel button leaves this screen through controlExecuted.
	 */
	public void setupDialogConnectFailed() {
		setupDialogCommon();
		dialog.formatText(FrontEnd.font,"Failed to connect to Scoreloop.  No internet connection?\n");
		dialog.addControl(ctrlDialogCancel);
		dialog.layout();
	}

	public void setupDialogUnknownFailed() {
		setupDialogCommon();
		dialog.formatText(FrontEnd.font,"Failed to update profile data.  Lost internet connection?\n");
		dialog.addControl(ctrlDialogCancel);
		dialog.layout();
	}

	/**
	 * Same content as the connecting dialog; used on the eStateWaiting path from open().
	 */
	public void setupDialogWaiting() {
		setupDialogCommon();
		dialog.addControl(animDoingShit);
		dialog.formatText(FrontEnd.font,"\n");
		dialog.addControl(iconScoreloopLogo);
		dialog.formatText(FrontEnd.font,"  Connecting...\n");
		dialog.layout();
	}

	/**
	 * The reason code is turned into text by HiscoreScreen; OK returns to the profile table.
	 */
	public void setupDialogFailure(int reason) {
		setupDialogCommon();
		dialog.formatText(FrontEnd.font,"Failed\n");
		dialog.formatText(FrontEnd.font,"Reason: "+HiscoreScreen.getFailReasonText(reason)+"\n");
		dialog.addControl(ctrlDialogOK);
		dialog.layout();
	}

	/**
	 * Resets both fields to empty strings and clears their valid flags; scores are left as they
	 * are.
	 */
	public void clearUserData() {
		userName="";
		userNameValid=false;
		emailAddress="";
		emailAddressValid=false;
		for(int i=0;i!=numLevels;i++) {
		}
	}

	// Returns false on unknown failure
	public boolean readUserData() {
		// Fails, clearing user data, when the session isn't authenticated or there is no current
		// user. Otherwise it copies login and email. On the first read each field counts as valid
		// and is stored as both last valid and last attempted, except that a null email counts as
		// invalid. Later reads keep a field valid only if its last upload didn't fail.
		boolean success=true;
		User user=ScoreloopManager.getCurrentUser();
		if(ScoreloopManager.isSessionAuthenticated()==false||user==null) {
			// Whoops, Scoreloop can't read our user data.
			Log.i("HungryShark","Not authenticated?");
			clearUserData();
			success=false;
		} else {
			ScoreloopManager.debugPrintUserDetails(user);
			// User is valid, read user details
			userName=user.getLogin();
			emailAddress=user.getEmailAddress();
			if(haveLastValidUserName==false) {
				// Assume user name is CORRECT
				lastValidUserName=userName==null?null:new String(userName);
				lastAttemptedUserName=lastValidUserName;
				haveLastValidUserName=true;
				userNameValid=true;
			} else {
				// Assume user name is CORRECT if no failure
				userNameValid=!lastUserNameUpdateFailed;
			}
			if(haveLastValidEmailAddress==false) {
				// Assume email address is CORRECT
				lastValidEmailAddress=emailAddress==null?null:new String(emailAddress);
				lastAttemptedEmailAddress=lastValidEmailAddress;
				haveLastValidEmailAddress=true;
				emailAddressValid=(lastValidEmailAddress!=null)?true:false;
			} else {
				// Assume email address is CORRECT if no failure
				emailAddressValid=(emailAddress!=null&&!lastEmailAddressUpdateFailed)?true:false;
			}
			// Get scores
			for(int i=0;i!=numLevels;i++) {
				// If current score is 0 then it's valid
				if(scores[i]==0) scoreValid[i]=true;
			}
		}
		return success;
	}

	/**
	 * Ticking and upload states wait until ScoreloopManager.state reaches 8, handled as success,
	 * or 9, handled as failure. Any other value leaves the dialog up for a later call.
	 */
	public void processDialog() {
		switch(state) {
			case eStateReady:
				// Do nothing
				break;
			case eStateWaiting:
				// Check if Scoreloop is ready
				if(ScoreloopManager.state!=ScoreloopManager.eStateReady) {
					Log.i("HungryShark","Assertion Failure: ScoreloopManager.state == ScoreloopManager.eStateReady\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/ScreenOnlineProfile.java[518]");
					try {
						throw new Exception();
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
				state=eStateReady;
				boolean gotData=readUserData();
				if(gotData) {
					// Success!
					popDialog();
					refreshLayout();
				} else {
					Log.i("HungryShark","Assertion Failure: false\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/ScreenOnlineProfile.java[527]");
					try {
						throw new Exception();
					} catch(Exception e) {
						e.printStackTrace();
					}
					setupDialogUnknownFailed();
				}
				break;
			case eStateTicking:
				if(ScoreloopManager.state==8) {
					// Something else updated user data?
					genericSuccess();
				} else if(ScoreloopManager.state==9) {
					// Whoops
					state=eStateReady;
					// Returns the manager to ready so a later request can start.
					ScoreloopManager.state=ScoreloopManager.eStateReady;
					setupDialogConnectFailed();
				}
				break;
			case eStateUploadingUserName:
				if(ScoreloopManager.state==8) {
					userNameValid=true;
					lastUserNameUpdateFailed=false;
					// The accepted name becomes the value restored before later email uploads.
					lastValidUserName=userName;
					// Reset email address
					ScoreloopManager.setEmailAddressLocal(lastAttemptedEmailAddress);
					genericSuccess();
				} else if(ScoreloopManager.state==9) {
					userNameValid=false;
					lastUserNameUpdateFailed=true;
					// Reset email address
					ScoreloopManager.setEmailAddressLocal(lastAttemptedEmailAddress);
					genericFail();
				}
				break;
			case eStateUploadingEmailAddress:
				if(ScoreloopManager.state==8) {
					emailAddressValid=true;
					lastEmailAddressUpdateFailed=false;
					lastValidEmailAddress=emailAddress;
					// Reset user name
					ScoreloopManager.setUserNameLocal(lastAttemptedUserName);
					genericSuccess();
				} else if(ScoreloopManager.state==9) {
					emailAddressValid=false;
					lastEmailAddressUpdateFailed=true;
					// Reset user name
					ScoreloopManager.setUserNameLocal(lastAttemptedUserName);
					genericFail();
				}
				break;
			case eStateUploadingScore:
				if(ScoreloopManager.state==8) {
					// The success state greys this level's upload button on the next refresh.
					scoreValid[currentUploadingLevel]=true;
					genericSuccess();
				} else if(ScoreloopManager.state==9) {
					genericFail();
				}
				break;
		}
	}

	/**
	 * Resets both state fields and rereads the profile. On success it closes the dialog and
	 * refreshes the table; if the reread fails, the open dialog switches to the lost-connection
	 * message.
	 */
	private void genericSuccess() {
		state=eStateReady;
		ScoreloopManager.state=ScoreloopManager.eStateReady;
		boolean success=readUserData();
		if(success) {
			popDialog();
			refreshLayout();
		} else setupDialogUnknownFailed();
	}

	/**
	 * Resets both state fields and rereads the profile, but keeps the dialog up with the reason
	 * from ScoreloopManager.failReason and an OK button.
	 */
	private void genericFail() {
		state=eStateReady;
		ScoreloopManager.state=ScoreloopManager.eStateReady;
		boolean success=readUserData();
		if(success) setupDialogFailure(ScoreloopManager.failReason);
		else setupDialogUnknownFailed();
	}

	// Keyboard editing of user name / email address
	public static String keyboardText;
	/**
	 * True when the keyboard edits the user name, false for the email address.
	 */
	public boolean updatingUserName;

	/**
	 * Seeds both the keyboard string and its text control so they agree, and lays them out before
	 * pushing the keyboard as a dialog.
	 */
	public void showKeyboard() {
		keyboard.strText=keyboardText;
		keyboard.textEdit.textKey.setText(keyboardText);
		keyboard.layout();
		FrontEnd.instance.pushDialog(keyboard);
	}

	public void hideKeyboard(boolean cancel) {
		// On cancel keyboardText keeps its old value, so the field stays unchanged.
		if(!cancel) keyboardText=keyboard.strText;
		layout();
		FrontEnd.instance.popDialog();
	}
}
