/*
 * Checks under Robolectric that fixed numeric resource ids still resolve to the expected drawable
 * names in the built resources. The name helper removes the package part from each resolved name,
 * so only the type/entry part is compared.
 */
package com.dordanor.colorize;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    // The code names these drawables by number (SideMenuFragment2, SinglePhotoMenuListener,
    // RunnableTask2, IntroAnimationTask): the resources that aapt builds must keep them.
    @Test
    public void numberedDrawablesKeepTheirIds() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("drawable/dordanor_logo", name(context, 2131230894));
        assertEquals("drawable/ic_mic", name(context, 2131230936));
        assertEquals("drawable/ic_colorized", name(context, 2131230937));
        assertEquals("drawable/intro_frame_1", name(context, 2131231092));
        assertEquals("drawable/intro_frame_2", name(context, 2131231098));
        assertEquals("drawable/intro_frame_3", name(context, 2131231535));
    }

    private static String name(Context context, int id) {
        String full = context.getResources().getResourceName(id);
        // getResourceName returns "package:type/entry", so cutting after the first colon leaves,
        // for example, "drawable/ic_mic". An id that matches no resource throws, which fails the
        // test.
        return full.substring(full.indexOf(':') + 1);
    }
}
