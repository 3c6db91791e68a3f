/*
 * Wraps a tomato attribute record for output. Static factories build it from a database row
 * (optionally marking it selected against a set of chosen ids) or from an enum's remark text.
 * Every setter returns the same instance so calls chain. Child attributes nest under a parent
 * through addAttribute, which creates the list on first use.
 */
package com.jz.jar.business.wrapper;

import com.google.common.collect.Lists;
import com.jz.jar.business.enums.TomatoEnum;
import com.jz.jooq.media.tables.pojos.TomatoAttributes;

import java.util.Collection;
import java.util.List;

public class WTomatoAttribute {
    private String                  taid;
    private String                  name;
    private String                  pic;
    private Boolean                 isSelected;
    private List<WTomatoAttribute>  attributes;
    
    /**
     * Private, so instances come only from the of factories, which then fill fields through the
     * chained setters.
     */
    private WTomatoAttribute() {
        
    }
    
    /**
     * Only taid and name are copied; isSelected stays null, unlike the overload below, which
     * always sets true or false.
     */
    public static WTomatoAttribute of(TomatoAttributes attributes) {
        return new WTomatoAttribute()
                .setTaid(attributes.getId())
                .setName(attributes.getName());
    }
    
    /**
     * isSelected is true only when selecteds is non-null and holds the row id, e.g. id "a1" with
     * selecteds ["a1","b2"] gives true; a null selecteds gives false, not null.
     */
    public static WTomatoAttribute of(TomatoAttributes attributes, Collection<String> selecteds) {
        return new WTomatoAttribute()
                .setTaid(attributes.getId())
                .setName(attributes.getName())
                .setIsSelected(null != selecteds && selecteds.contains(attributes.getId()));
    }
    
    /**
     * Only name is set from the enum's remarks; taid, pic and isSelected stay null.
     */
    public static WTomatoAttribute of(TomatoEnum tomatoEnum) {
        return new WTomatoAttribute().setName(tomatoEnum.getRemarks());
    }

    public String getTaid() {
        return taid;
    }

    public WTomatoAttribute setTaid(String taid) {
        this.taid = taid;
        return this;
    }

    public String getName() {
        return name;
    }

    public WTomatoAttribute setName(String name) {
        this.name = name;
        return this;
    }

    public String getPic() {
        return pic;
    }

    public WTomatoAttribute setPic(String pic) {
        this.pic = pic;
        return this;
    }

    public Boolean getIsSelected() {
        return isSelected;
    }

    public WTomatoAttribute setIsSelected(Boolean isSelected) {
        this.isSelected = isSelected;
        return this;
    }

    public List<WTomatoAttribute> getAttributes() {
        return attributes;
    }

    public WTomatoAttribute setAttributes(List<WTomatoAttribute> attributes) {
        this.attributes = attributes;
        return this;
    }
    
    /**
     * A null child is ignored before the list is created, so getAttributes stays null until the
     * first non-null add; duplicates are kept in insertion order.
     */
    public WTomatoAttribute addAttribute(WTomatoAttribute attribute) {
        if (null == attribute) {
            return this;
        } else if (null == attributes) {
            attributes = Lists.newArrayList();
        }
        attributes.add(attribute);
        return this;
    }
}
