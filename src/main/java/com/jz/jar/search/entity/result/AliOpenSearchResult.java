package com.jz.jar.search.entity.result;

import java.util.List;

/**
 * The result object of a search answer in format json. total counts every hit, items hold the
 * fetched fields of the page.
 */
public class AliOpenSearchResult<T> {
    private Double                  searchtime;
    private Integer                 total;
    private Integer                 num;
    private Integer                 viewtotal;
    private List<T>                 items;

    public Integer getTotal() {
        return total;
    }

    public List<T> getItems() {
        return items;
    }
}
