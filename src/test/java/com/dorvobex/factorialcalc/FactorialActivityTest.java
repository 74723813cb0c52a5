/*
 * Robolectric tests drive FactorialActivity the way a user would: they launch it through its
 * launcher intent, type into the number field, pick options-menu items by title and rotate the
 * screen, then check which views are visible and what text they show. A fresh activity is built
 * before each test by launch(), and the helpers look views up by id on it. exitStatus installs a
 * temporary SecurityManager that traps System.exit, so the Exit item can be tested without ending
 * the test JVM.
 */
package com.dorvobex.factorialcalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import java.security.Permission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FactorialActivityTest {

    private ActivityController<FactorialActivity> controller;
    private FactorialActivity activity;

    /** Starts the app as the launcher does: the manifest's MAIN/LAUNCHER activity. */
    @Before
    public void launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.dorvobex.factorialcalc");
        // This fails if the manifest's launcher entry names another activity, and it throws a
        // NullPointerException if the package has no launch intent at all.
        assertEquals(FactorialActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs the activity through create, start, resume and visible, so the views exist
        // before any test reads them.
        controller = Robolectric.buildActivity(FactorialActivity.class, intent).setup();
        activity = controller.get();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void type(String number) {
        ((TextView) activity.findViewById(R.id.et_number)).setText(number);
    }

    /**
     * Titles must match exactly, case included. The first matching item is clicked, and a missing
     * title fails the test instead of silently doing nothing.
     */
    private void choose(String title) {
        Menu menu = shadowOf(activity).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(title)) {
                shadowOf(activity).clickMenuItem(menu.getItem(i).getItemId());
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** Runs the step with System.exit trapped; returns the status that exit was called with, or -1. */
    private int exitStatus(Runnable step) {
        // A one-element array lets the anonymous manager record the status. It stays -1 if exit is
        // never called.
        int[] status = {-1};
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int exitStatus) {
                status[0] = exitStatus;
                // Throwing here stops the real exit. The exception is swallowed by the catch
                // below.
                throw new SecurityException("exit " + exitStatus);
            }

            // Allowing every other permission lets the step run normally and lets the finally
            // block put the old manager back.
            @Override
            public void checkPermission(Permission permission) {
            }
        });
        try {
            step.run();
        } catch (SecurityException e) {
        } finally {
            // The previous manager is restored even if the step fails, so later tests are
            // unaffected.
            System.setSecurityManager(before);
        }
        return status[0];
    }

    private void assertInputShown() {
        assertEquals(View.VISIBLE, visibility(R.id.et_number));
        assertEquals(View.VISIBLE, visibility(R.id.sv_answer));
        assertEquals(View.VISIBLE, visibility(R.id.tv_answer));
    }

    @Test
    public void launchShowsTheInputAlone() {
        assertInputShown();
        assertEquals(View.GONE, visibility(R.id.tv_help));
        assertEquals(View.INVISIBLE, visibility(R.id.tv_calculation));
    }

    @Test
    public void typingShowsTheFactorial() {
        type("5");
        assertEquals("5! = 120", text(R.id.tv_answer));
        type("10");
        assertEquals("10! = 3,628,800", text(R.id.tv_answer));
        // Clearing the field must clear the answer rather than show an error or a stale value.
        type("");
        assertEquals("", text(R.id.tv_answer));

        type("5");
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Rotation must not trigger an exit. The controller then creates a new activity instance,
        // so the field is fetched again to check that the answer survived.
        assertEquals(-1, exitStatus(() -> controller.configurationChange(landscape)));
        activity = controller.get();
        assertEquals("5! = 120", text(R.id.tv_answer));
    }

    @Test
    public void calcShowsTheSteps() {
        type("4");
        choose("Calc");
        assertEquals("4! = 1x2x3x4  =  24", text(R.id.tv_calculation));
        assertEquals(View.VISIBLE, visibility(R.id.tv_calculation));
        assertEquals(View.INVISIBLE, visibility(R.id.et_number));
        assertEquals(View.INVISIBLE, visibility(R.id.sv_answer));
        assertEquals(View.GONE, visibility(R.id.tv_help));

        // The steps view follows further typing while it is shown. Input "01" keeps its leading
        // zero in the label, but 1 is used as the value.
        type("0");
        assertEquals("0! = 1", text(R.id.tv_calculation));
        type("01");
        assertEquals("01! = 1", text(R.id.tv_calculation));
    }

    @Test
    public void helpShowsTheHelpText() {
        choose("Help");
        assertEquals(View.VISIBLE, visibility(R.id.tv_help));
        assertEquals(activity.getString(R.string.help), text(R.id.tv_help));
        assertEquals(View.INVISIBLE, visibility(R.id.et_number));
        assertEquals(View.INVISIBLE, visibility(R.id.sv_answer));
        assertEquals(View.INVISIBLE, visibility(R.id.tv_calculation));
    }

    @Test
    public void backShowsTheInputAgain() {
        for (String from : new String[] {"Calc", "Help"}) {
            choose(from);
            choose("Back");
            assertInputShown();
            assertEquals(View.GONE, visibility(R.id.tv_help));
            // After Back, the calculation view is GONE rather than INVISIBLE as it is at launch.
            assertEquals(View.GONE, visibility(R.id.tv_calculation));
        }
    }

    @Test
    public void exitFinishesAndEndsTheProcess() {
        assertEquals(0, exitStatus(() -> choose("Exit")));
        assertTrue(activity.isFinishing());
    }
}
