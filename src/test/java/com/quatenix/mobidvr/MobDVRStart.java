/*
 * Builds whichever activity the manifest marks as launcher, lets its timers and threads run for a
 * moment, then prints its window as text. The print walks the view tree depth first, showing every
 * TextView with its text and each ListView's row count.
 */
package com.quatenix.mobidvr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start of the app here: Robolectric hosts it. Opens the activity that the manifest's launcher
 * intent names and prints what its screen shows. A launcher, not a test: the test command skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class MobDVRStart {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Null when the manifest declares no launcher activity, which would end the run with a
        // NullPointerException on the next line.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(main, launch).setup().get();
        // Real time has to pass for work the activity starts on timers or threads; idle() then
        // runs what they posted to the main looper before the screen is read.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + context.getString(R.string.app_name) + ": " + main.getSimpleName() + " ==");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view instanceof TextView) {
            // Buttons and edit fields extend TextView, so they print here too.
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // A ListView is counted and then still walked, so its laid-out rows are printed as
            // well.
            if (group instanceof android.widget.ListView) {
                System.out.println("Site list: " + ((android.widget.ListView) group).getCount() + " site(s)");
            }
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
        }
    }
}
