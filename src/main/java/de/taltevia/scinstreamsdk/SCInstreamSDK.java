/*
 * Builds one shared model from the host's video container and context, then creates the main,
 * config, linear, non-linear, countdown, close-button and sponsor controllers around that same
 * model instance. The host registers a ResponseListener, which is stored on the model for
 * callbacks. It calls onBeforeContent and onAfterContent around its own content and reports
 * playback through updateContentStatus, which runs a midroll check on every report. Configuration
 * goes through the controller returned by config(), and skipAllAds tears down every visual ad part
 * in one call.
 */
package de.taltevia.scinstreamsdk;

import android.content.Context;
import android.widget.RelativeLayout;

import de.taltevia.scinstreamsdk.controller.SCInstreamSDKcloseButtonController;
import de.taltevia.scinstreamsdk.controller.SCInstreamSDKconfigController;
import de.taltevia.scinstreamsdk.controller.SCInstreamSDKcountdownController;
import de.taltevia.scinstreamsdk.controller.SCInstreamSDKlinearController;
import de.taltevia.scinstreamsdk.controller.SCInstreamSDKmainController;
import de.taltevia.scinstreamsdk.controller.SCInstreamSDKnonLinearController;
import de.taltevia.scinstreamsdk.controller.SCInstreamSDKsponsorController;
import de.taltevia.scinstreamsdk.model.SCInstreamSDKmodel;
import de.taltevia.scinstreamsdk.utils.SCInstreamSDKlog;

public class SCInstreamSDK {
    /**
     * Callbacks the host player implements; setResponseListener stores the instance on the model,
     * where the SDK's controllers can reach it.
     */
    public interface ResponseListener {
        //pause or resume the content
        void pauseContent(boolean bPause);
        //information for controls
        void showControls();
        void hideControls();
        //get actual playing position
        void updateProgress(int duration, int position, int quartile);
        //get ad dimensions
        int[] updateDimensions();
        //prepare my video player to play ads
        void linearPreparedToPlay();
        void proceedStart();
        void proceedEnd();
        //important information for midroll
        void midrollIsActive(boolean active);
    }
    /**
     * Selectable sources for the scdid value, set through the config controller's setScdidFrom;
     * setCustomScdid switches to CUSTOM on its own when given a non-empty id.
     */
    public enum ScdidSource {
        ANDROIDID,
        EMEI,
        MACID,
        CUSTOM
    }
    
    private SCInstreamSDKmodel model;
    private SCInstreamSDKmainController mainController;
    private SCInstreamSDKconfigController configController;
    private SCInstreamSDKlinearController linearController;
    private SCInstreamSDKnonLinearController nonLinearController;    
    private SCInstreamSDKcountdownController countdownController;
    private SCInstreamSDKcloseButtonController closeButtonController;
    private SCInstreamSDKsponsorController sponsorController;
    
    public SCInstreamSDK(RelativeLayout videoHolder, Context context){
        // The model must exist before any controller, since each one takes it. The config
        // controller gets only model.getConfig(), not the model itself.
        model = new SCInstreamSDKmodel(videoHolder, context);
        mainController = new SCInstreamSDKmainController(model);
        configController = new SCInstreamSDKconfigController(model.getConfig());
        linearController = new SCInstreamSDKlinearController(model);
        nonLinearController = new SCInstreamSDKnonLinearController(model);
        countdownController = new SCInstreamSDKcountdownController(model);
        closeButtonController = new SCInstreamSDKcloseButtonController(model);
        sponsorController = new SCInstreamSDKsponsorController(model);
        
        SCInstreamSDKlog.i("Init Smartclip Instream SDK v1.30");
    }
        
    //resizing adUI immediately
    public void resize(){
        SCInstreamSDKlog.d("resize");
        model.updateDimensions();
    }
    
    public SCInstreamSDKconfigController config(){
        return configController;
    }
    
    public void setResponseListener(ResponseListener listener){
        // The listener is assigned directly with no null check, so a later call replaces the
        // earlier listener.
        model.rListener = listener;
    }
    
    public void onBeforeContent(){
        SCInstreamSDKlog.d("onBeforeContent");
        mainController.onBeforeContent();
    }
    
    public void onAfterContent(){
        SCInstreamSDKlog.d("onAfterContent");
        mainController.onAfterContent();
    }
    
    public boolean adIsPlaying() {
        // Only the exact state string "linear_play" counts as playing, and getState() must not
        // return null or equals() would throw.
        return model.getState().equals("linear_play");
    }
    
    public void skipAllAds() {
        SCInstreamSDKlog.d("skipAllAds");        
        // Each of the five controllers hides its own part. The web view is closed only when the
        // model holds one, hence the null check.
        linearController.skip();
        nonLinearController.skip();
        countdownController.skip();
        closeButtonController.skip();
        sponsorController.skip();
        if(model.getWebView()!=null) model.getWebView().close();
    }
    
    public void updateContentStatus(int duration, int position, boolean paused) {        
        // A duration of zero or less, or a negative position, is ignored so the model keeps its
        // last known value. For example, duration 0 from a player that is not yet prepared leaves
        // the earlier duration in place. The paused flag is always written.
        if(duration>0) model.setContentDuration(duration);
        if(position>=0) model.setContentPosition(position);
        model.setContentPaused(paused);
        // The midroll check runs on each status report, so the host needs to call this repeatedly
        // during playback for midrolls to trigger.
        mainController.checkForMidroll();
    }
    
    public void startLinearAd(){
        SCInstreamSDKlog.d("startLinearAd");
        model.startLinear();
    }
    
    public void pauseLinearAd(){
        SCInstreamSDKlog.d("pauseLinearAd");
        model.pauseLinear();
    }
    
    public void resumeLinearAd(){
        SCInstreamSDKlog.d("resumeLinearAd");
        model.resumeLinear();
    }
}
