/*
 * Shows and hides the linear and non-linear close buttons held by the model, in response to four
 * hooks the model calls through the listener registered in the constructor. Showing is delayed:
 * each show request cancels that button's pending task and posts a new one after the configured
 * delay in seconds. Hiding cancels the pending task and sets the view to GONE. Each button type
 * has its own task, so the two buttons never affect each other.
 */
package de.taltevia.scinstreamsdk.controller;

import android.os.Handler;
import android.view.View;

import de.taltevia.scinstreamsdk.model.SCInstreamSDKmodel;

public class SCInstreamSDKcloseButtonController {
    private SCInstreamSDKmodel model;
    /**
     * A no-argument Handler binds to the Looper of the thread that constructs this controller, so
     * that thread must have one, and the show tasks run on it.
     */
    private Handler showHandler = new Handler();
    private Runnable linearCloseButtonShowTask = new Runnable() {
        @Override
        public void run() {
            // The button is looked up again when the delay expires and may no longer exist, hence
            // the null check.
            if(model.getLinearCloseButton()!=null){
                model.getLinearCloseButton().setVisibility(View.VISIBLE);
            }
        }
    };
    private Runnable nonLinearCloseButtonShowTask = new Runnable() {
        @Override
        public void run() {
            if(model.getNonLinearCloseButton()!=null){
                model.getNonLinearCloseButton().setVisibility(View.VISIBLE);
            }
        }
    };

    public SCInstreamSDKcloseButtonController(SCInstreamSDKmodel model){
        this.model = model;
        
        // Each hook simply forwards to the matching private method below.
        this.model.setCloseButtonListener(new SCInstreamSDKmodel.CloseButtonListener() {
            @Override
            public void onShowNonLinearCloseButton() {
                showNonLinearCloseButton();
            }
            
            @Override
            public void onShowLinearCloseButton() {
                showLinearCloseButton();
            }
            
            @Override
            public void onHideLinearCloseButton() {
                hideLinearCloseButton();
            }
            
            @Override
            public void onHideNonLinearCloseButton() {
                hideNonLinearCloseButton();
            }
        });
    }
    
    private void hideLinearCloseButton(){
        // Cancelling first keeps a still-pending show task from making the button reappear after
        // it has been hidden.
        showHandler.removeCallbacks(linearCloseButtonShowTask);
        if(model.getLinearCloseButton()!=null){
            model.getLinearCloseButton().setVisibility(View.GONE);
        }
    }
    
    private void hideNonLinearCloseButton(){
        showHandler.removeCallbacks(nonLinearCloseButtonShowTask);
        if(model.getNonLinearCloseButton()!=null){
            model.getNonLinearCloseButton().setVisibility(View.GONE);
        }
    }
    
    private void showLinearCloseButton(){
        // Removing the pending task makes a repeated show request restart the delay instead of
        // queuing a second show.
        showHandler.removeCallbacks(linearCloseButtonShowTask);
        // A negative delay means the button is never shown. Zero shows it on the next handler
        // turn, and for example a delay of 5 posts the task 5000 ms ahead.
        if(model.getConfig().getLinearCloseButtonDelay() >= 0) {
            showHandler.postDelayed(linearCloseButtonShowTask, model.getConfig().getLinearCloseButtonDelay() * 1000);
        }
    }
    
    private void showNonLinearCloseButton(){
        showHandler.removeCallbacks(nonLinearCloseButtonShowTask);
        if(model.getConfig().getNonLinearCloseButtonDelay() >= 0) {
            showHandler.postDelayed(nonLinearCloseButtonShowTask, model.getConfig().getNonLinearCloseButtonDelay() * 1000);
        }
    }
    
    /**
     * Hides both buttons and cancels both pending show tasks.
     */
    public void skip(){
        hideLinearCloseButton();
        hideNonLinearCloseButton();
    }
}
