/*
 * The app's start, kept out of the test run: Robolectric plays Android's part and launches
 * MainActivity as the launcher does, then this prints what the screen shows and saves a
 * screenshot to target/screenshot.png. Run it with: mvn test -Dtest=AppLauncher
 */
package com.evtero.techterms;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().visible().get();
        ShadowLooper.idleMainLooper();

        System.out.println(((TextView) activity.findViewById(R.id.toolbar_title)).getText());
        WebView page = (WebView) ((ViewGroup) activity.findViewById(R.id.fragment_container)).getChildAt(0);
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        System.out.println(html.replaceAll("<style.*?</style>|<a [^>]*>|</a>", "")
                .replaceAll("<[^>]+>", "\n").replaceAll("\n+", "\n"));

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
