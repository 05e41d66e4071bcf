/*
 * Callback for DvrLoader results: a success flag and an action code, delivered on the UI thread.
 */
package com.calvezo.omniverse.livetv.util;

public interface IDvrAction {

    public void updateDvr(boolean result, int action);

}
