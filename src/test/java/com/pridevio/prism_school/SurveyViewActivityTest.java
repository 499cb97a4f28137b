/*
 * Runs SurveyViewActivity under Robolectric against a local Python server started once for the
 * class, which appends each submission it accepts to a temporary file as one line of JSON. Each
 * test signs a student in through the SchoolParent database, opens a survey by id and drives the
 * screen only through its views: clicking options, setting field text, answering the date dialog
 * and feeding picker results back with a real file. Replies are awaited with awaitReply, which
 * pumps the main looper until the progress dialog closes. The assertions then read toasts, view
 * state, started activities and the stored submissions.
 */
package com.pridevio.prism_school;

import static com.pridevio.prism_school.SurveyViewStart.awaitReply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/**
 * SurveyViewActivity against the stand-in server in stubs/, driven through its views.
 */
@RunWith(RobolectricTestRunner.class)
public class SurveyViewActivityTest {

    /**
     * One server process and one store file serve every test; signIn empties the store so each
     * test sees only its own submissions.
     */
    private static Process server;
    private static File store;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        store = File.createTempFile("submissions", ".jsonl");
        // The server is asked for port 0, and its first line of output ends with the port it
        // actually uses, after the last space. That port becomes the base URL that
        // ApiConfig.getBaseUrl returns from then on.
        server = new ProcessBuilder("python3", "stubs/survey_server.py", "--port", "0", "--store", store.getPath())
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        System.setProperty("api.base.url", "http://localhost:" + line.substring(line.lastIndexOf(' ') + 1) + "/");
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
        store.delete();
    }

    /**
     * Writes the signed-in student, as the app's sign-in does, and empties the server's store.
     */
    @Before
    public void signIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The row signs in school 9 and student 27, which the submission test expects to find in
        // the stored answers.
        SQLiteDatabase db = app.openOrCreateDatabase("SchoolParent", Context.MODE_PRIVATE, null);
        db.execSQL("create table SchoolParent (uemail text, student_name text, mute text, ulogin text, class_id text, school_id text, student_id text)");
        db.execSQL("insert into SchoolParent values (?, ?, ?, ?, ?, ?, ?)",
                new Object[]{"parent@example.com", "Asha", "0", "secret", "4", "9", "27"});
        db.close();
        // Writing zero bytes truncates the store.
        Files.write(store.toPath(), new byte[0]);
    }

    /**
     * setup() takes the activity through create, start and resume, which begins loading the
     * survey; open also waits for the reply.
     */
    private SurveyViewActivity start(String surveyId) {
        Intent intent = new Intent(app, SurveyViewActivity.class)
                .putExtra("detailsid", surveyId).putExtra("Surveytitle", "Parents' survey");
        return Robolectric.buildActivity(SurveyViewActivity.class, intent).setup().get();
    }

    private SurveyViewActivity open(String surveyId) throws Exception {
        SurveyViewActivity activity = start(surveyId);
        awaitReply(activity);
        return activity;
    }

    /**
     * The row of a position, scrolled into view.
     */
    private static View row(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recycler_subsurveys);
        // A row has a holder only once it is laid out, so the list is scrolled to it and the
        // looper idled first; otherwise findViewHolderForAdapterPosition gives null.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static View option(Activity activity, int position, int option) {
        // The option is the child at its index, as the adapter adds its buttons in option order.
        return ((ViewGroup) row(activity, position).findViewById(R.id.options)).getChildAt(option);
    }

    private static TextView field(Activity activity, int position, int id) {
        return row(activity, position).findViewById(id);
    }

    private File file(String name, String text) throws Exception {
        File file = folder.newFile(name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * Taps "Choose file" and answers the picker with the file. Gives the picker's request code.
     */
    private static int attach(Activity activity, int position, File file) {
        // Storage permission must already be granted. Otherwise the click only requests it, and
        // the next started activity is the permission request, not the picker.
        field(activity, position, R.id.choose_file).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        // receiveResult calls the activity's onActivityResult with the picker's request code and
        // the file's Uri, as a real picker would.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return picker.requestCode;
    }

    /**
     * Answers every question of survey 1 through its row.
     */
    private void answerSurvey1(Activity activity, File report, File certificate) {
        // Row 0's first option is "Yes".
        option(activity, 0, 0).performClick();
        // Option 1 of row 1 is ticked and then unticked, so only options 0 and 2 stay ticked,
        // stored as "Sports,Art".
        option(activity, 1, 0).performClick();
        option(activity, 1, 1).performClick();
        option(activity, 1, 1).performClick();
        option(activity, 1, 2).performClick();
        field(activity, 2, R.id.answer).setText("6");
        field(activity, 3, R.id.answer).setText("More sport");
        field(activity, 4, R.id.answer).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from zero, so month 8 makes the field read "2020-09-01".
        picker.updateDate(2020, 8, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Granted before attaching, so chooseFile starts the picker at once; rows 5 and 6 then
        // take request codes 1 and 2.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        attach(activity, 5, report);
        attach(activity, 6, certificate);
    }

    private void disconnect() {
        // With no active network, NetworkChecker.isConnected gives false.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * One line per stored submission, each a JSON object.
     */
    private List<String> stored() throws Exception {
        return Files.readAllLines(store.toPath());
    }

    @Test
    public void opensSurveyWithItsQuestions() throws Exception {
        // Survey 1 has seven questions: single choice, multi choice, number, text, date and two
        // file questions.
        SurveyViewActivity activity = open("1");

        assertEquals("Parents' survey", ((TextView) activity.findViewById(R.id.surveytitle)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.submit).getVisibility());
        String[] titles = {"Is your child happy at school?", "Which clubs does your child attend?",
                "How many hours of homework a week?", "Any suggestion for the school?",
                "When did your child join the school?", "Attach the latest report card", "Attach a medical certificate"};
        assertEquals(titles.length, ((RecyclerView) activity.findViewById(R.id.recycler_subsurveys)).getAdapter().getItemCount());
        for (int i = 0; i < titles.length; i++) {
            // Each title is read from its own row, scrolled into view.
            assertEquals(titles[i], field(activity, i, R.id.question_title).getText().toString());
        }
        assertEquals("No", ((TextView) option(activity, 0, 1)).getText().toString());
        assertEquals("Art", ((TextView) option(activity, 1, 2)).getText().toString());
    }

    @Test
    public void withoutConnectionAsksNothing() throws Exception {
        disconnect();
        SurveyViewActivity activity = start("1");
        // The sleep and idle give any request that had started time to return, yet the list must
        // still have no adapter.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals("Please Check your internet connection", ShadowToast.getTextOfLatestToast());
        assertNull(((RecyclerView) activity.findViewById(R.id.recycler_subsurveys)).getAdapter());
    }

    @Test
    public void unknownSurveyFindsNoData() throws Exception {
        // Survey 99 is one the server has no data for.
        open("99");
        assertEquals("no data found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void surveyWithoutQuestionsHidesListAndSubmit() throws Exception {
        // Survey 2 exists but has no questions.
        SurveyViewActivity activity = open("2");

        assertEquals("No surveys questions available", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.recycler_subsurveys).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.submit).getVisibility());
    }

    @Test
    public void submitsEveryAnswerAndReturnsHome() throws Exception {
        SurveyViewActivity activity = open("1");
        answerSurvey1(activity, file("report.txt", "Report card"), file("certificate.txt", "Fit to play"));
        activity.findViewById(R.id.submit).performClick();
        awaitReply(activity);

        // Exactly one submission reached the store. Answers are keyed by question id, 101 to 107
        // for rows 0 to 6, and the file contents are sent Base64-encoded.
        List<String> stored = stored();
        assertEquals(1, stored.size());
        JSONObject answers = new JSONObject(stored.get(0));
        assertEquals("9", answers.getString("school_id"));
        assertEquals("27", answers.getString("student_id"));
        assertEquals("1", answers.getString("survey_title_id"));
        assertEquals("Yes", answers.getJSONObject("single_answer").getString("101"));
        assertEquals("Sports,Art", answers.getJSONObject("multi_answer").getString("102"));
        assertEquals("6", answers.getJSONObject("number_answer").getString("103"));
        assertEquals("More sport", answers.getJSONObject("inputbox_answer").getString("104"));
        assertEquals("2020-09-01", answers.getJSONObject("date_answer").getString("105"));
        JSONObject files = answers.getJSONObject("file");
        assertEquals("Report card", new String(Base64.decode(files.getString("106"), Base64.DEFAULT), StandardCharsets.UTF_8));
        assertEquals("Fit to play", new String(Base64.decode(files.getString("107"), Base64.DEFAULT), StandardCharsets.UTF_8));
        assertEquals("Survey submitted successfully", ShadowToast.getTextOfLatestToast());
        // A successful submit moves on to GridActivity.
        assertEquals(GridActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void questionOfUnknownTypeIsLeftOut() throws Exception {
        SurveyViewActivity activity = open("3");
        // Survey 3 lists a single question, multi-choice question 302, whose option 1 is "Music";
        // its question of an unknown field type is left out.
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.recycler_subsurveys)).getAdapter().getItemCount());
        option(activity, 0, 1).performClick();
        activity.findViewById(R.id.submit).performClick();
        awaitReply(activity);

        assertEquals("Music", new JSONObject(stored().get(0)).getJSONObject("multi_answer").getString("302"));
    }

    @Test
    public void blankAnswerOrNoConnectionSendsNothing() throws Exception {
        SurveyViewActivity activity = open("1");
        // Only row 0 is answered, so the submit is refused before anything is sent.
        option(activity, 0, 1).performClick();
        activity.findViewById(R.id.submit).performClick();
        assertEquals("Please Answer all the Survey Questions to Submit", ShadowToast.getTextOfLatestToast());

        // Disconnected, the same submit shows the connection message instead.
        disconnect();
        activity.findViewById(R.id.submit).performClick();
        assertEquals("Please Check your internet connection", ShadowToast.getTextOfLatestToast());
        // Waits in case a request went out, so that an empty store proves none did.
        awaitReply(activity);
        assertTrue(stored().isEmpty());
    }

    @Test
    public void refusedSubmitAsksToTryAgain() throws Exception {
        SQLiteDatabase db = app.openOrCreateDatabase("SchoolParent", Context.MODE_PRIVATE, null);
        // A blank student_id makes the server refuse the submission.
        db.execSQL("update SchoolParent set student_id = ?", new Object[]{""});
        db.close();
        SurveyViewActivity activity = open("1");
        answerSurvey1(activity, file("report.txt", "Report card"), file("certificate.txt", "Fit to play"));
        activity.findViewById(R.id.submit).performClick();
        awaitReply(activity);

        assertEquals("failed try again later", ShadowToast.getTextOfLatestToast());
        assertTrue(stored().isEmpty());
        // The latest screen started is still the second file's picker.
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void choosingFileAsksForStorageFirst() throws Exception {
        SurveyViewActivity activity = open("1");
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE};
        // Storage is not yet granted, so this tap only asks for it.
        field(activity, 5, R.id.choose_file).performClick();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(123, request.requestCode);
        assertEquals(storage[0], request.requestedPermissions[0]);
        // The permission request is started, and no picker.
        assertEquals(123, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // The activity answers either outcome of the permission callback with its own toast.
        activity.onRequestPermissionsResult(123, storage, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Oops you just denied the permission", ShadowToast.getTextOfLatestToast());

        shadowOf(app).grantPermissions(storage);
        activity.onRequestPermissionsResult(123, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Permission granted now you can read the storage", ShadowToast.getTextOfLatestToast());
        // Once permission is granted, the same row starts the picker; as the first file question,
        // it gets code 1.
        assertEquals(1, attach(activity, 5, file("report.txt", "Report card")));
    }

    @Test
    public void rowsKeepTheirOwnAnswersWhenRecycled() throws Exception {
        SurveyViewActivity activity = open("1");
        // Rows that scroll away go straight to the pool, to be bound again.
        ((RecyclerView) activity.findViewById(R.id.recycler_subsurveys)).setItemViewCacheSize(0);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        option(activity, 0, 1).performClick();
        option(activity, 1, 2).performClick();
        field(activity, 3, R.id.answer).setText("More sport");
        // Row 6 is tapped before row 5 yet gets code 2, as codes follow position, not tap order.
        assertEquals(2, attach(activity, 6, file("certificate.txt", "Fit to play")));
        assertEquals(1, attach(activity, 5, file("report.txt", "Report card")));

        // Scrolling back rebinds these rows, which must show the answers stored for their own
        // positions.
        assertTrue(((CompoundButton) option(activity, 0, 1)).isChecked());
        assertFalse(((CompoundButton) option(activity, 0, 0)).isChecked());
        assertTrue(((CompoundButton) option(activity, 1, 2)).isChecked());
        assertEquals("More sport", field(activity, 3, R.id.answer).getText().toString());
        assertEquals("report.txt", field(activity, 5, R.id.file_name).getText().toString());
        assertEquals("certificate.txt", field(activity, 6, R.id.file_name).getText().toString());
    }

    @Test
    public void backLabelClosesTheScreen() throws Exception {
        SurveyViewActivity activity = open("1");
        activity.findViewById(R.id.backinsurvey).performClick();
        // isFinishing is true once the activity has called finish().
        assertTrue(activity.isFinishing());
    }
}
