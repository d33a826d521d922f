package com.ixlelin.app;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The start command (README): launches the app in Robolectric, hands the bridge each message of
 * -Dmessages (one JSON message a line, or a file of them) and prints every reply that comes back to
 * the web view, then the app's preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = AppHost.launch();
        System.out.println("MainActivity started");

        String messages = System.getProperty("messages", "");
        File file = new File(messages);
        if (!messages.isEmpty() && file.isFile()) {
            messages = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        }
        for (String message : messages.split("\n")) {
            if (!message.trim().isEmpty()) System.out.println(AppHost.post(activity, message.trim()));
        }
        System.out.println("IxleLinWidget: "
            + activity.getSharedPreferences("IxleLinWidget", Context.MODE_PRIVATE).getAll());
    }
}
