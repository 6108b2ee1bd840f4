/*
 * Checks that the application Robolectric created is the singleton and that Fresco is initialized.
 * It also checks that onCreate reads the night-theme flag and the brightness from preferences:
 * running onCreate again after saving new values must load them into the fields.
 */
package com.nornedex.comics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.nornedex.comics.utils.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ComicsApplicationTest {

    @Test
    public void startsWithFrescoAndTheSavedReaderSettings() {
        ComicsApplication app = ComicsApplication.getInstance();
        assertSame(RuntimeEnvironment.getApplication(), app);
        assertTrue(Fresco.hasBeenInitialized());
        assertEquals(false, app.nightTheme);

        PrefsUtils.setBoolean(app, "browse_night_theme", true);
        PrefsUtils.setFloat("browse_brightness", 0.4f);
        // The second onCreate is what rereads the preferences saved just above.
        app.onCreate();
        assertEquals(true, app.nightTheme);
        assertEquals(0.4f, app.brightness, 0f);
    }
}
