/*
 * Robolectric check of the first start, run through StartApp helpers: launching should land on
 * Welcome, four Next clicks reach the slide that offers Start, and Start should open MainActivity,
 * with StartApp.closeAll run after each test.
 */
package com.zenberen.wageplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zenberen.wageplus.data.SettingDb;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: launcher, splash, Welcome's slides, then Home. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void tearDown() {
        StartApp.closeAll();
    }

    @Test
    public void launcherLeadsThroughWelcomeToHome() {
        Activity shown = StartApp.launch();
        assertEquals(Welcome.class, shown.getClass());
        // A first launch should already have stored "6" as setting 1 in SettingDb.
        assertEquals("6", new SettingDb(RuntimeEnvironment.getApplication()).getValue(1));
        for (int page = 0; page < 4; page++) {
            shown = StartApp.click(shown, "Next");
        }
        assertTrue(StartApp.describe(shown).contains("Start"));
        shown = StartApp.click(shown, "Start");
        assertEquals(MainActivity.class, shown.getClass());
    }
}
