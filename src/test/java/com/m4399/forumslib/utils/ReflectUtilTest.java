/*
 * Checks that ReflectUtil.set writes text into a named field and converts it to the field's type:
 * an int, a primitive long, a boxed Double, and an Object field, which takes the text unchanged.
 * It also checks that text which does not parse as the field's number, or a field name the object
 * does not have, makes set answer false and leaves the earlier value in place.
 */
package com.m4399.forumslib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.m4399.forums.models.main.SubTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** ReflectUtil.set with the text values a URL carries (the CLASS jump). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReflectUtilTest {

    /**
     * The fields are package-private, so these cases pass only if set can write fields that are
     * not public.
     */
    static class Target {
        long time;
        Double ratio;
        Object any;
    }

    @Test
    public void textIsConvertedToTheFieldsNumberType() {
        SubTab tab = new SubTab();
        assertTrue(ReflectUtil.set(tab, "id", "12"));
        assertTrue(ReflectUtil.set(tab, "name", "攻略"));
        assertEquals(12, tab.getId());
        assertEquals("攻略", tab.getName());
        Target target = new Target();
        // 1700000000000 is beyond int range, so this passes only if the text is parsed as a long.
        assertTrue(ReflectUtil.set(target, "time", "1700000000000"));
        assertTrue(ReflectUtil.set(target, "ratio", "0.5"));
        assertTrue(ReflectUtil.set(target, "any", "7"));
        assertEquals(1700000000000L, target.time);
        // A delta of 0 demands the exact value; 0.5 is exact in binary, so parsing "0.5" must give
        // exactly 0.5.
        assertEquals(0.5, target.ratio, 0);
        // The Object field keeps "7" as a String rather than converting it to a number.
        assertEquals("7", target.any);
    }

    @Test
    public void textThatIsNoNumberLeavesTheFieldAndFails() {
        SubTab tab = new SubTab();
        assertTrue(ReflectUtil.set(tab, "id", "3"));
        assertFalse(ReflectUtil.set(tab, "id", "abc"));
        assertFalse(ReflectUtil.set(tab, "missing", "1"));
        // Neither false answer changed id: the 3 set first survives the failed parse and the
        // unknown field name.
        assertEquals(3, tab.getId());
    }
}
