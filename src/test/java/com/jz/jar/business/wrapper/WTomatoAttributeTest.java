/*
 * Checks that a wrapper built from a TomatoEnum takes the enum's remark as its name and starts
 * with no attribute list, and that a wrapper built from an attribute row carries the row's name
 * and a selected flag.
 */
package com.jz.jar.business.wrapper;

import static org.junit.Assert.*;

import com.jz.jar.business.enums.TomatoEnum;
import com.jz.jooq.media.tables.pojos.TomatoAttributes;

import java.util.Arrays;

import org.junit.Test;

public class WTomatoAttributeTest {

    @Test
    public void groupsSelectedAttributes() {
        TomatoAttributes a = new TomatoAttributes(), b = new TomatoAttributes();
        a.setId("a");
        a.setName("红");
        b.setId("b");
        WTomatoAttribute group = WTomatoAttribute.of(TomatoEnum.video);
        assertNull(group.getAttributes());
        // The null is not added, so the group ends with two entries; only a is selected, since
        // only id a is in the given list.
        group.addAttribute(WTomatoAttribute.of(a, Arrays.asList("a"))).addAttribute(null).addAttribute(WTomatoAttribute.of(b, Arrays.asList("a")));
        assertEquals(TomatoEnum.video.getRemarks(), group.getName());
        assertEquals(2, group.getAttributes().size());
        assertEquals("红", group.getAttributes().get(0).getName());
        assertTrue(group.getAttributes().get(0).getIsSelected());
        assertFalse(group.getAttributes().get(1).getIsSelected());
        // Without a selection list the flag stays null, while a null list gives false.
        assertNull(WTomatoAttribute.of(a).getIsSelected());
        assertFalse(WTomatoAttribute.of(a, null).getIsSelected());
    }
}
