/*
 * Builds a batch of native express ad views and hands them to the listener together. loadAd posts
 * its work to the main thread, so onAdsLoaded always runs after loadAd returns, even when loadAd
 * is called on the main thread. Each view's close event is forwarded to the same listener, with
 * the view that was closed.
 */
package com.calnelio.business.common.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.ads.nativ.NativeExpressADView;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the native express ads of one placement. The ads arrive later on the main thread through
 * {@link AdListener#onAdsLoaded}. There is no failure callback: without ads the caller's list
 * stays null.
 */
public class AdLoader {

    /** One ad for each of the three ad slots a list page fills. */
    private static final int AD_COUNT = 3;

    private final Activity activity;
    private final AdListener listener;

    /** The stand-in ad service serves every placement alike, so placementId selects nothing. */
    public AdLoader(Activity activity, String placementId, AdListener listener) {
        // Each ad view is created with this activity as its Context. The loader keeps the activity
        // for its whole lifetime.
        this.activity = activity;
        this.listener = listener;
    }

    public void loadAd() {
        // Each call creates a new Handler and posts once, so the delivery is always asynchronous.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<NativeExpressADView> views = new ArrayList<>();
                for (int i = 0; i < AD_COUNT; i++) {
                    // Each view gets its own close listener that passes the view back, so the
                    // caller can find the row that holds it.
                    views.add(new NativeExpressADView(activity, new NativeExpressADView.CloseListener() {
                        @Override
                        public void onClose(NativeExpressADView view) {
                            listener.onAdClosed(view);
                        }
                    }));
                }
                // Each call builds fresh views, so calling loadAd twice delivers two separate
                // batches.
                listener.onAdsLoaded(views);
            }
        });
    }

    public interface AdListener {

        /** The loaded ads, delivered on the main thread after loadAd returns. */
        void onAdsLoaded(List<NativeExpressADView> views);

        /** The user closed this ad. */
        void onAdClosed(NativeExpressADView view);
    }
}
