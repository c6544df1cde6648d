/*
 * Sets, from the app's constructor, a default uncaught-exception handler that kills the current
 * process, so it is already in place before any of the app's own setup runs.
 */
package com.telrevex.pro.start;

import android.os.Process;

import com.telrevex.pro.App;

/**
 * The app as Android starts it in a new process: the runtime's default uncaught-exception handler,
 * which kills the process, is installed before the application is created (as Android's RuntimeInit
 * does), so the app's crash handler finds it as the handler before its own. Named in
 * robolectric.properties.
 */
public class HostApp extends App {
    public HostApp() {
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> Process.killProcess(Process.myPid()));
    }
}
