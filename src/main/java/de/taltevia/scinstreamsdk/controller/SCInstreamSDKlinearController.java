/*
 * Plays the linear part of an ad, either as a video in the model's ad view or as a downloaded
 * image shown for a timed span, as the model calls start, stop, pause and resume on the listener
 * registered here. Each method picks its branch from the current ad's media type, checking "video"
 * then "image" and doing nothing for any other type. stopLinear also hides the linear close button
 * and resets the model's progress, and skip reuses it.
 */
package de.taltevia.scinstreamsdk.controller;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import de.taltevia.scinstreamsdk.model.SCInstreamSDKmodel;
import de.taltevia.scinstreamsdk.view.SCInstreamSDKlinearAdView;
import de.taltevia.scinstreamsdk.view.SCInstreamSDKlinearImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class SCInstreamSDKlinearController {

    private SCInstreamSDKmodel model;

    public SCInstreamSDKlinearController(SCInstreamSDKmodel model) {
        this.model = model;
        this.model.setLinearListener(new SCInstreamSDKmodel.LinearListener() {
            @Override
            public void onStartLinear() {
                startLinear();
            }

            @Override
            public void onStopLinear() {
                stopLinear();
            }

            @Override
            public void onPauseLinear() {
                pauseLinear();
            }

            @Override
            public void onResumeLinear() {
                resumeLinear();
            }
        });
    }

    public void skip() {
        stopLinear();
    }

    private void startLinear() {
        if (model.getCurrentAd().getMediaType() == "video") {
            // Any earlier playback is stopped before the view is shown and given the new path.
            model.getAdView().stopPlayback();
            model.getAdView().setVisibility(View.VISIBLE);

            model.getAdView().setMediaDimensions(model.getCurrentAd().getMediaWidth(), model.getCurrentAd().getMediaHeight());

            // Scalable with aspect kept gives ORIGINAL_SCALED, scalable without it
            // SCALED_NOASPECT, and a non-scalable ad ORIGINAL_UNSCALED whatever its aspect flag;
            // the image branch maps the same way.
            if (model.getCurrentAd().isMediaScalable()) {
                if (model.getCurrentAd().isMediaMaintainAspectRatio()) {
                    model.getAdView().setScreenMode(SCInstreamSDKlinearAdView.DisplayMode.ORIGINAL_SCALED);
                } else {
                    model.getAdView().setScreenMode(SCInstreamSDKlinearAdView.DisplayMode.SCALED_NOASPECT);
                }
            } else {
                model.getAdView().setScreenMode(SCInstreamSDKlinearAdView.DisplayMode.ORIGINAL_UNSCALED);
            }

            model.getAdView().setVideoPath(model.getCurrentAd().getMediaFile());
            model.getAdView().setFocusable(false);
            model.getAdView().start();
        } else if (model.getCurrentAd().getMediaType() == "image") {
            // The bitmap is fetched on a separate thread because Android forbids network access on
            // the main thread; a bad URL or a failed read only fires the "error" tracker and
            // leaves the image unset.
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    try {
                        setImage(BitmapFactory.decodeStream((InputStream) new URL(model.getCurrentAd().getMediaFile()).getContent()));
                    } catch (MalformedURLException e) {
                        model.getCurrentAd().callTracker("error");
                    } catch (IOException e) {
                        model.getCurrentAd().callTracker("error");
                    }
                }
            });

            thread.start();

            // The rest runs at once without waiting for the download, so the view is shown and the
            // image timer started even if the bitmap arrives later or never.
            model.getImageView().setMediaDimensions(model.getCurrentAd().getMediaWidth(), model.getCurrentAd().getMediaHeight());

            if (model.getCurrentAd().isMediaScalable()) {
                if (model.getCurrentAd().isMediaMaintainAspectRatio()) {
                    model.getImageView().setScreenMode(SCInstreamSDKlinearImageView.DisplayMode.ORIGINAL_SCALED);
                } else {
                    model.getImageView().setScreenMode(SCInstreamSDKlinearImageView.DisplayMode.SCALED_NOASPECT);
                }
            } else {
                model.getImageView().setScreenMode(SCInstreamSDKlinearImageView.DisplayMode.ORIGINAL_UNSCALED);
            }

            model.prepareLinear();
            model.getImageView().setFocusable(false);
            model.getImageView().setVisibility(View.VISIBLE);
            model.getLinearImageTimer().start();
        }
    }

    private void setImage(final Bitmap bitmap) {
        // called from the download thread; views are touched on the UI thread only
        model.getImageView().post(new Runnable() {
            public void run() {
                model.getImageView().setImageBitmap(bitmap);
            }
        });
    }

    private void stopLinear() {
        if (model.getCurrentAd().getMediaType() == "video") {
            model.getAdView().stopPlayback();
            model.getAdView().setVisibility(View.INVISIBLE);
        } else if (model.getCurrentAd().getMediaType() == "image") {
            model.getLinearImageTimer().cancel();
            model.getImageView().setVisibility(View.INVISIBLE);
        }

        // The close-button listener is optional and skipped when absent; progress is reset for
        // both media types.
        if (model.getCloseButtonListener() != null) {
            model.getCloseButtonListener().onHideLinearCloseButton();
        }

        model.resetProgress();
    }

    private void pauseLinear() {
        if (model.getCurrentAd().getMediaType() == "video") {
            model.getAdView().pause();
            // While paused the video view is shrunk to 1×1 and locked against resizing;
            // resumeLinear undoes this in reverse, unlocking before restoring the model's stored
            // width and height.
            model.getAdView().setDimensions(1, 1);
            model.getAdView().setResizeable(false);
        } else if (model.getCurrentAd().getMediaType() == "image") {
            // An image ad pauses only its timer, so the image stays on screen.
            model.getLinearImageTimer().pause();
        }
    }

    private void resumeLinear() {
        if (model.getCurrentAd().getMediaType() == "video") {
            model.getAdView().start();
            model.getAdView().setResizeable(true);
            model.getAdView().setDimensions(model.getAdViewWidth(), model.getAdViewHeight());
        } else if (model.getCurrentAd().getMediaType() == "image") {
            model.getLinearImageTimer().start();
        }
    }
}
