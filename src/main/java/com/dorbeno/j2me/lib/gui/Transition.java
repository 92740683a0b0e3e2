package com.dorbeno.j2me.lib.gui;

import com.dorbeno.j2me.lib.gfx.ClipRect;
import com.dorbeno.j2me.lib.gui.control.GuiContainer;
import com.dorbeno.j2me.lib.gui.layout.ScreenStack;
import com.dorbeno.j2me.lib.sys.Application;
import com.dorbeno.j2me.lib.sys.FixedPoint;

/**
 * Implements the screen transitions - the transition value is how far along the transition is
 */
public class Transition
{
    /**
     * Time starts negative by the delay and counts up to the duration.
     */
    int time;
    int duration;
    GuiContainer target;
    int event;
    int x0, y0, dx, dy;

    /**
     * Constructor
     *
     * @param _delay - the delay before the transition starts
     * @param _duration - the duration of the transition
     * @param _target - the container to target with the transition
     * @param _event - the event to raise when the transition is complete
     * @param _dx - the horizontal distance to move (can be 0)
     * @param _dy - the vertical distance to move (can be 0)
     */
    public Transition(int _delay, int _duration, GuiContainer _target, int _event, int _dx, int _dy)
    {
        // While time is not positive, process leaves the target where it is.
        time = -_delay;
        duration = _duration;
        target = _target;
        event = _event;

        x0 = target.clipRect.x0;
        y0 = target.clipRect.y0;
        dx = _dx;
        dy = _dy;
    }

    /**
     * Process the transition - the duration timer and the step
     */
    public void process()
    {
        time += Application.lastFrameTime;

        // A duration of 0 always ends here and never reaches the division below. On finishing, the
        // target snaps to its exact end position.
        if (time > duration)
        {
            if (event > 0)
                ScreenStack.instance.handleEvent(event);

            ScreenStack.finishTask(this);
            
            time = duration;
            target.clipRect.x0 = (short)(x0 + dx);
            target.clipRect.y0 = (short)(y0 + dy);
        }
        else if (time > 0)
        {
            // time/duration is scaled by 2^22, so halfway gives 1<<21.
            long phase = ((long)time << 22) / duration;

            int sin = FixedPoint.sinLut((int)phase);
            // The result of sinLut is used as 16.16 fixed point. A negative product is negated
            // before the shift so it rounds toward zero like a positive one: a plain >> would turn
            // -3>>1 into -2 instead of -1.
            target.clipRect.x0 = (short)(x0 + (dx*sin < 0 ? -(-(dx*sin)>>16) : dx*sin>>16));
            target.clipRect.y0 = (short)(y0 + (dy*sin < 0 ? -(-(dy*sin)>>16) : dy*sin>>16));
        }
    }
}
