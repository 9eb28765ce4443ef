package com.soldafen.teleprompter_x17;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.soldafen.teleprompter_x17.custom.User;
import com.soldafen.teleprompter_x17.ui.StartActivity;
import com.soldafen.teleprompter_x17.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as Android would, not a test (left out of the normal run):
 *
 *   mvn -B test -Dtest=AppLauncher#phone    (or #tablet)
 *
 * StartActivity is launched, then every activity the app starts in turn; each screen is printed
 * and saved as a PNG under target/screens/. With -Dlauncher.guest=true the app starts as a guest
 * who has been here before, so it goes on to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void phone() throws Exception {
        launch("phone");
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-mdpi")
    public void tablet() throws Exception {
        launch("tablet");
    }

    private void launch(String screen) throws Exception {
        if (Boolean.getBoolean("launcher.guest")) {
            File base = RuntimeEnvironment.getApplication().getExternalFilesDir("guest_mode");
            User.getInstance().setBasePath(base.getAbsolutePath());
            SharedPreferencesUtils.setUser("teleprompter_x17", "message_user", User.getInstance());
            SharedPreferencesUtils.putBoolean("teleprompter_x17", "message_launch", true);
        }
        Intent next = new Intent(RuntimeEnvironment.getApplication(), StartActivity.class);
        for (int step = 1; next != null && step <= 10; step++) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
            activity.onWindowFocusChanged(true);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            File png = new File("target/screens/" + screen + "-" + step + "-" + type.getSimpleName() + ".png");
            save(activity, png);
            System.out.println("screen " + step + ": " + type.getName() + " -> " + png);
            next = shadowOf(activity).getNextStartedActivity();
        }
    }

    /** Draws the window, and a dialog on top of it if one is showing, into a PNG. */
    private static void save(Activity activity, File out) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            canvas.drawARGB(0x99, 0, 0, 0);
            canvas.translate((bitmap.getWidth() - dialogView.getWidth()) / 2f, (bitmap.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}
