package com.smart.jobs;

import com.smart.AppCase;
import com.smart.ui.screens.start.FStart;

import org.junit.Test;

/** Job 1: the start. */
public class StartTest extends AppCase {

    @Test
    public void loggedOutStartShowsTheStartScreen() {
        launch();
        waitForScreen(FStart.class);
        waitForText("Log in");
    }
}
