/*
 * Runs the app's launcher screen once under Robolectric, on a 360x640 dp hdpi screen with native
 * graphics so the view tree draws into a real bitmap. launch resolves the launcher activity and
 * brings it to the resumed state. It lets pending main-looper work run, then reports the visible
 * texts and the image. The ticket server is stopped in finally whatever fails.
 */
package octopus.eticketingsystem.com;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.io.OutputStream;

import ticketserver.TicketServer;

/**
 * The start command's host (start.sh): starts the ticket server replacement on 127.0.0.1, points the app
 * at it, lets Robolectric create the application and the manifest's LAUNCHER activity, then prints the
 * screen's texts and saves a PNG of it to target/screen.png. Not a test (no *Test name).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        TicketServer server = TicketServer.start(0);
        System.setProperty("ticket.server.url", server.baseUrl());
        try {
            Context app = RuntimeEnvironment.getApplication();
            // Asks the package manager for this package's MAIN/LAUNCHER activities and takes the
            // first; an empty result makes get(0) throw.
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
            // The same intent, now naming the activity, is passed as the activity's starting
            // intent.
            main.setClassName(app, launcher.activityInfo.name);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
            // setup() takes the activity through create, start and resume and makes it visible.
            Activity activity = Robolectric.buildActivity(type, main).setup().get();
            // Runs work queued on the main looper during setup before the screen is read.
            ShadowLooper.idleMainLooper();

            View root = activity.getWindow().getDecorView();
            System.out.println("Ticket server: " + server.baseUrl());
            System.out.println("Screen: " + activity.getClass().getName());
            printTexts(root);
            // The bitmap matches the decor view's laid-out size; drawing real pixels into it
            // relies on the native graphics mode.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory, so a target folder must exist there.
            try (OutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Saved target/screen.png (" + root.getWidth() + "x" + root.getHeight() + ")");
        } finally {
            server.stop();
        }
    }

    private static void printTexts(View view) {
        // A view that isn't VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView t = (TextView) view;
            String text = t.getText().toString();
            // An empty field shows its hint in brackets, and a view with neither prints nothing.
            // Line breaks become spaces so each view stays on one line.
            if (text.isEmpty() && t.getHint() != null) text = "[" + t.getHint() + "]";
            if (!text.isEmpty()) System.out.println("  " + view.getClass().getSimpleName() + ": " + text.replace("\n", " "));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
