package com.dradato.storygen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.View;

import com.dradato.storygen.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

import stub.PolyDataServer;

/**
 * Starts the app with Robolectric as its host and the backend stand-in running: brings up the
 * manifest's launcher activity, waits until its first screen has settled, prints its title, texts
 * and drawer items and writes target/storygen.png. Not a test (the test run skips its name); the
 * README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StorygenLauncher {

    @Test
    public void launch() throws Exception {
        PolyDataServer backend = Host.startBackend();
        try {
            Context context = RuntimeEnvironment.getApplication();
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            MainActivity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(MainActivity.class), intent).setup().get();
            Host.settle(activity);

            View screen = activity.getWindow().getDecorView();
            System.out.println("Title: " + activity.getTitle());
            for (String text : Host.texts(screen)) {
                System.out.println("  " + text);
            }
            Menu drawer = ((NavigationView) activity.findViewById(R.id.core_drawer_navbar_view)).getMenu();
            for (int i = 0; i < drawer.size(); i++) {
                System.out.println("  Drawer: " + drawer.getItem(i).getTitle());
            }
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream("target/storygen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/storygen.png");
        } finally {
            backend.stop();
        }
    }
}
