/*
 * Shows and hides the sponsor bar as the model asks through the listener registered in the
 * constructor, with skip hiding it too. Showing restyles the bar from the config each time, with
 * colors passed through Color.parseColor, and raises the linear close button after the bar so the
 * button sits above it; hiding only makes it invisible.
 */
package de.taltevia.scinstreamsdk.controller;

import android.graphics.Color;
import android.view.View;

import de.taltevia.scinstreamsdk.model.SCInstreamSDKmodel;

public class SCInstreamSDKsponsorController {

    private SCInstreamSDKmodel model;

    public SCInstreamSDKsponsorController(SCInstreamSDKmodel model) {
        this.model = model;

        this.model.setSponsorListener(new SCInstreamSDKmodel.SponsorListener() {
            public void onShowSponsor() {
                showSponsor();
            }

            public void onHideSponsor() {
                hideSponsor();
            }
        });
    }

    public void skip() {
        hideSponsor();
    }

    private void showSponsor() {
        model.getSponsorView().getBackgroundView().setBackgroundColor(Color.parseColor(model.getConfig().getSponsorBarColor()));
        model.getSponsorView().getTextView().setTextColor(Color.parseColor(model.getConfig().getSponsorTextColor()));
        model.getSponsorView().getTextView().setTextSize(model.getConfig().getSponsorTextSize());
        // The sponsor text is shown as configured, without placeholder replacement.
        model.getSponsorView().getTextView().setText(model.getConfig().getSponsorText());
        model.getSponsorView().updateBackground();
        model.getSponsorView().bringToFront();
        model.getLinearCloseButton().bringToFront();
        model.getSponsorView().setVisibility(View.VISIBLE);
    }

    private void hideSponsor() {
        model.getSponsorView().setVisibility(View.INVISIBLE);
    }
}
