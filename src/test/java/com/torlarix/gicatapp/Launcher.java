/*
 * Prints what the home screen shows once the app runs against the backend. After the home fragment
 * is resumed, the decor view is walked depth first, and the text of every visible TextView that
 * has any is written out. reset is not called, so the endpoint comes from the command-line
 * property as given.
 */
package com.torlarix.gicatapp;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torlarix.gicatapp.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric against the backend that -Dtorlarix.endpoint names, waits for
 * the home screen and prints the texts it shows. Not part of the default test run:
 * mvn test -Dtest=Launcher -Dtorlarix.endpoint=http://127.0.0.1:8080
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        MainActivity activity = AppRunner.launch().get();
        AppRunner.waitUntil(() -> AppRunner.homeShown(activity));
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A view that is not visible hides its whole subtree, so returning here skips its children
        // too.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
