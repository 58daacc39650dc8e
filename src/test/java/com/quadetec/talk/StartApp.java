package com.quadetec.talk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.navigation.NavigationView;
import com.quadetec.talk.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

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
        String text = System.getProperty("text");
        String screen = System.getProperty("screen", "main");
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        if (text != null) {
            intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        run(40);
        EditText editor = main.findViewById(R.id.editText);
        System.out.println("Editor text: " + editor.getText());
        AppCompatActivity shown = main;
        if (screen.equals("texts")) {
            saveText(main, "Greeting", "Hello, how are you today?");
            saveText(main, "Weather", "It will be sunny this afternoon.");
            shown = openFromDrawer(main, R.id.texts);
        } else if (screen.equals("settings")) {
            shown = openFromDrawer(main, R.id.settings);
        }
        System.out.println("Screen title: " + shown.getTitle());
        System.out.println("Screenshot: " + screenshot(shown, screen));
    }

    private static void run(int steps) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    private static void saveText(MainActivity main, String title, String content) throws Exception {
        ((EditText) main.findViewById(R.id.editText)).setText(content);
        BottomAppBar bar = main.findViewById(R.id.bottomAppBar);
        bar.getMenu().performIdentifierAction(R.id.action_save_text, 0);
        run(2);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.autoCompleteText)).setText(title);
        dialog.findViewById(R.id.buttonYes).performClick();
        run(20);
    }

    private static AppCompatActivity openFromDrawer(MainActivity main, int itemId) throws Exception {
        NavigationView navigation = main.findViewById(R.id.navigationView);
        navigation.getMenu().performIdentifierAction(itemId, 0);
        run(20);
        Intent next = shadowOf(main).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends AppCompatActivity> type =
                (Class<? extends AppCompatActivity>) Class.forName(next.getComponent().getClassName());
        AppCompatActivity activity = Robolectric.buildActivity(type, next).setup().get();
        run(40);
        return activity;
    }

    private static String screenshot(Activity activity, String name) throws Exception {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/" + name + ".png").getAbsoluteFile();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }
}
