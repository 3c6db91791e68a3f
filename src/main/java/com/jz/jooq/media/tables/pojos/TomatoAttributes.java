/*
 * Mutable holder of an attribute row's id and name; its setters return void, unlike the search
 * bean's chained ones, and it checks no value.
 */
package com.jz.jooq.media.tables.pojos;

/**
 * The POJO of the tomato attributes table.
 */
public class TomatoAttributes {
    private String id;
    private String name;

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
