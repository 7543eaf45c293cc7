/*
 * Records a category's paging position together with a timestamp taken when the object is built.
 * The category and page numbers are fixed after construction, and only the date can be replaced
 * afterwards.
 */
package com.calnelio.business.core.model.page;

/**
 * 分页信息：the paging saved per category, with the time it was saved.
 */
public class PageInfo {

    private int categoryId;
    private int page;
    private int readPage;
    /** System.currentTimeMillis() as a string; empty when nothing was saved. */
    private String date;

    public PageInfo(int categoryId, int page, int readPage) {
        this.categoryId = categoryId;
        this.page = page;
        this.readPage = readPage;
        // Milliseconds since the epoch at construction, as a decimal string; setDate replaces it.
        this.date = String.valueOf(System.currentTimeMillis());
    }

    public int getCategoryId() {
        return categoryId;
    }

    public int getPage() {
        return page;
    }

    public int getReadPage() {
        return readPage;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
