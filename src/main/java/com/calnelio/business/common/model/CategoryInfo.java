/*
 * A video category that travels in fragment arguments as a Serializable.
 */
package com.calnelio.business.common.model;

import java.io.Serializable;

/**
 * A video category: the tab title and the id the list requests and saved paging use.
 * Serializable because it travels in fragment arguments.
 */
public class CategoryInfo implements Serializable {

    /**
     * A fixed serialVersionUID keeps already-serialized instances readable as long as the fields
     * stay the same.
     */
    private static final long serialVersionUID = 1L;

    private String name;
    /**
     * Stays 0 until set, and name stays null.
     */
    private int category_id;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCategory_id() {
        return category_id;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }
}
