/*
 * Switches the model to the preroll, postroll or midroll ad slot, each time setting its state to
 * "idle" first; a midroll only fires when the content position is above 0 and the config marks it,
 * and that position is stored before the slot changes.
 */
package de.taltevia.scinstreamsdk.controller;

import de.taltevia.scinstreamsdk.model.SCInstreamSDKmodel;

public class SCInstreamSDKmainController {

    private SCInstreamSDKmodel model;

    public SCInstreamSDKmainController(SCInstreamSDKmodel model) {
        this.model = model;
    }

    public void onBeforeContent() {
        model.setState("idle");
        model.setCurrentAdSlot("preroll");
    }

    public void onAfterContent() {
        model.setState("idle");
        model.setCurrentAdSlot("postroll");
    }

    public void checkForMidroll() {
        int pos = model.getContentPosition();
        if (pos > 0 && model.getConfig().isMidrollAt(pos)) {
            model.setCurrentMidrollAt(pos);
            model.setState("idle");
            model.setCurrentAdSlot("midroll");
        }
    }
}
