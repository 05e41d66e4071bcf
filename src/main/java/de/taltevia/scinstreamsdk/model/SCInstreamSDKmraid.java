/*
 * Supplies JavaScript that installs a minimal MRAID 1.0 object on window. The script keeps the ad
 * state and per-event listener lists in a closure and fires 'stateChange' on each state change. A
 * zero timeout then moves the state from 'loading' to 'default' and fires 'ready'. close() returns
 * an expanded ad to 'default' and hides any other.
 */
package de.taltevia.scinstreamsdk.model;

/**
 * MRAID 1.0 bridge script for the MRAID ad view.
 */
public final class SCInstreamSDKmraid {

    private SCInstreamSDKmraid() {
    }

    public static String mraidJs() {
        // The early return stops a second injection from replacing an existing mraid object and
        // its listeners.
        return "(function(){if(window.mraid)return;"
            + "var state='loading',listeners={},customClose=false;"
            + "function fire(e,a){var l=(listeners[e]||[]).slice();for(var i=0;i<l.length;i++)l[i].apply(null,a||[]);}"
            + "function setState(s){state=s;fire('stateChange',[s]);}"
            + "window.mraid={"
            + "getVersion:function(){return '1.0';},"
            + "getState:function(){return state;},"
            + "addEventListener:function(e,f){(listeners[e]=listeners[e]||[]).push(f);},"
            + "removeEventListener:function(e,f){var l=listeners[e]||[];"
            + "if(!f){listeners[e]=[];return;}var i=l.indexOf(f);if(i>=0)l.splice(i,1);},"
            + "isViewable:function(){return state!=='loading'&&state!=='hidden';},"
            + "getPlacementType:function(){return 'inline';},"
            + "open:function(u){window.open(u);},"
            + "close:function(){setState(state==='expanded'?'default':'hidden');},"
            + "expand:function(){if(state==='default')setState('expanded');},"
            + "useCustomClose:function(b){customClose=!!b;}"
            + "};"
            + "setTimeout(function(){state='default';fire('ready');},0);"
            + "})();";
    }
}
