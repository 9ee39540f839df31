/*
 * Launches the app through TestSupport, then selects each of the seven tabs in turn. For each tab
 * it draws the window's decor view into an ARGB bitmap of the view's own size and writes it as a
 * PNG under target/screens. Each file is named by the tab's index and its label.
 */
package com.android.dmlogging;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: opens DMLoggingActivity as the launcher does, selects each tab and saves a PNG of the
 * screen for each under target/screens/. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        DMLoggingActivity activity = TestSupport.launch();
        File dir = new File("target/screens");
        // Creates target/screens and any missing parents. An existing folder is left as it is, and
        // FileOutputStream overwrites older images that have the same name.
        dir.mkdirs();
        // The labels only name the files, while index i is what selects the tab. This order must
        // therefore follow the action bar's navigation order; for example, index 6 gives
        // 6_LogEnabler.png.
        String[] tabs = { "Set", "Event", "Log", "Msg", "Dpl", "Category", "LogEnabler" };
        for (int i = 0; i < tabs.length; i++) {
            TestSupport.selectTab(activity, i);
            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                    Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            FileOutputStream out = new FileOutputStream(new File(dir, i + "_" + tabs[i] + ".png"));
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("screen: target/screens/" + i + "_" + tabs[i] + ".png");
        }
    }
}
