/*
 * Starts the app under Robolectric the way a launcher or a text share would, choosing the start
 * intent and the screen from system properties. The editor is always started first. For the texts
 * screen, two texts are saved through the editor's own save dialog before the drawer opens that
 * screen. The shown window is then drawn into a PNG file.
 */
package com.quadetec.talk;

import static com.quadetec.talk.AppTestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.quadetec.talk.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in its host, as the launcher does or as a user sharing a text into it:
 * mvn -B test -Dtest=StartApp [-Dtext=...] [-Dscreen=main|texts|settings]
 * It prints the editor's text and the screen's title, and writes a screenshot of the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        // A missing text property gives a null intent, which is a plain launch. Any value becomes
        // an ACTION_SEND of text/plain, as when another app shares text.
        String text = System.getProperty("text");
        String screen = System.getProperty("screen", "main");
        MainActivity main = startMain(text == null ? null : new Intent(Intent.ACTION_SEND)
                .setType("text/plain").putExtra(Intent.EXTRA_TEXT, text));
        System.out.println("Editor text: " + ((EditText) main.findViewById(R.id.editText)).getText());
        // Any screen value other than texts or settings, including the default main, keeps the
        // editor as the screen that is printed and pictured.
        Activity shown = main;
        if (screen.equals("texts")) {
            saveText(main, "Greeting", "Hello, how are you today?");
            saveText(main, "Weather", "It will be sunny this afternoon.");
            shown = open(main, R.id.texts);
        } else if (screen.equals("settings")) {
            shown = open(main, R.id.settings);
        }
        System.out.println("Screen title: " + shown.getTitle());
        System.out.println("Screenshot: " + screenshot(shown, screen));
    }

    /**
     * Saves one text as a user would: fill the editor, run the bottom bar's save item, type the
     * title into the dialog that item opened, and confirm.
     */
    private static void saveText(MainActivity main, String title, String content) {
        ((EditText) main.findViewById(R.id.editText)).setText(content);
        ((BottomAppBar) main.findViewById(R.id.bottomAppBar)).getMenu()
                .performIdentifierAction(R.id.action_save_text, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.autoCompleteText)).setText(title);
        dialog.findViewById(R.id.buttonYes).performClick();
    }

    private static Activity open(MainActivity main, int itemId) throws Exception {
        // The drawer yields only the intent. The activity class is loaded by name from its
        // component and built with that same intent, so it gets the drawer's extras.
        Intent next = openFromDrawer(main, itemId);
        Activity activity = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // Lets the screen's background work (the saved texts, the engine) reach it.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Fifty rounds of idling with a 10 ms sleep give work on other threads about half a
            // second of real time to post its results.
            Thread.sleep(10);
        }
        return activity;
    }

    private static String screenshot(Activity activity, String name) throws Exception {
        View view = activity.getWindow().getDecorView();
        // The w360dp-h640dp qualifiers give the decor view a laid-out size, and createBitmap
        // rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/" + name + ".png").getAbsoluteFile();
        // The path is relative to the working directory, and mkdirs creates target/screenshots on
        // the first run.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }
}
