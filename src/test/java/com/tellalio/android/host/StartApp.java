/*
 * Builds one intent from system properties, then in a loop creates each activity it names through
 * Robolectric and waits for the next intent the app starts. It keeps one of the created activities
 * as the one on screen. It then walks that activity's view tree for its texts and draws its decor
 * view into a PNG. The activity class for each intent comes from Host.activityClass.
 */
package com.tellalio.android.host;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): hosts the app as a device would. It launches the manifest's launcher activity (or
 * -Dstart.activity=CLASS, or -Dstart.uri=URI as `am start -d` would), follows the activities that the app itself
 * starts, then prints the activity that shows with its visible texts and writes target/start-screen.png.
 * It asserts nothing and is not part of the test suite.
 */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent intent;
        // The options are checked in order: start.activity wins over start.uri, and the launcher
        // intent is used only when neither property is set.
        if (System.getProperty("start.activity") != null) {
            intent = new Intent().setClassName(pkg, System.getProperty("start.activity"));
        } else if (System.getProperty("start.uri") != null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(System.getProperty("start.uri"))).setPackage(pkg);
        } else {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        }
        Activity shown = null;
        // Ten hops at most, so activities that keep starting one another still let the run end.
        // The loop also stops as soon as no started intent comes back.
        for (int step = 0; intent != null && step < 10; step++) {
            Class<? extends Activity> cls = Host.activityClass(intent);
            System.out.println("start: " + cls.getName());
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            // A finishing activity replaces the kept one only when nothing is kept yet. The result
            // is the last activity that is not finishing, or the first activity if all of them
            // finish.
            if (!activity.isFinishing() || shown == null) shown = activity;
            // Waits start.wait milliseconds, 5000 by default, for the next activity the app
            // starts.
            intent = Host.awaitStartedActivity(Long.getLong("start.wait", 5000));
        }
        System.out.println("showing: " + shown.getClass().getName());
        View root = shown.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        for (String t : texts) System.out.println("  text: " + t);
        File png = new File("target/start-screen.png");
        // Bitmap.createBitmap throws for a zero width or height, so a root that was never laid out
        // still gives a 1×1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());
    }

    private static void collectTexts(View view, List<String> texts) {
        // isShown also checks the ancestors, so a hidden subtree is skipped whole, along with its
        // texts.
        if (!view.isShown()) return;
        // Texts are gathered depth first, parent before children, and empty TextViews are left
        // out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
