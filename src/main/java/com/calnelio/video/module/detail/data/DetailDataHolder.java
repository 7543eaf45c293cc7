/*
 * A process-wide singleton created eagerly, with two untyped slots. Readers cast to the type the
 * writer stored, and a wrong cast fails only at the reader.
 */
package com.calnelio.video.module.detail.data;

/**
 * Hands objects from a list screen to the screen it opens: the grid's video list (model) for
 * FullScreen02Activity and the home list adapter (homeAdapter) for VideoDetailActivity. A value stays
 * until it is overwritten.
 */
public class DetailDataHolder {

    private static final DetailDataHolder INSTANCE = new DetailDataHolder();

    /**
     * Holding the reference keeps the object reachable until it is replaced, even after the screen
     * that stored it has closed.
     */
    private Object model;
    private Object homeAdapter;

    private DetailDataHolder() {
    }

    public static DetailDataHolder getInstance() {
        return INSTANCE;
    }

    public Object getModel() {
        return model;
    }

    public void setModel(Object model) {
        this.model = model;
    }

    public Object getHomeAdapter() {
        return homeAdapter;
    }

    public void setHomeAdapter(Object homeAdapter) {
        this.homeAdapter = homeAdapter;
    }
}
