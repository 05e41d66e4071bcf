/*
 * Times an overlay ad with three delayed tasks: after the configured delay it switches the model's
 * slot to "overlay", halfway through the maximum duration it fires the "midpoint" tracker, and at
 * the end it fires "complete" and tears the overlay down. Skip, close and the close task all
 * cancel pending tasks, hide the non-linear close button if a listener is set, and destroy the
 * overlay view if there is one.
 */
package de.taltevia.scinstreamsdk.controller;

import android.os.Handler;
import android.view.View;

import de.taltevia.scinstreamsdk.model.SCInstreamSDKmodel;

public class SCInstreamSDKnonLinearController {

    private SCInstreamSDKmodel model;
    /**
     * Each Handler binds to the Looper of the thread that builds the controller, so the tasks run
     * on that thread.
     */
    private Handler overlayStartHandler = new Handler();
    private Handler overlayMidpointHandler = new Handler();
    private Handler overlayCloseHandler = new Handler();

    private Runnable overlayCloseTask = new Runnable() {
        public void run() {
            model.getCurrentAd().callTracker("complete");
            skipOverlay();
        }
    };

    private Runnable overlayMidpointTask = new Runnable() {
        public void run() {
            model.getCurrentAd().callTracker("midpoint");
        }
    };

    private Runnable overlayStartTask = new Runnable() {
        public void run() {
            model.setCurrentAdSlot("overlay");
        }
    };

    public SCInstreamSDKnonLinearController(SCInstreamSDKmodel model) {
        this.model = model;
        this.model.setNonLinearListener(new SCInstreamSDKmodel.NonLinearListener() {
            @Override
            public void onStartOverlay() {
                startOverlay();
            }

            @Override
            public void onSkipOverlay() {
                skipOverlay();
            }

            @Override
            public void onCloseOverlay() {
                closeOverlay();
            }
        });
    }

    public void skip() {
        skipOverlay();
    }

    private void closeOverlay() {
        // Unlike skipOverlay this leaves any pending start task in place, and "close" is tracked
        // only when the close button is visible.
        overlayMidpointHandler.removeCallbacks(overlayMidpointTask);
        overlayCloseHandler.removeCallbacks(overlayCloseTask);
        if (model.getNonLinearCloseButton().getVisibility() == View.VISIBLE) {
            model.getCurrentAd().callTracker("close");
        }

        if (model.getCloseButtonListener() != null) {
            model.getCloseButtonListener().onHideNonLinearCloseButton();
        }
        if (model.getOverlayView() != null) {
            model.getOverlayView().setVisibility(View.GONE);
            model.getOverlayView().destroy();
        }
    }

    private void startOverlay() {
        overlayStartHandler.postDelayed(overlayStartTask, model.getConfig().getOverlayDelay() * 1000);
        // Config values are seconds: with delay 5 and maximum duration 15 the slot switches after
        // 5000 ms, midpoint fires after (5 + round(7.5)) × 1000 = 13000 ms and close after 20000
        // ms.
        overlayMidpointHandler.postDelayed(overlayMidpointTask, (model.getConfig().getOverlayDelay() + (int) Math.round(model.getConfig().getMaxOverlayDuration() / 2.0)) * 1000);
        overlayCloseHandler.postDelayed(overlayCloseTask, (model.getConfig().getOverlayDelay() + model.getConfig().getMaxOverlayDuration()) * 1000);
    }

    private void skipOverlay() {
        overlayStartHandler.removeCallbacks(overlayStartTask);
        overlayMidpointHandler.removeCallbacks(overlayMidpointTask);
        overlayCloseHandler.removeCallbacks(overlayCloseTask);

        if (model.getCloseButtonListener() != null) {
            model.getCloseButtonListener().onHideNonLinearCloseButton();
        }
        if (model.getOverlayView() != null) {
            model.getOverlayView().setVisibility(View.GONE);
            model.getOverlayView().destroy();
        }
    }
}
