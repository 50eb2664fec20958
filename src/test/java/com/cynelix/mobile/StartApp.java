/*
 * Robolectric test that launches one activity and reports what it shows: without the activity
 * system property it uses the package's launch intent, otherwise it resolves the name against the
 * manifest. After opening it through AppHost, which also opens the activities the app starts, it
 * pumps for six seconds, then prints the visible texts of the top activity and any showing dialog
 * and saves PNG screenshots under target.
 */
package com.cynelix.mobile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start: mvn test -Dtest=StartApp launches Main as the launcher does and shows the screen
 * it reaches; -Dactivity=Name opens that activity of the manifest instead. Prints the screen and
 * writes target/start-Name.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
    @Test
    public void start() throws Exception
    {
        AppHost host = new AppHost();
        try
        {
            String name = System.getProperty("activity");
            Intent intent;
            if (name == null || name.isEmpty())
            {
                intent = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
            }
            else
            {
                intent = new Intent().setClassName(host.app, find(host, name));
            }
            // Set before open so activities the first screen starts during its pumps are opened
            // too, and top reflects the screen finally reached.
            host.startActivities = true;
            host.open(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            // The condition never holds, so this only pumps services and the main looper for the
            // full six seconds of real time.
            host.waitFor(6000, () -> false);
            show(host.top());
        }
        finally
        {
            // In finally so the app exits and the provider server stops even when opening or
            // rendering throws.
            host.stop();
        }
    }

    private static String find(AppHost host, String name) throws Exception
    {
        for (ActivityInfo info : host.app.getPackageManager().getPackageInfo(host.app.getPackageName(),
                PackageManager.GET_ACTIVITIES).activities)
        {
            // Matches the full class name or a dot-bounded suffix, so Main finds a.b.Main but not
            // a.b.OtherMain.
            if (info.name.equals(name) || info.name.endsWith("." + name))
            {
                return info.name;
            }
        }
        throw new IllegalArgumentException("No activity " + name + " in the manifest");
    }

    private static void show(Activity activity) throws Exception
    {
        String name = activity.getClass().getSimpleName();
        StringBuilder text = new StringBuilder("Screen: " + name + " (" + activity.getTitle() + ")\n");
        View root = activity.getWindow().getDecorView();
        describe(root, text, "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing())
        {
            text.append("Dialog:\n");
            describe(dialog.getWindow().getDecorView(), text, "  ");
            save(dialog.getWindow().getDecorView(), name + "-dialog");
        }
        System.out.println(text);
        System.out.println("Screenshot: " + save(root, name));
    }

    private static void describe(View view, StringBuilder out, String indent)
    {
        // An invisible or gone view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE)
        {
            return;
        }
        if (view instanceof TextView)
        {
            TextView tv = (TextView) view;
            // An empty text falls back to the hint, so empty input fields still show their
            // placeholder.
            CharSequence s = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
            if (s != null && s.length() > 0)
            {
                out.append(indent).append(view.getClass().getSimpleName()).append(": ").append(s).append('\n');
            }
        }
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                describe(((ViewGroup) view).getChildAt(i), out, indent);
            }
        }
    }

    private static File save(View view, String name) throws Exception
    {
        // A view with zero width has never been laid out, so it is measured and laid out at 320 by
        // 480 before drawing to get a non-empty image.
        int w = view.getWidth() > 0 ? view.getWidth() : 320, h = view.getHeight() > 0 ? view.getHeight() : 480;
        if (view.getWidth() == 0)
        {
            view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, w, h);
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/start-" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsoluteFile();
    }
}
