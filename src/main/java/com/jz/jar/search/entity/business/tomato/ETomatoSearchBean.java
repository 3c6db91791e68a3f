/*
 * Holds one document of the tomato search table. Each setter returns this, so a document can be
 * built in one chained expression, as the service test's add helper does. Only id and type can be
 * read back through getters. Type is the enum whose constant names are the indexed values, so a
 * document's kind is one of four fixed strings.
 */
package com.jz.jar.search.entity.business.tomato;

import java.util.List;

/**
 * One document of the tomato table. attrs holds the attribute ids.
 */
public class ETomatoSearchBean {
    private String                  id;
    private String                  name;
    private TomatoSearchType        type;
    private List<String>            attrs;
    private Long                    timer;

    public String getId() {
        return id;
    }

    public ETomatoSearchBean setId(String id) {
        this.id = id;
        return this;
    }

    public ETomatoSearchBean setName(String name) {
        this.name = name;
        return this;
    }

    public TomatoSearchType getType() {
        return type;
    }

    public ETomatoSearchBean setType(TomatoSearchType type) {
        this.type = type;
        return this;
    }

    public ETomatoSearchBean setAttrs(List<String> attrs) {
        this.attrs = attrs;
        return this;
    }

    public ETomatoSearchBean setTimer(Long timer) {
        this.timer = timer;
        return this;
    }
}
