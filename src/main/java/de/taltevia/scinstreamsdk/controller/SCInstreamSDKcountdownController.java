/*
 * Renders an ad's countdown bar from the model's config as the model reports show and hide events
 * to the listener registered in the constructor. Each show restyles, refills and reveals the bar;
 * hide and skip only make it invisible, leaving its layout as it was.
 */
package de.taltevia.scinstreamsdk.controller;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;

import de.taltevia.scinstreamsdk.model.SCInstreamSDKmodel;

public class SCInstreamSDKcountdownController {

    private SCInstreamSDKmodel model;

    public SCInstreamSDKcountdownController(SCInstreamSDKmodel model) {
        this.model = model;

        this.model.setCountdownListener(new SCInstreamSDKmodel.CountdownListener() {
            @Override
            public void onShowCountdown(int duration, int pos, int relPos) {
                showCountdown(duration, pos, relPos);
            }

            @Override
            public void onHideCountdown() {
                hideCountdown();
            }
        });
    }

    public void skip() {
        hideCountdown();
    }

    private void showCountdown(int duration, int pos, int relPos) {
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so the
        // config's color values must be valid.
        model.getCountdownView().getBackgroundView().setBackgroundColor(Color.parseColor(model.getConfig().getCountdownBarColor()));
        model.getCountdownView().getProgressView().setBackgroundColor(Color.parseColor(model.getConfig().getCountdownProgressColor()));

        model.getCountdownView().getTextView().setTextSize(model.getConfig().getCountdownTextSize());
        model.getCountdownView().getTextView().setTextColor(Color.parseColor(model.getConfig().getCountdownTextColor()));

        String text = model.getConfig().getCountdownText();
        // Millisecond arguments become whole seconds: with duration 30000 and pos 12400,
        // [duration] is 30, [position] 12 and [remaining] round(17.6) = 18; [percent] takes relPos
        // unchanged.
        text = text.replaceAll("\\[percent\\]", String.valueOf(relPos));
        text = text.replaceAll("\\[duration\\]", String.valueOf(Math.round(duration / 1000.0)));
        text = text.replaceAll("\\[position\\]", String.valueOf(Math.round(pos / 1000.0)));
        text = text.replaceAll("\\[remaining\\]", String.valueOf(Math.round((duration - pos) / 1000.0)));
        model.getCountdownView().getTextView().setText(text);

        // Only "left" and "right" pick a side; any other value centers the text.
        if (model.getConfig().getCountdownTextAlign().equals("left")) {
            model.getCountdownView().getTextView().setGravity(Gravity.LEFT);
        } else if (model.getConfig().getCountdownTextAlign().equals("right")) {
            model.getCountdownView().getTextView().setGravity(Gravity.RIGHT);
        } else {
            model.getCountdownView().getTextView().setGravity(Gravity.CENTER);
        }

        model.getCountdownView().placeTo(model.getConfig().getCountdownBarPosition());
        model.getCountdownView().updateBackground();
        model.getCountdownView().bringToFront();
        // The close button is raised after the bar so it stays above it.
        model.getLinearCloseButton().bringToFront();
        model.getCountdownView().setVisibility(View.VISIBLE);

        // With progress disabled the bar still shows, with its progress at 0.
        if (model.getConfig().isCountdownProgressEnabled()) {
            model.getCountdownView().setProgress(relPos);
        } else {
            model.getCountdownView().setProgress(0);
        }
    }

    private void hideCountdown() {
        model.getCountdownView().setVisibility(View.INVISIBLE);
    }
}
