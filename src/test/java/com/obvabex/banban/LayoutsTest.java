/*
 * Inflates every layout that has a source file under src/main/res/layout, using the app theme, and
 * collects each failure, so one run reports all broken layouts instead of stopping at the first.
 */
package com.obvabex.banban;

import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Every layout of the app (src/main/res/layout) inflates with the widgets it names (library, stand-in and app views). */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        List<String> failed = new ArrayList<>();
        for (Field field : R.layout.class.getFields()) {
            // R.layout also lists library layouts; only names with a file in the app's own folder,
            // resolved from the working directory, are tried.
            if (!new File("src/main/res/layout/" + field.getName() + ".xml").exists()) {
                continue;
            }
            try {
                // Passing a FrameLayout parent with attachToRoot false gives the root its layout
                // params without adding it anywhere.
                inflater.inflate(field.getInt(null), new FrameLayout(inflater.getContext()), false);
            } catch (Exception e) {
                failed.add(field.getName() + ": " + e);
            }
        }
        assertTrue(String.join("\n", failed), failed.isEmpty());
    }
}
