/*
 * Constructs a z with the value 2 from small objects whose fields are set by hand, and checks that
 * it ends with exactly four children.
 */
package com.flurry.android;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdViewTest {
    @Test
    public void styleTwoBuildsItsLayoutOnce() {
        q unit = new q();
        unit.d = "Title";
        unit.c = "Description";
        k page = new k();
        page.b = unit;
        x styles = new x();
        styles.d = new v();

        // The application context from Robolectric is enough to build it.
        z view = new z(RuntimeEnvironment.getApplication(), new p(), page, styles, 2, false);
        assertEquals(4, view.getChildCount()); // backdrop, thumbnail, title, description
    }
}
