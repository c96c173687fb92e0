/*
 * Checks under Robolectric that the ids in RateAppResources.Strings point at the expected string
 * resources: one by its English text, two by their resource entry names.
 */
package com.ellevio.resources;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RateAppResourcesTest {

    @Test
    public void idsResolveToTheirStrings() {
        Context context = RuntimeEnvironment.getApplication();
        // Compares the text, so this line also depends on the default English resources.
        assertEquals("Rate this app", context.getString(RateAppResources.Strings.rta_dialog_title));
        assertEquals("rta_dialog_no", context.getResources().getResourceEntryName(RateAppResources.Strings.rta_dialog_no));
        assertEquals("abc_action_bar_up_description",
                context.getResources().getResourceEntryName(RateAppResources.Strings.abc_action_bar_up_description));
    }
}
