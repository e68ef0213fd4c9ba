/*
 * Inflates every layout resource that has a file in this module's src/main/res/layout, each into a
 * throwaway FrameLayout under AppTheme. It collects the innermost cause of each failure so that
 * one report lists them all.
 */
package com.galvania.tecordtotext;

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

/** Every layout of the app (src/main/res/layout; the libraries' own are skipped) inflates in the app theme. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @Test
    public void everyAppLayoutInflates() throws Exception {
        ContextThemeWrapper themed = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(themed);
        List<String> failed = new ArrayList<>();
        int inflated = 0;
        for (Field f : R.layout.class.getFields()) {
            // The path is relative to the working directory. Run from anywhere else, every layout
            // is skipped and only the count check below fails.
            if (!new File("src/main/res/layout", f.getName() + ".xml").exists()) continue;
            try {
                // attached to a parent, so <merge> roots inflate too
                inflater.inflate(f.getInt(null), new FrameLayout(themed), true);
                inflated++;
            } catch (Exception | LinkageError e) {
                Throwable c = e;
                while (c.getCause() != null) c = c.getCause();
                failed.add(f.getName() + ": " + c);
            }
        }
        assertTrue(String.join("\n", failed), failed.isEmpty());
        // The lower bound catches a filter that matches too few files.
        assertTrue("only " + inflated + " layouts found", inflated >= 80);
    }
}
