/*
 * One search-history row matching the searcher table; id has no setter, so it stays null for
 * objects built here.
 */
package com.selvolix.VJcms.DB;

public class History {
    private Integer id;
    private String item;

    public History() {
    }

    public History(String item) {
        this.item = item;
    }

    public Integer getId() {
        return id;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }
}
