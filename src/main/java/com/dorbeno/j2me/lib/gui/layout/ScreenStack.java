/*
 * Keeps a stack of ScreenLayout screens, plus one optional dialog drawn on top, and a small state
 * machine that moves between screens either at once or through a timed wipe. Requests such as
 * pushScreen, replaceScreen and popScreen set screenState through doScreenState, which queues an
 * eventTransitionFinished. Each frame, process fires due events through handleEvent on the static
 * instance and then steps the queued Transition tasks. handleEvent does the actual push or pop
 * through pushScreenInternal or popScreenInternal, optionally after painting the outgoing screen
 * into imgWipeScreen and starting a 500 ms wipe. Nearly all state is static and shared through the
 * single instance set by the constructor.
 */
package com.dorbeno.j2me.lib.gui.layout;

import android.util.Log;

import com.dorbeno.j2me.lib.gfx.BaseScreen;
import com.dorbeno.j2me.lib.gfx.ClipRect;
import com.dorbeno.j2me.lib.gfx.ImageSet;
import com.dorbeno.j2me.lib.gui.Transition;
import com.dorbeno.j2me.lib.gui.control.ControlHandler;
import com.dorbeno.j2me.lib.gui.control.GuiContainer;
import com.dorbeno.j2me.lib.gui.control.GuiControl;
import com.dorbeno.j2me.lib.sys.Application;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.j2meImage;

public abstract class ScreenStack extends BaseScreen implements ControlHandler{
	protected Vector screenStack;
	public ScreenStack(){
		super(false);
		// processEvents dispatches to this static instance, so the most recently constructed stack
		// receives every event.
		instance=this;
		screenStack=new Vector();
		// Full-display offscreen image that startWipe paints the outgoing screen into.
		imgWipeScreen=j2meImage.createImage(BaseScreen.displayWidth,BaseScreen.displayHeight);
	}

	public static final int eventTransitionFinished=1;
	public static final int eventWipeFinished=2;
	/**
	 * Returns a delay of 0 here, so doScreenState queues its transition-finished event to fire on
	 * the next processEvents pass. Leaving eScreenOpening for a forward or back move drops running
	 * transitions and pending transition-finished events, but clearEvents keeps any wipe-finished
	 * event.
	 */
	protected int setScreenState(int st){
		if(screenState==eScreenOpening&&(st==eScreenForward||st==eScreenBack))
		{
			clearTasks();
			clearEvents();
		}
		screenState=st;
		return 0;
	}
	
	public static ScreenStack instance;
	public static ScreenLayout nextScreen;
	public static ScreenLayout currentDialog;
	public static ScreenLayout currentContainer;
	public static final int eScreenOpening=0;
	public static final int eScreenOpen=1;
	public static final int eScreenForward=2;
	public static final int eScreenBack=3;
	/**
	 * Drives handleEvent: opening and then open after a move, forward while a push waits for its
	 * transition-finished event, and back while a pop waits.
	 */
	public static int screenState=eScreenOpening;
	// used for screen transitions
	private static Vector taskList=new Vector();
	/**
	 * Each entry is an int[2] of {event id, remaining milliseconds}, counted down by
	 * processEvents.
	 */
	private static Vector eventList=new Vector();
	public static final void startTask(Transition t)
	{
		taskList.addElement(t);
	}
	
	public static final void clearTasks()
	{
		taskList.removeAllElements();
	}
	
	public static final void finishTask(Transition t)
	{
		taskList.removeElement(t);
	}
	
	public static final void processTasks()
	{
		// Tasks are not removed here; a Transition leaves the list only through finishTask or
		// clearTasks.
		for(int i=0;i<taskList.size();i++)
		{
			Transition t=(Transition)taskList.elementAt(i);
			
			t.process();
		}
	}
	
	public static final void processEvents()
	{
		for(int i=0;i<eventList.size();i++)
		{
			int[] eh=(int[])eventList.elementAt(i);
			// Events appended by handleEvent during this loop are visited in the same pass, so a
			// follow-up with delay 0 fires in the same frame when the frame time is positive. For
			// example, forward with no wipe pushes and queues opening, which fires at once and
			// queues open, which also fires at once.
			eh[1]-=Application.lastFrameTime;
			if(eh[1]<=0)
			{
				Log.i("HungryShark","Firing event "+eh[0]);
				instance.handleEvent(eh[0]);
				// Stepping i back after the removal keeps the next entry from being skipped.
				eventList.removeElementAt(i);i--;
			}
		}
	}

	public void handleEvent(int event)
	{
		Log.i("HungryShark","handleEvent() - "+event);
		switch(event)
		{
			case eventTransitionFinished:
			{
				switch(screenState)
				{
					case eScreenOpening:
						doScreenState(eScreenOpen);
						break;
					case eScreenForward:
						// With a nonzero wipeDirection, startWipe paints the outgoing screen
						// before the push, and the return to eScreenOpening waits for the
						// wipe-finished event 500 ms later. With no wipe, the push happens and
						// opening is queued straight away.
						if(wipeDirection!=0)
						{
							lastWipeDirection=wipeDirection;
							startWipe();
							instance.pushScreenInternal();
						}
						else
						{
							lastWipeDirection=0;
							instance.pushScreenInternal();
							doScreenState(eScreenOpening);
						}
						break;
					case eScreenBack:
						// The last wipe is mirrored: left (1) and right (2) swap, as do up (4)
						// and down (8).
						if(lastWipeDirection!=0)
						{
							// reverse the direction of the last wipe
							if((lastWipeDirection&1)!=0)
							{
								// When several bits are set, the later tests overwrite the earlier
								// ones, so 5 (left and up) ends as 8.
								wipeDirection=2;
							}
							if((lastWipeDirection&2)!=0)
							{
								wipeDirection=1;
							}
							if((lastWipeDirection&4)!=0)
							{
								wipeDirection=8;
							}
							if((lastWipeDirection&8)!=0)
							{
								wipeDirection=4;
							}
							// As in the forward case, the snapshot is taken of the screen being
							// removed, before popScreenInternal exposes the one below.
							startWipe();
							instance.popScreenInternal();
						}
						else
						{
							instance.popScreenInternal();
							doScreenState(eScreenOpening);
						}
						break;
				}
				break;
			}
			case eventWipeFinished:
			{
				// Clearing the wipe and returning to eScreenOpening lets the usual opening-to-open
				// step run for the new screen.
				wipeDirection=0;
				wipeInProgress=false;
				
				doScreenState(eScreenOpening);
				break;
			}
		}
	}
	public static final void addEvent(int event,int time)
	{
		Log.i("HungryShark","Adding Event "+event);
		int[] eh=new int[]{event,time};
		eventList.addElement(eh);
	}
	
	public static final void clearEvents()
	{
		for(int i=0;i<eventList.size();i++)
		{
			// Only ids below eventWipeFinished, which here means eventTransitionFinished, are
			// dropped, so a wipe in flight still finishes and resets wipeInProgress.
			if(((int[])eventList.elementAt(i))[0]<eventWipeFinished)
			{
				eventList.removeElementAt(i);i--;
			}
		}
	}
	public static GuiControl ctrlLeftSoftKey=new GuiControl(true);	
	public static GuiControl ctrlRightSoftKey=new GuiControl(true);
	
	public static int wipeDirection=0;
	public static int lastWipeDirection=0;
	public static j2meImage imgWipeScreen=null;
	public static GuiControl wipeContainer=new GuiControl(false);
	public j2meImage backgroundImage=null;
	public int colBackground=0xffffffff;
	public int menuButtons=0;
	/**
	 * Set by replaceScreen and consumed by pushScreenInternal, which then removes the screen just
	 * below the newly opened one.
	 */
	private boolean popPreviousScreenOnScreenOpen=false;
	
	private String lastImage="";
	public void loadImage(String filename){
		// Reloads only when nothing is loaded or the name has changed; the old image is released
		// from graphics memory before the new one replaces it.
		if(backgroundImage==null || !filename.equals(lastImage)){
			lastImage=filename;
			if(backgroundImage!=null){
				backgroundImage.deleteFromGraphicsMemory();
				backgroundImage=null;
			}
			backgroundImage=ImageSet.loadImage(filename);
		}
	}
	public void setBackgroundColour(int colour){
		colBackground=colour;
	}
	//gfx statics
	public static ClipRect wipeClip=new ClipRect(0,0,displayWidth,displayHeight);
	public static int wipeOffsetX=0;
	public static int wipeOffsetY=0;
	public static boolean wipeInProgress=false;
	
	@Override
	public abstract void controlExecuted(ScreenLayout sender,GuiControl trigger);
	public abstract void onScreenOpen(ScreenLayout screen);
	public abstract void open();
	
	public void open(ScreenLayout container)
	{
		// Empties the stack without closing its screens, although pushScreenInternal still closes
		// the old currentContainer. The push sets eScreenOpen and opens the screen at once, then
		// state goes to opening, so the queued transition-finished event moves it back to open.
		screenStack.setSize(0);
		Log.i("HungryShark","CLEARING EVENTS!!\n");
		clearTasks();
		clearEvents();
		pushScreen(container,false);
		doScreenState(eScreenOpening);
	}

	public void popPreviousScreen(){
		// Removes the element under the top, not the top itself. With fewer than two screens it
		// only logs and prints a stack trace, and the stack is left unchanged.
		if(screenStack.size()>1){
			screenStack.removeElementAt(screenStack.size()-2);	
		}else{
			Log.i("HungryShark","Assertion Failure: screenStack.size()>1\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/lib/gui/layout/ScreenStack.java[157]");
			try{
				throw new Exception();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	@Override
	public void pushScreen(ScreenLayout container,boolean wipe)
	{
		Log.i("HungryShark","FrontEnd.pushScreen()");
		outputScreenStack();
		{
			// With a wipe the push is deferred: eScreenForward queues transition-finished, and
			// handleEvent later calls pushScreenInternal with this nextScreen. doScreenState never
			// skips eScreenForward, even when it is already the current state.
			nextScreen=container;
			if(wipe)
			{
				doScreenState(eScreenForward);
			}
			else
			{
				doScreenState(eScreenOpen);
				pushScreenInternal();
			}
		}
		outputScreenStack();
	}
	public void replaceScreen(ScreenLayout container,boolean wipe)
	{
		Log.i("HungryShark","FrontEnd.pushScreen()");
		outputScreenStack();
		{
			// The flag survives until pushScreenInternal opens the new screen, which then drops
			// the screen beneath it, so the stack size stays the same.
			popPreviousScreenOnScreenOpen=true;
			nextScreen=container;
			if(wipe)
			{
				doScreenState(eScreenForward);
			}
			else
			{
				doScreenState(eScreenOpen);
				pushScreenInternal();
			}
		}
		outputScreenStack();
	}
	
	public void popScreen(boolean wipe)
	{
		Log.i("HungryShark","FrontEnd.back()");
		{
			{
				if(wipe)
				{
					doScreenState(eScreenBack);
				}
				else
				{
					doScreenState(eScreenOpen);
					popScreenInternal();
				}				
			}
		}
	}

	/**
	 * Closes and removes the top screen, then calls onScreenOpen and reopens the screen below.
	 * When the stack runs empty, or no screen was current, the subclass's open() is called to
	 * build a starting screen. The return value says whether a screen is now current.
	 */
	private boolean popScreenInternal(){
		Log.i("HungryShark","FrontEnd.popScreenInternal()");
		resetKeys();
		if(currentContainer!=null)
		{
			currentContainer.close();
			screenStack.removeElementAt(screenStack.size()-1);
			if(screenStack.size()>0){
				currentContainer=(ScreenLayout)screenStack.elementAt(screenStack.size()-1);
				onScreenOpen(currentContainer);
				currentContainer.open();
			} else {
				currentContainer = null;
			}
		}
		if(currentContainer==null) {
			open();
		}
		return currentContainer!=null;
	}
	/**
	 * Returns null when fewer than two screens are stacked.
	 */
	public ScreenLayout getPreviousScreen(){
		if(screenStack.size()>1){
			return (ScreenLayout)screenStack.elementAt(screenStack.size()-2);
		}
		return null;
	} 
	private void pushScreenInternal()
	{
		Log.i("HungryShark","FrontEnd.pushScreenInternal()");
		if(nextScreen==null){
			Log.i("HungryShark","Assertion Failure: nextScreen != null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/lib/gui/layout/ScreenStack.java[259]");
			try{
				throw new Exception();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		// The old screen is closed only once a replacement exists. The new screen keeps any
		// controlHandler it already has, and otherwise gets this stack.
		if(nextScreen!=null)
		{
			if(currentContainer!=null){
				currentContainer.close();
			}
			currentContainer=nextScreen;
			screenStack.addElement(nextScreen);

			if(currentContainer.controlHandler==null){
				currentContainer.controlHandler=this;
			}
			menuButtons=0;
			
			{
				nextScreen=null;

				// onScreenOpen runs before the screen's own open(). An exception there is logged,
				// so the screen still opens.
				try{
					onScreenOpen(currentContainer);
				}catch (Exception e){
					Log.i("HungryShark","\n\n"+
							"*******************************************************\n"+
							"Exception in onScreenOpen()"+e+"\n"+
							"*******************************************************\n\n");
					e.printStackTrace();
				}
				
				resetKeys();
				currentContainer.open();
				if(popPreviousScreenOnScreenOpen){
					Log.i("HungryShark","popping previous dialog");
					popPreviousScreen();
					popPreviousScreenOnScreenOpen=false;
				}
			}
		}
	}

	public void outputScreenStack(){
		for(int i=screenStack.size()-1;i>=0;i--){
			ScreenLayout s=(ScreenLayout)screenStack.elementAt(i);
			if(s!=null){
				Log.i("HungryShark","["+i+"] = "+s);
			}
		}
	}

	/**
	 * Single dialog slot kept outside the screen stack; paintInternal draws it after the current
	 * screen.
	 */
	public void pushDialog(ScreenLayout container){
		currentDialog=container;
		if(currentDialog.controlHandler==null){
			currentDialog.controlHandler=this;
		}
		currentDialog.open();
	}

	public void popDialog(){
		if(currentDialog!=null){
			currentDialog.close();
			currentDialog=null;
		}
	}

	/**
	 * Offsets move the control fully off the display with a 96-pixel margin: bit 1 left, 2 right,
	 * 4 up, 8 down. For example, x0 0 and width 240 going left gives dx -336. Bit 0x10 first
	 * shifts the control by that offset and then uses the negated offset, so the control slides
	 * back into place instead of out.
	 */
	public static final void doTransition(GuiContainer ctrl,int trans_type,int delay,int time){
		int dx=0;
		int dy=0;
		if((trans_type&1)!=0){
			dx=-(ctrl.clipRect.x0+ctrl.clipRect.w+96);
		}
		if((trans_type&2)!=0){
			dx=BaseScreen.displayWidth-ctrl.clipRect.x0+96;
		}
		if((trans_type&4)!=0){
			dy=-(ctrl.clipRect.y0+ctrl.clipRect.h+96);
		}
		if((trans_type&8)!=0){
			dy=BaseScreen.displayHeight-ctrl.clipRect.y0+96;
		}
		// reversed transition: start offscreen and move back into place
		if((trans_type&0x10)!=0){
			ctrl.clipRect.x0+=dx;
			ctrl.clipRect.y0+=dy;

			dx=-dx;
			dy=-dy;
		}
		Transition trans=new Transition(delay,time,ctrl,0,dx,dy);
		startTask(trans);
	}

	public void startWipe()
	{
		// The snapshot is painted before the screen changes, so imgWipeScreen holds the outgoing
		// view. The wipe-finished event is timed to match the 500 ms transition.
		Graphics g=imgWipeScreen.getGraphics();
		paintInternal(g);
		wipeContainer.clipRect.x0=0;
		wipeContainer.clipRect.y0=0;
		doTransition(wipeContainer,wipeDirection,0,500);
		addEvent(eventWipeFinished,500);
		// Bits 4 and 8 wipe vertically and the others wipe horizontally. The offset is one full
		// clip height or width, positive for up (4) or left (1) and negative otherwise.
		if((wipeDirection&0xc)!=0)
		{
			wipeOffsetX=0;
			if((wipeDirection&4)!=0)
			{
				wipeOffsetY=wipeClip.h;
			}
			else
			{
				wipeOffsetY=-wipeClip.h;
			}
		}
		else
		{
			wipeOffsetY=0;
			if((wipeDirection&1)!=0)
			{
				wipeOffsetX=wipeClip.w;
			}
			else
			{
				wipeOffsetX=-wipeClip.w;
			}
		}
		wipeInProgress=true;
	}
	@Override
	public void paintInternal(Graphics g)
	{
		// With no current screen, the display is filled with colBackground and any background
		// image is centred over it; for example, a 200-wide image on a 240-wide display sits at x
		// 20.
		if(currentContainer==null){
			g.setColor(colBackground);
			g.fillRect(0,0,displayWidth,displayHeight);
		}
		if(currentContainer!=null){
			currentContainer.paint(g);
		}else if(backgroundImage!=null){
			g.drawImage(backgroundImage,(displayWidth-backgroundImage.getWidth())/2,(displayHeight-backgroundImage.getHeight())/2,13);
        }
		// The dialog is painted last so that it covers the screen.
		if(currentDialog!=null){
			currentDialog.paint(g);
		}
	}

	@Override
	public void process(){
		super.process();
		// Events run before tasks, so a transition started by an event handler is stepped in the
		// same frame.
		processEvents();
		processTasks();
	}

	public void doScreenState(int newState){
		// A repeated state is ignored except eScreenForward, so a second forward request still
		// queues another transition-finished event.
		if(newState==screenState&&newState!=eScreenForward){
			Log.i("HungryShark","Not setting ScreenState, already in state "+newState);
		}else{
			int delay=setScreenState(newState);
			addEvent(eventTransitionFinished,delay);
		}
	}
}
