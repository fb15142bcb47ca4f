/*
 * Checks that the fixed ids in each holder class match the app's generated resources. For each
 * public field of a holder, it looks up a field of the same name in the R inner class for the
 * paired resource type and skips names R lacks. For each match, both values must be equal, and the
 * loaded resource table must name that id with the field's name. At least 201 matches are
 * required, and one string resource must point at the loopback address.
 */
package com.serendipity.voguethailand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The holder classes' fixed ids are the ids of the resources of the same name in the table the app loads. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourceTableTest {

    @Test
    public void holderIdsAreThePinnedResources() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // Each row pairs a holder class with the R type name whose nested class holds the ids it
        // pins.
        Object[][] holders = {
            {com.alvavex.svenbenny.applib.StringResources.class, "string"},
            {com.alvavex.svenbenny.applib.ColorResources.class, "color"},
            {com.alvavex.svenbenny.applib.IntegerResources.class, "bool"},
            {com.alvavex.svenbenny.applib.LayoutResources.class, "layout"},
            {com.alvavex.svenbenny.applib.MenuResources.class, "menu"},
            {com.alvavex.svenbenny.applib.StyleResources.class, "style"},
            {com.alvavex.svenbenny.mibkit.BoolResources.class, "bool"},
            {com.alvavex.svenbenny.mibkit.ColorResources.class, "color"},
            {com.alvavex.svenbenny.mibkit.DimenResources.class, "dimen"},
            {com.alvavex.svenbenny.mibkit.DrawableResources.class, "drawable"},
            {com.alvavex.svenbenny.mibkit.IdResources.class, "id"},
            {com.alvavex.svenbenny.mibkit.IntegerResources.class, "integer"},
            {com.alvavex.svenbenny.mibkit.LayoutResources.class, "layout"},
            {com.alvavex.svenbenny.mibkit.StyleResources.class, "style"},
        };
        int checked = 0;
        for (Object[] holder : holders) {
            // Builds the nested class's binary name, for example
            // "com.serendipity.voguethailand.R$string".
            Class<?> r = Class.forName("com.serendipity.voguethailand.R$" + holder[1]);
            for (Field field : ((Class<?>) holder[0]).getFields()) {
                Field pinned;
                try {
                    pinned = r.getField(field.getName());
                } catch (NoSuchFieldException unusedName) {
                    continue;
                }
                String where = ((Class<?>) holder[0]).getName() + "." + field.getName();
                // Passing null as the receiver reads static fields, so this assumes every public
                // holder field is static.
                assertEquals(where, pinned.getInt(null), field.getInt(null));
                // Resource entry names may contain dots where Java field names have underscores,
                // so an entry "a.b" must match field "a_b".
                assertEquals(where, field.getName(), res.getResourceEntryName(field.getInt(null)).replace('.', '_'));
                checked++;
            }
        }
        // Without this floor, a run where every name was skipped would pass having compared
        // nothing.
        assertTrue("pinned ids checked: " + checked, checked > 200);
        assertTrue(res.getString(R.string.service_plus_url).startsWith("http://127.0.0.1:"));
    }
}
