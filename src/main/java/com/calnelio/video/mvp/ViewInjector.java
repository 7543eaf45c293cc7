/*
 * Builds the DetailPresenter for a detail screen and passes it straight to that screen.
 */
package com.calnelio.video.mvp;

import android.view.View;

import com.calnelio.video.mvp.contract.DetailContract;
import com.calnelio.video.mvp.presenter.DetailPresenter;

/**
 * Gives a detail screen its presenter.
 */
public class ViewInjector {

    /**
     * The screen that receives the presenter and all of its answers.
     */
    private final DetailContract.DetailView view;

    public ViewInjector(DetailContract.DetailView view) {
        this.view = view;
    }

    /**
     * Creates the presenter and hands it to the screen through setBinder before returning, so the
     * screen can use it right after this call. The root view is not needed.
     */
    public void bind(View root) {
        view.setBinder(new DetailPresenter(view));
    }
}
