package com.jz.jar.search.entity.result;

/**
 * The whole JSON body of a search answer.
 */
public class AliOpenSearchBaseResult<T> {
    private String                  status;
    private AliOpenSearchResult<T>  result;

    public AliOpenSearchResult<T> getResult() {
        return result;
    }
}
