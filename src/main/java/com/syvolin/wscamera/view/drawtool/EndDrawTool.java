/*
 * Adds to DrawTool a done flag that subclasses set true when a gesture ends.
 */
package com.syvolin.wscamera.view.drawtool;

public abstract class EndDrawTool extends DrawTool {

    protected boolean drawDoneFlag = false;

    public void setDoneFlag(boolean done) {
        this.drawDoneFlag = done;
    }

    public boolean getDoneFlag() {
        return this.drawDoneFlag;
    }

}
