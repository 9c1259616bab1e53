package com.ixderex.util;

/**
 * A brand name with its index letter ("A"-"Z" or "#") for the sorted brand grid.
 */
public class BrandSortModel {
    private String name;
    private String sortLetters;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
