/*
 * Base class that starts a stub backend before each test, points the app at it, launches
 * MainActivity and waits for home. The backend is stopped after each test. Helpers find views in
 * the activity, read texts and build or click list rows. Clicks idle the main looper, so fragment
 * changes and posted work are applied before the next check.
 */
package com.torlarix.gicatapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.torlarix.gicatapp.ui.MainActivity;

import org.junit.After;
import org.junit.Before;

import java.io.File;

import backend.BackendStub;

/** The app started on the sample data and shown at home, with what a test needs to use its screens. */
public abstract class StartedApp {

    protected BackendStub backend;
    protected MainActivity activity;

    @Before
    public void startAtHome() throws Exception {
        backend = new BackendStub(0, new File("stubs/data"));
        AppRunner.reset(backend.url());
        activity = AppRunner.launch().get();
        AppRunner.waitUntil(() -> AppRunner.homeShown(activity));
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles first so pending fragment transactions are committed before the content slot is read.
     */
    protected Fragment content() {
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /**
     * The cast is unchecked; a wrong type fails only where the caller uses the result.
     */
    protected <T extends View> T view(int id) {
        @SuppressWarnings("unchecked")
        T view = (T) activity.findViewById(id);
        return view;
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    protected static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Builds a fresh row view from the adapter instead of reading an on-screen child, so positions
     * not laid out still work.
     */
    protected static View row(AdapterView<?> list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    protected static void click(AdapterView<?> list, int position) {
        list.performItemClick(row(list, position), position, position);
        idle();
    }
}
