/*
 * Drives the options screen: a five-row cell layout holding the title, the tilt and touch mode
 * buttons, calibrate, sound, vibration and a tilt-sensitivity slider, plus a dialog shown when
 * calibration is refused. open() copies the saved sensitivity into the slider, reloads the control
 * images and rebuilds the dialog. close() unloads those images again. Each frame, process()
 * refreshes the game's tilt reading and restyles the mode icons; paint() then draws a circle with
 * a dot placed by that tilt, scaled by the sensitivity. Control presses arrive in controlExecuted,
 * which writes the choices into FrontEnd and GameApp globals.
 */
package com.dorbeno.j2me.game;

import android.util.Log;

import com.dorbeno.j2me.lib.gfx.BaseScreen;
import com.dorbeno.j2me.lib.gfx.ImageSequence;
import com.dorbeno.j2me.lib.gui.control.ControlHandler;
import com.dorbeno.j2me.lib.gui.control.GuiControl;
import com.dorbeno.j2me.lib.gui.image.IconImage;
import com.dorbeno.j2me.lib.gui.image.TextImage;
import com.dorbeno.j2me.lib.gui.layout.CellLayout;
import com.dorbeno.j2me.lib.gui.layout.ScreenLayout;
import com.dorbeno.j2me.lib.gui.layout.TextLayout;
import com.dorbeno.j2me.lib.snd.SoundBank;
import com.dorbeno.j2me.lib.sys.VecMath;

import javax.microedition.lcdui.Graphics;

/**
 * The controls are static, so every instance shares them, and each constructor call replaces their
 * images.
 */
class OptionsScreen extends CellLayout implements ControlHandler {
    public static TextImage textTitle;
    public static GuiControl ctrlTilt = new GuiControl(true);
    public static GuiControl ctrlTouch = new GuiControl(true);
    public static GuiControl ctrlCalibrate = new GuiControl(true);
    public static GuiControl ctrlVibrate = new GuiControl(true);
    public static GuiControl ctrlSound = new GuiControl(true);
    public static SliderControl ctrlSensitivity = new SliderControl(true);
    public static TextLayout dodgyCalibrateDialog = new TextLayout();
    public static GuiControl ctrlDialogOK = new GuiControl(true);
    /**
     * Scratch vector reused by each paint call, holding the scaled tilt in 16.16 fixed point.
     */
    private static int[] fpTilt = new int[2];
    private ImageSequence gfxTank;
    private ImageSequence gfxDot;
    private ImageSequence gfxDodgyDot;
    private ImageSequence gfxTilt;
    private ImageSequence gfxDPad;
    /**
     * Kept so process() can switch the frame of the mode icons without casting controlImage back.
     */
    private MenuImage iconTilt;
    private MenuImage iconTouch;

    public OptionsScreen() {
        // The layout has five rows, filled below: title, tilt plus calibrate, touch, sound, and
        // vibration plus the sensitivity slider.
        super(5);
        this.setRow(0, 1, 2);
        this.setRow(1, 3, 2);
        this.setRow(2, 2, 2);
        this.setRow(3, 2, 2);
        this.setRow(4, 2, 2);
        this.gfxTank = FrontEnd.isControls.getImageSequence("circle");
        this.gfxDot = FrontEnd.isControls.getImageSequence("dot");
        this.gfxDodgyDot = FrontEnd.isControls.getImageSequence("dodgydot");
        this.gfxTilt = FrontEnd.isControls.getImageSequence("tilt");
        this.gfxDPad = FrontEnd.isControls.getImageSequence("touch");

        // A failed check only logs a message and a stack trace; construction goes on with the null
        // image.
        if (this.gfxTank == null) {
            Log.i("HungryShark", "Assertion Failure: gfxTank!=null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/OptionsScreen.java[54]");
            new Exception().printStackTrace();
        }
        if (this.gfxDot == null) {
            Log.i("HungryShark", "Assertion Failure: gfxDot!=null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/OptionsScreen.java[55]");
            new Exception().printStackTrace();
        }
        if (this.gfxDodgyDot == null) {
            Log.i("HungryShark", "Assertion Failure: gfxDodgyDot!=null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/OptionsScreen.java[56]");
            new Exception().printStackTrace();
        }
        if (this.gfxTilt == null) {
            Log.i("HungryShark", "Assertion Failure: gfxTilt!=null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/OptionsScreen.java[57]");
            new Exception().printStackTrace();
        }
        if (this.gfxDPad == null) {
            Log.i("HungryShark", "Assertion Failure: gfxDPad!=null\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/com/dorbeno/j2me/game/OptionsScreen.java[58]");
            new Exception().printStackTrace();
        }
        int defcs = 3;
        textTitle = new TextImage(GameScreen.fontGame, "OPTIONS");
        ctrlCalibrate.controlImage = new MenuImage(FrontEnd.gfxMenuCalibrate, 0);
        ctrlSound.controlImage = new MenuImage(FrontEnd.sound ? FrontEnd.gfxMenuSoundOn : FrontEnd.gfxMenuSoundOff, 0);
        ctrlVibrate.controlImage = new MenuImage(FrontEnd.vibration ? FrontEnd.gfxMenuVibOn : FrontEnd.gfxMenuVibOff, 0);
        ctrlSensitivity.controlImage = new IconImage(FrontEnd.gfxMenuSliderRail, 0);
        ctrlSensitivity.buttonImage = new IconImage(FrontEnd.gfxMenuSliderButton, 0);
        ctrlSensitivity.textLabel = new TextImage(FrontEnd.font, "Tilt Sensitivity");
        ctrlDialogOK.controlImage = new MenuImage(FrontEnd.gfxMenuOk, 0);
        // The assignment also stores each icon in its field for process() to restyle later.
        ctrlTilt.controlImage = iconTilt=new MenuImage(gfxTilt, 0);
        ctrlTouch.controlImage = iconTouch=new MenuImage(gfxDPad, 0);
        this.setCell(0, 0, textTitle, 1, defcs);
        this.setCell(1, 0, ctrlTilt, 1, defcs);
        this.setCell(2, 0, ctrlTouch, 1, defcs);
        this.setCell(3, 0, ctrlSound, 1, defcs);
        this.setCell(4, 0, ctrlVibrate, 1, defcs);
        this.setCell(1, 1, null, 2, defcs);
        this.setCell(1, 2, ctrlCalibrate, 1, defcs);
        this.setCell(2, 1, null, 3, defcs);
        this.setCell(3, 1, null, 3, defcs);
        this.setCell(4, 1, ctrlSensitivity, 3, defcs);
        // Routes presses of the grid's controls to controlExecuted below.
        this.controlHandler = this;
        // Runs only after every cell is set, so positions are computed from the complete grid.
        this.layout();
    }

    @Override
    public void open() {
        super.open();
        // The slider starts at the stored value; the value goes back to FrontEnd only when the
        // slider fires controlExecuted.
        ctrlSensitivity.fp_value = FrontEnd.tilt_sensitivity;
        // Needed before painting, because close() unloads these images.
        FrontEnd.isControls.reloadImages();
        // Rebuilt on each open, so the dialog box follows the current display size.
        this.setupDodgyCalibrateDialog();
    }

    @Override
    public void close() {
        super.close();
        FrontEnd.isControls.unloadImages();
    }

    @Override
    public void process() {
        super.process();
        // Updates fpControlTiltX and fpControlTiltY, which paint() reads.
        GameScreen.game.refreshControlTilt();
        // The active mode's icon shows frame 1 and the other shows frame 0; for example, in touch
        // mode iconTouch uses 1 and iconTilt uses 0.
        iconTouch.image=FrontEnd.dpad_enabled ? 1 : 0;
        iconTilt.image=FrontEnd.dpad_enabled ? 0 : 1;
        // Calibrate and sensitivity only affect tilt control, so both are greyed out while the
        // d-pad is in use.
        ctrlCalibrate.greyed=FrontEnd.dpad_enabled;
        ctrlSensitivity.greyed=FrontEnd.dpad_enabled;
    }

    private void setupDodgyCalibrateDialog() {
        dodgyCalibrateDialog.iLayoutFlags = 3;
        // Cleared first, so repeated setups do not pile up copies of the message.
        dodgyCalibrateDialog.clearText();
        // Centres a box half the display's size; on a 320x480 display it starts at (80,120) and is
        // 160x240.
        dodgyCalibrateDialog.clipRect.x0 = (short)(BaseScreen.displayWidth >> 2);
        dodgyCalibrateDialog.clipRect.y0 = (short)(BaseScreen.displayHeight >> 2);
        dodgyCalibrateDialog.clipRect.w = (short)(BaseScreen.displayWidth >> 1);
        dodgyCalibrateDialog.clipRect.h = (short)(BaseScreen.displayHeight >> 1);
        dodgyCalibrateDialog.controlHandler = this;
        dodgyCalibrateDialog.formatText(FrontEnd.font, "Cannot calibrate from that position.\n");
        dodgyCalibrateDialog.addControl(ctrlDialogOK);
        dodgyCalibrateDialog.layout();
    }

    @Override
    public void paint(Graphics g) {
        // The tank is centred in a box that starts a third of the way across, less 16 pixels; with
        // a clip width of 240 and height of 320, the box is offset (64,80) and is 144x160.
        int x0 = this.clipRect.x0 + this.clipRect.w / 3 - 16;
        int y0 = this.clipRect.y0 + this.clipRect.h / 4;
        int iw = this.clipRect.w * 2 / 3 - 16;
        int ih = this.clipRect.h * 2 / 4;
        // The sensitivity is stored as an offset from 1.0 in 16.16, so 0 gives x1.0 and 32768
        // gives x1.5.
        int fpSensitivity = 65536 + FrontEnd.tilt_sensitivity;
        // 16.16 fixed-point multiply by the sensitivity, rounding towards zero when the signs differ
        fpTilt[0] = ((GameScreen.game.fpControlTiltX ^ fpSensitivity) & 0x8000000) != 0
                ? -(int)((long)-GameScreen.game.fpControlTiltX * fpSensitivity >> 16)
                : (int)((long)GameScreen.game.fpControlTiltX * fpSensitivity >> 16);
        // The clamp to plus or minus 8192 (0.125) and the shift by 3 map that range onto plus or
        // minus 65536 (1.0); a scaled tilt of 4096 becomes 32768, half deflection.
        fpTilt[0] = fpTilt[0] < -8192 ? -8192 : (fpTilt[0] > 8192 ? 8192 : fpTilt[0]);
        fpTilt[0] <<= 3;
        fpTilt[1] = ((GameScreen.game.fpControlTiltY ^ fpSensitivity) & 0x8000000) != 0
                ? -(int)((long)-GameScreen.game.fpControlTiltY * fpSensitivity >> 16)
                : (int)((long)GameScreen.game.fpControlTiltY * fpSensitivity >> 16);
        fpTilt[1] = fpTilt[1] < -8192 ? -8192 : (fpTilt[1] > 8192 ? 8192 : fpTilt[1]);
        fpTilt[1] <<= 3;
        // keep the dot inside the unit circle
        if ((int)((long)fpTilt[0] * fpTilt[0] >> 16) + (int)((long)fpTilt[1] * fpTilt[1] >> 16) > 65536) {
            VecMath.norm2d(fpTilt, fpTilt);
        }

        // scale onto the tank radius, rounding towards zero
        int vx = fpTilt[0] * this.gfxTank.getRectWidth(0) / 2;
        vx = vx < 0 ? -(-vx >> 16) : vx >> 16;
        // Negated because screen y grows downward, so a positive Y tilt moves the dot up.
        int vy = -fpTilt[1] * this.gfxTank.getRectHeight(0) / 2;
        vy = vy < 0 ? -(-vy >> 16) : vy >> 16;
        if (this.gfxTank != null) {
            // Touch mode draws the tank and dot with a different blend color; the color is set
            // back to -1 before super.paint, so the controls drawn after it are not affected.
            g.setBlendColor(FrontEnd.dpad_enabled ? 1610612735 : -1);
            this.gfxTank.drawImage(g, 0, x0 + (iw - this.gfxTank.getRectWidth(0)) / 2, y0 + (ih - this.gfxTank.getRectHeight(0)) / 2);
            // The alternative dot marks a position from which calibration is refused; it is shown
            // only in tilt mode.
            if (GameApp.dodgyCalibratePosition && !FrontEnd.dpad_enabled) {
                this.gfxDodgyDot.drawImage(g, 0, x0 + vx + (iw - this.gfxDodgyDot.getRectWidth(0)) / 2, y0 + vy + (ih - this.gfxDodgyDot.getRectHeight(0)) / 2);
            } else {
                this.gfxDot.drawImage(g, 0, x0 + vx + (iw - this.gfxDot.getRectWidth(0)) / 2, y0 + vy + (ih - this.gfxDot.getRectHeight(0)) / 2);
            }

            g.setBlendColor(-1);
        }

        // Runs last, so the layout's controls draw on top of the tank.
        super.paint(g);
    }

    @Override
    public void pushScreen(ScreenLayout source, boolean wakeup) {
    }

    @Override
    public void controlExecuted(ScreenLayout source, GuiControl control) {
        Log.i("HungryShark","OptionsScreen.controlExecuted");
        if (control == ctrlCalibrate) {
            // From a refused position, the dialog is shown instead of calibrating, and its OK
            // button pops it again through the ctrlDialogOK branch below.
            if (GameApp.dodgyCalibratePosition) {
                this.setupDodgyCalibrateDialog();
                FrontEnd.instance.pushDialog(dodgyCalibrateDialog);
            } else {
                SoundBank.sfxPlay(31, false, 100, 0);
                GameApp.calibrateSensor();
                // A manual calibration also clears both first-time flags.
                GameLogic.firstTimeCalibrate = false;
                FrontEnd.firstPlaySinceBoot = false;
            }
        }

        if (control == ctrlVibrate) {
            // The toggle itself is done by FrontEnd's handler, reached as if the main options
            // menu's control had fired; the icon is then swapped to match the new
            // FrontEnd.vibration value.
            FrontEnd.instance.controlExecuted(FrontEnd.menuOptions, FrontEnd.controlOptionsVibration);
            ((MenuImage)ctrlVibrate.controlImage).imgSeq = FrontEnd.vibration ? FrontEnd.gfxMenuVibOn : FrontEnd.gfxMenuVibOff;
        }

        if (control == ctrlSound) {
            FrontEnd.instance.controlExecuted(FrontEnd.menuOptions, FrontEnd.controlOptionsSound);
            ((MenuImage)ctrlSound.controlImage).imgSeq = FrontEnd.sound ? FrontEnd.gfxMenuSoundOn : FrontEnd.gfxMenuSoundOff;
        }

        if (control == ctrlSensitivity) {
            // Only this handler persists the slider value; paint() reads FrontEnd.tilt_sensitivity
            // on the next frame.
            FrontEnd.tilt_sensitivity = ctrlSensitivity.fp_value;
        }

        if (control == ctrlDialogOK) {
            FrontEnd.instance.popDialog();
        }

        if (control == ctrlTilt) {
            // Only the flag changes here; process() updates the icons and greying on the next
            // frame.
            FrontEnd.dpad_enabled = false;
        }

        if (control == ctrlTouch) {
            FrontEnd.dpad_enabled = true;
        }
    }
}
