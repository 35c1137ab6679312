/*
 * Drives the app from a script of bridge calls under Robolectric and echoes each call with the log
 * lines it caused. The activity is set up once, then every line of the calls file that is not
 * blank and does not start with # runs by reflection. After setup and after each call, settle()
 * drains the main looper and prints only the log items past the printed index, so every line is
 * printed once.
 */
package com.cocos.game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: launches AppActivity under the manifest's Application, then does the game scripts'
 * part, one bridge call a line from the file that -Dcalls names, and prints every log line from
 * the Application's start on. "Class.method ARG" calls that static method of com.cocos.game with
 * its one string argument, or none; "activity NAME" calls that method of the ActivityController.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * Index of the first log item not yet printed; it only grows, so if ShadowLog were cleared
     * nothing would print until the log grew past it again.
     */
    private int printed = 0;

    @Test
    public void run() throws Exception {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        settle();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // The limit of 2 keeps spaces inside the argument: "AdManager.setConfig {"b": 1}"
            // splits into "AdManager.setConfig" and the whole JSON as one string.
            String[] call = line.trim().split(" ", 2);
            if (call[0].equals("activity")) {
                // Only public methods without parameters fit here, so "activity pause" runs
                // controller.pause(); an unknown name throws NoSuchMethodException and ends the
                // run.
                ActivityController.class.getMethod(call[1]).invoke(controller);
            } else {
                String[] method = call[0].split("\\.");
                Class<?> type = Class.forName("com.cocos.game." + method[0]);
                if (call.length > 1) {
                    // A null target means the method must be static and take exactly one String.
                    type.getMethod(method[1], String.class).invoke(null, call[1]);
                } else {
                    type.getMethod(method[1]).invoke(null);
                }
            }
            // Draining after each call lets answers posted to the main looper, such as ad loads,
            // appear before the next line runs.
            settle();
        }
    }

    /** Runs what was posted to the main looper, then prints the new log lines. */
    private void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; printed < logs.size(); printed++) {
            System.out.println("  " + logs.get(printed).tag + ": " + logs.get(printed).msg);
        }
    }
}
