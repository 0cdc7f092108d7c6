package com.zalledex.luat_kinh_doanh_bat_dong_san;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app: MainActivity under Robolectric, then prints what the screen shows.
 * Not part of the test run: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * Prints the visible text and image ids of the screen, depth first.
     */
    @Test
    public void start() {
        // Android creates the providers of the manifest as the app's process starts.
        RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient("com.zalledex.luat_kinh_doanh_bat_dong_san.com.squareup.picasso").close();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A hidden view hides its children, so the whole subtree is skipped.
        if (!view.isShown()) {
            return;
        }
        // Empty text views print nothing. ImageViews print their id's entry name in brackets.
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ImageView) {
            System.out.println("[" + view.getResources().getResourceEntryName(view.getId()) + "]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
