/*
 * Builds SurveyViewActivity with extras taken from system properties and lets its request
 * complete. It then renders the window to a PNG and prints the question titles the activity holds.
 * awaitReply is also what SurveyViewActivityTest uses to wait for the server.
 */
package com.pridevio.prism_school;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import models.SurveyQuestion;

/**
 * The app's start, with Robolectric as its host: opens SurveyViewActivity with the extras given as
 * the system properties detailsid and Surveytitle, waits for the questions, writes a picture of the
 * window to target/survey.png and prints the listed questions' titles. The README gives the command.
 * The screen is tall, so that survey 1 shows whole.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h2000dp")
public class SurveyViewStart {

    @Test
    public void start() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SurveyViewActivity.class)
                .putExtra("detailsid", System.getProperty("detailsid"))
                .putExtra("Surveytitle", System.getProperty("Surveytitle"));
        // setup() creates, starts and resumes the activity, which sends its request; awaitReply
        // then drives it to the reply.
        SurveyViewActivity activity = Robolectric.buildActivity(SurveyViewActivity.class, intent).setup().get();
        awaitReply(activity);

        View window = activity.getWindow().getDecorView();
        // The decor view is laid out by now, so its size follows the 400dp by 2000dp screen set in
        // @Config; NATIVE graphics mode makes draw produce real pixels.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // The target directory must already exist, or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/survey.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        for (SurveyQuestion question : activity.questions) {
            System.out.println(question.getQuestionTitle());
        }
    }

    /**
     * Lets the request run on its own thread and the main looper run past loader_delay, until the
     * reply has closed the activity's progress dialog.
     */
    static void awaitReply(SurveyViewActivity activity) throws InterruptedException {
        // loader_delay is a string resource holding milliseconds; each idle advances the main
        // looper's clock by that much, so work the activity delays by it gets to run.
        Duration delay = Duration.ofMillis(Long.parseLong(activity.getString(R.string.loader_delay)));
        // A ten-second wall-clock limit ends the wait if the dialog never closes, leaving the
        // dialog showing for the caller to find.
        long deadline = System.currentTimeMillis() + 10000;
        while (activity.mProgress.isShowing() && System.currentTimeMillis() < deadline) {
            // The sleep lets the request's background thread progress; its result is posted to the
            // main looper, which only runs when idled here.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(delay);
        }
    }
}
