/*
 * Base for services that send documents through an OpenSearchClient. The client is looked up by
 * bean name from the Spring context, so subclasses must call superInit before using
 * openSearchClient.
 */
package com.jz.jar.search.service;

import com.aliyun.opensearch.OpenSearchClient;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

public abstract class AbstractOpenSearchService {

    protected OpenSearchClient          openSearchClient;
    
    @Autowired
    private ApplicationContext          applicationContext;

    protected void superInit(String clientName) {
        openSearchClient = applicationContext.getBean(clientName, OpenSearchClient.class);
    }
    
    public abstract boolean searchPushCommand(String docs);
}
