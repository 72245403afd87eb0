/*
 * Starts the app as a device would, prints each listed station with its description, and then
 * draws the whole window into a bitmap that is saved as a PNG under target. Native graphics mode
 * makes the drawing produce real pixels instead of an empty image. Finally it checks the station
 * names in the order StationsActivity lists them.
 */
package com.soldelia.animeradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListAdapter;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start: the README's start command runs this, printing the list and saving a screenshot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

    @Test
    public void startListsTheStationsAndSavesAScreenshot() throws Exception {
        StationsActivity activity = start();

        // Reads the "all" tab's adapter, which holds every active station.
        ListAdapter rows = list(activity, 0).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            Station station = (Station) rows.getItem(i);
            names.add(station.getName());
            // Numbered from 1 so the printed list reads naturally.
            System.out.println("station " + (i + 1) + ": " + station.getName() + " - " + station.getDescription());
        }

        View screen = activity.getWindow().getDecorView();
        // Sized to the decor view as laid out by setup(), so the picture covers the full window.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            // PNG ignores the quality argument, and a false result means nothing was written.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("screenshot: target/screenshot.png");
        // The list of stubs/stations.json: active stations only, sorter high to low, then name.
        assertEquals(Arrays.asList("Otaku Talk", "Akihabara Beat", "Sakura FM", "Tokyo Classics"), names);
    }
}
