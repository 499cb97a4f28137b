/*
 * Loads one survey's questions from the server, collects the answers and submits them. onCreate
 * reads the school, class and student ids from the first row of the local SchoolParent SQLite
 * table and wires the back and submit buttons. It then calls fetchQuestions, which parses the
 * question list into `questions` and into static option arrays and gives both to a new
 * SurveyQuestionAdapter. Answers sit in static arrays of SurveyQuestionAdapter, indexed by
 * question position. The submit handler gathers them into one JSON object per field type and calls
 * submitAnswers only when no field type present in the survey lacks an answer. onActivityResult
 * Base64-encodes the file returned for request codes 1 to 6 into those arrays and into
 * fileAnswers.
 */
package com.pridevio.prism_school;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import utils.NetworkChecker;
import utils.ResponseListener;
import tasks.JsonRequestTask;
import models.SurveyQuestion;
import adapters.SurveyQuestionAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds its state in instance fields and in public static fields. The static fields outlive any
 * one instance, so a later instance starts from whatever an earlier one left until onCreate and
 * fetchQuestions overwrite them.
 */
public class SurveyViewActivity extends BaseActivity {

    RecyclerView subSurveysList;
    SurveyQuestionAdapter adapter;
    /**
     * Parsed questions in display order. Position i in this list is the index used for every
     * per-question array, both here and in SurveyQuestionAdapter, so the two must be filled in the
     * same order.
     */
    ArrayList<SurveyQuestion> questions;
    String detailsId;
    TextView backView, titleView;
    /**
     * Scratch lists reused for every question of the matching type. Each list is cleared before a
     * question's options are added, and that same list object is then handed to the question's
     * setter.
     */
    ArrayList<String> singleOptionList, multiOptionList, otherOptionList;
    /**
     * optionCount ends up as the option count of the last multi-choice question parsed.
     * questionCount is the number of entries in question_list, including entries whose field type
     * adds nothing to `questions`.
     */
    public static int optionCount, questionCount;
    /**
     * Rows are indexed by question position and columns by option position, with 25 columns per
     * row once questions load. A single space in a cell means empty or unanswered. multiAnswers is
     * read by the submit handler as the chosen multi-choice values.
     */
    public static String[][] optionValues,singleOptions,multiAnswers;
    /**
     * Filled from the local database in onCreate and null if that read fails. JSONObject.put with
     * a null value removes the key, so a null id is then left out of the request JSON.
     */
    String studentId, schoolId, classId;
    SQLiteDatabase db;
    String databasePath;
    private static String databaseDirectory = "";
    /**
     * Used both as the database file name and as the table name in the query in onCreate.
     */
    private static String databaseName = "SchoolParent";
    /**
     * onCreate replaces this with one twelfth of the screen height in pixels. Being static, it
     * holds the value from the most recent onCreate.
     */
    public static int usableHeight =  140;
    ProgressDialog mProgress;
    /**
     * Maps a question id to the Base64 content of the picked file. onActivityResult fills it, and
     * the submit handler sends it under the key "file".
     */
    JSONObject fileAnswers;
    Button submitButton;
    /**
     * Bookkeeping for the submit check. Each *SectionPresent field is set to 2 when fetchQuestions
     * parses a question of that type. Each *AnswerState field is 1 or 2 for the last question of
     * that type that was checked. Each *EmptyFlag field becomes 1 once any question of that type
     * lacks an answer. When missingAnswer is 1, submission is blocked.
     */
    int singleAnswerState,multiAnswerState,numberAnswerState,inputAnswerState,dateAnswerState,fileAnswerState,missingAnswer,singleEmptyFlag,multiEmptyFlag,numberEmptyFlag,inputEmptyFlag,
            dateEmptyFlag,fileEmptyFlag,singleSectionPresent,multiSectionPresent,numberSectionPresent,inputSectionPresent,dateSectionPresent,fileSectionPresent;
    /**
     * Set to the fileValues slot written by the latest onActivityResult call, and compared with
     * that same slot inside the loop that follows in that call.
     */
    int currentIndex=0;


    /**
     * Builds the screen. It loads the ids from the local database, shows the progress dialog,
     * reads the survey id and title from the "detailsid" and "Surveytitle" intent extras, wires
     * the buttons and requests the questions. The ids must be loaded before the request, because
     * the request and the adapter both use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_surveyview_edit);
        getSupportActionBar().hide();
        // Placeholder size, used until fetchQuestions replaces the array with one 25-column row
        // per question.
        optionValues = new String[100][100];

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Integer division. For example, a 1920-pixel-high display gives 160 and a 1280-pixel one
        // gives 106.
        usableHeight = displayMetrics.heightPixels / 12;
        Log.e("usableHeight", String.valueOf(usableHeight));
        fileAnswers = new JSONObject();

        Cursor cursor = null;
        try {
            // Both branches resolve to the databases folder inside the app's data directory. Older
            // API levels reach it through the parent of the files directory.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                databaseDirectory = getApplicationInfo().dataDir + "/databases/";
            } else {
                databaseDirectory = getFilesDir().getParentFile().getPath() + "/databases/";
            }
            databasePath = databaseDirectory + databaseName;
            // openOrCreateDatabase creates an empty file if none exists. The query below then
            // throws because the table is missing, and the catch leaves every id null.
            db = SQLiteDatabase.openOrCreateDatabase(databasePath, null);

            // The table shares the database's name. Only the first row is used, and uemail,
            // student_name, mute and ulogin go into locals that are never read afterwards.
            cursor = db.rawQuery("select uemail,student_name,mute,ulogin,class_id,school_id,student_id from " + databaseName, null);
            // On an empty table moveToFirst returns false and the getString calls below throw. The
            // catch then leaves the ids null.
            cursor.moveToFirst();
            String uemail = cursor.getString(cursor.getColumnIndex("uemail"));
            String fname = cursor.getString(cursor.getColumnIndex("student_name"));
            String mute = cursor.getString(cursor.getColumnIndex("mute"));
            String paswd = cursor.getString(cursor.getColumnIndex("ulogin"));
            classId = cursor.getString(cursor.getColumnIndex("class_id"));
            studentId = cursor.getString(cursor.getColumnIndex("student_id"));
            schoolId = cursor.getString(cursor.getColumnIndex("school_id"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor and database are closed on every path. Only the id strings copied into
            // fields outlive this block.
            if (cursor != null) cursor.close();
            if (db != null) db.close();
        }

        submitButton =  findViewById(R.id.submit);
        backView = findViewById(R.id.backinsurvey);
        titleView =  findViewById(R.id.surveytitle);
        subSurveysList =  findViewById(R.id.recycler_subsurveys);
        questions = new ArrayList<>();
        singleOptionList = new ArrayList<>();
        otherOptionList = new ArrayList<>();
        multiOptionList = new ArrayList<>();

        // Shown before the fetch and dismissed in fetchQuestions' response handling. With no
        // network at start no request is made, so nothing dismisses it.
        mProgress = new ProgressDialog(SurveyViewActivity.this);
        mProgress.setTitle("Please wait.......");
        mProgress.show();
        Intent intent = getIntent();
        detailsId = intent.getStringExtra("detailsid");
        String surveyTitle = intent.getStringExtra("Surveytitle");
        // A missing "Surveytitle" extra gives a null title, which TextView displays as empty text.
        titleView.setText(surveyTitle);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Validates and sends the answers. Every value is read from arrays that the adapter and
        // onActivityResult fill, at the question's position in `questions`.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked again on each tap. When offline, only a toast is shown
                // and nothing is built or sent.
                NetworkChecker networkChecker = new NetworkChecker(getApplicationContext());
                if (networkChecker.isConnected()) {
                    try {
                        JSONObject jsonObjectsend = new JSONObject();
                        jsonObjectsend.put("school_id", schoolId);
                        jsonObjectsend.put("student_id", studentId);
                        jsonObjectsend.put("survey_title_id",detailsId);
                        // One object per field type, each mapping question id to answer text. All
                        // of them are attached to the request even when empty.
                        JSONObject singleOptions = new JSONObject();
                        JSONObject multiOptions = new JSONObject();
                        JSONObject numberOptions = new JSONObject();
                        JSONObject inputboxOptions = new JSONObject();
                        JSONObject dateOptions = new JSONObject();
                        // Reset on every tap so that flags from an earlier blocked attempt do not
                        // carry over.
                        fileAnswerState = 1;
                        singleAnswerState = 1;
                        multiAnswerState = 1;
                        numberAnswerState = 1;
                        inputAnswerState = 1;
                        dateAnswerState = 1;
                        missingAnswer = 0;
                        singleEmptyFlag = 0;
                        multiEmptyFlag = 0;
                        numberEmptyFlag = 0;
                        inputEmptyFlag = 0;
                        dateEmptyFlag = 0;
                        fileEmptyFlag = 0;

                        // Index i has to refer to the same question in `questions` and in every
                        // static array of SurveyQuestionAdapter.
                        for (int i = 0; i < questions.size(); i++) {
                            String fieldtype = questions.get(i).getFieldType();
                            String questid = questions.get(i).getId();
                            Log.e("idno",questid);
                            // For single choice only a single space counts as unanswered. The
                            // number, input and date branches below also treat an empty string as
                            // unanswered.
                            if (fieldtype.equals("1")) {
                                singleAnswerState = 1;
                                if (SurveyQuestionAdapter.singleValues[i].equals(" ")) {
                                    singleEmptyFlag = 1;
                                } else {
                                    singleOptions.put(questid, SurveyQuestionAdapter.singleValues[i]);
                                    singleAnswerState = 2;
                                }
                            }
                            else if (fieldtype.equals("2")) {
                                multiAnswerState = 1;
                                StringBuilder sb = new StringBuilder("");
                                // Joins every non-blank cell of the row with commas. For example,
                                // cells "A", " ", "C" and twenty-two spaces build "A,C,", and the
                                // trailing comma is cut below to give "A,C".
                                for (int j = 0; j < multiAnswers[i].length; j++) {
                                    if (!multiAnswers[i][j].equals(" ")) {
                                        sb.append(multiAnswers[i][j]).append(",");
                                    }
                                }
                                String Multi = sb.toString();

                                // An empty builder means no cell was chosen, so the question
                                // counts as unanswered.
                                if (Multi.length() > 0) {
                                    Multi = Multi.substring(0, Multi.length() - 1);
                                    System.out.println(Multi);
                                    multiAnswerState = 2;
                                    multiOptions.put(questid, Multi);
                                }
                                else{
                                    multiEmptyFlag = 1;
                                }
                            }
                            else if (fieldtype.equals("3")) {
                                numberAnswerState = 1;
                                // Both the single space and the empty string count as no answer.
                                if (SurveyQuestionAdapter.numberValues[i].equals(" ")||SurveyQuestionAdapter.numberValues[i].equals("")) {
                                    numberEmptyFlag = 1;
                                } else {
                                    numberOptions.put(questid, SurveyQuestionAdapter.numberValues[i]);
                                    numberAnswerState = 2;
                                }
                            }
                            else if (fieldtype.equals("4")) {
                                inputAnswerState = 1;
                                if (SurveyQuestionAdapter.inputValues[i].equals(" ")||SurveyQuestionAdapter.inputValues[i].equals("")) {
                                    inputEmptyFlag = 1;
                                } else {
                                    inputboxOptions.put(questid, SurveyQuestionAdapter.inputValues[i]);
                                    inputAnswerState = 2;
                                }
                            }

                            else if (fieldtype.equals("5")) {
                                dateAnswerState= 1;
                                if (SurveyQuestionAdapter.dateValues[i].equals(" ")||SurveyQuestionAdapter.dateValues[i].equals("")) {
                                    dateEmptyFlag = 1;
                                } else {
                                    dateOptions.put(questid, SurveyQuestionAdapter.dateValues[i]);
                                    dateAnswerState = 2;
                                }
                            }

                            else if (fieldtype.equals("6")) {
                                // File questions are only checked for presence here. The content
                                // sent comes from fileAnswers, which onActivityResult fills, not
                                // from fileValues.
                                fileAnswerState = 1;
                                if (SurveyQuestionAdapter.fileValues[i].equals(" ")||SurveyQuestionAdapter.fileValues[i].equals("")) {
                                    fileEmptyFlag = 1;
                                } else {
                                    fileAnswerState = 2;
                                }
                            }
                        }
                        jsonObjectsend.put("single_answer", singleOptions);
                        jsonObjectsend.put("multi_answer", multiOptions);
                        jsonObjectsend.put("number_answer", numberOptions);
                        jsonObjectsend.put("inputbox_answer", inputboxOptions);
                        jsonObjectsend.put("date_answer", dateOptions);
                        // Sends the shared fileAnswers object as it stands after the latest
                        // onActivityResult call.
                        jsonObjectsend.put("file", fileAnswers);

                        // A type is checked only when the survey contains it. Because an empty
                        // flag stays 1 once set during the loop, one unanswered question blocks
                        // submission even if a later question of the same type is answered. For
                        // example, single-choice values " " then "Yes" end with singleAnswerState
                        // 2 but singleEmptyFlag 1, so missingAnswer becomes 1.
                        if(singleSectionPresent==2) {
                            if(singleAnswerState==1 || singleEmptyFlag==1) {
                                missingAnswer = 1;
                            }
                        }
                        if(multiSectionPresent==2) {
                            if(multiAnswerState==1 || multiEmptyFlag==1) {
                                missingAnswer = 1;
                            }
                        }
                        if(numberSectionPresent==2) {
                            if(numberAnswerState==1 ||  numberEmptyFlag==1) {
                                missingAnswer = 1;
                            }
                        }
                        if(inputSectionPresent==2) {
                            if(inputAnswerState==1 || inputEmptyFlag==1) {
                                missingAnswer = 1;
                            }
                        }
                        if(dateSectionPresent==2) {
                            if(dateAnswerState==1 ||  dateEmptyFlag==1) {
                                missingAnswer = 1;
                            }
                        }
                        if(fileSectionPresent==2) {
                            if(fileAnswerState==1 ||  fileEmptyFlag==1) {
                                missingAnswer = 1;
                            }
                        }

                        // The logged payload includes the full Base64 content of every attached
                        // file.
                        Log.e("jsonObjectsend",jsonObjectsend.toString());
                        if(missingAnswer==1){
                            Toast.makeText(getApplicationContext(),"Please Answer all the Survey Questions to Submit",Toast.LENGTH_SHORT).show();
                        }else{
                            // The request is started before the dialog is shown again. The dialog
                            // stays up until submitAnswers handles the response.
                            submitAnswers(jsonObjectsend);
                            mProgress.show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else{
                    Toast.makeText(getApplicationContext(),"Please Check your internet connection",Toast.LENGTH_LONG).show();
                }
            }
        });
        // Runs once in onCreate after the listeners are set. The request carries survey_title_id
        // and school_id, and a missing id leaves its key out.
        NetworkChecker networkChecker = new NetworkChecker(getApplicationContext());
        if (networkChecker.isConnected()) {
            JSONObject jsonRequest = new JSONObject();

            try {
                jsonRequest.put("survey_title_id",detailsId );
                jsonRequest.put("school_id",schoolId );
                fetchQuestions(jsonRequest);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else{
            Toast.makeText(getApplicationContext(),"Please Check your internet connection",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends the request to surveyQuestions.php under ApiConfig's base URL through JsonRequestTask.
     * The response is parsed after a delay taken from the loader_delay string resource. On status
     * "success" with a question_list, it rebuilds `questions` and the static option arrays, then
     * sets a new SurveyQuestionAdapter on the RecyclerView. A JSONException only dismisses the
     * dialog and leaves the screen as it was.
     */
    private void fetchQuestions(JSONObject surveyQuestonrequest)
    {
        final String url = ApiConfig.getBaseUrl() + "surveyQuestions.php";
        JsonRequestTask jsonRequestTask = new JsonRequestTask(SurveyViewActivity.this, surveyQuestonrequest, url, new ResponseListener()
        {
            @Override
            public void onResponse(final String response) {

                // new Handler() binds to the looper of the thread running onResponse. The delay
                // string is parsed with Long.parseLong, so it must hold a plain integer number of
                // milliseconds.
                new Handler().postDelayed(new Runnable() {
                    public void run() {

                        try
                        {
                            final JSONObject jsonObject = new JSONObject(response);
                            Log.e("getsurveyquestions",jsonObject.toString());
                            String status=jsonObject.getString("status");
                            // Cleared before parsing so that a repeated response does not append
                            // duplicates.
                            questions.clear(); JSONArray optionArray=null;

                            if(status.equals("success")) {
                                // With status "success" but no question_list key, nothing is shown
                                // and only the dialog is dismissed.
                                if(jsonObject.has("question_list")){
                                    JSONArray questionListArray = jsonObject.getJSONArray("question_list");
                                    // isNull(0) is true for an empty array as well as for a null
                                    // first entry. Either case hides both the list and the submit
                                    // button.
                                    if(questionListArray.isNull(0))  {
                                        Toast.makeText(getApplicationContext(),"No surveys questions available",Toast.LENGTH_LONG).show();
                                        subSurveysList.setVisibility(View.GONE);
                                        submitButton.setVisibility(View.GONE);
                                    }
                                    else{
                                        submitButton.setVisibility(View.VISIBLE);
                                        subSurveysList.setVisibility(View.VISIBLE);
                                        questionCount = questionListArray.length();
                                        Log.e("fieldtypecount",String.valueOf(questionCount));
                                        // Rows are sized by the raw entry count, with 25 columns
                                        // each. A question with more than 25 options overflows a
                                        // row, and the resulting ArrayIndexOutOfBoundsException is
                                        // not a JSONException, so the catch below does not handle
                                        // it.
                                        optionValues = new String[questionCount][25];
                                        singleOptions = new String[questionCount][25];
                                        multiAnswers = new String[questionCount][25];

                                        for (int i = 0; i < questionListArray.length(); i++) {
                                            JSONObject questionObject = questionListArray.getJSONObject(i);
                                            // id and field_type are read with getInt, so a value
                                            // that cannot be coerced to an int throws a
                                            // JSONException and aborts the whole parse.
                                            String questionId = String.valueOf(questionObject.getInt("id"));
                                            String questionSurveyId = questionObject.getString("survey_title_id");
                                            String questionTitle =questionObject.getString("question_title");
                                            // field_type arrives as an int and is compared as a
                                            // string. Types "1" to "6" are single choice, multi
                                            // choice, number, input box, date and file. An entry
                                            // with any other type adds nothing to `questions`, so
                                            // the rows below are filled at the position that the
                                            // question takes there, questions.size().
                                            String questionField = String.valueOf(questionObject.getInt("field_type"));

                                            if(questionField.equals("1"))
                                            {
                                                // Marks single choice as present for the submit
                                                // check. The flag is never set back in this class.
                                                singleSectionPresent = 2;
                                                singleOptionList.clear();
                                                optionArray = questionObject.getJSONArray("options");
                                                Log.e("place",String.valueOf(optionArray.length()));
                                                // All 25 cells start as a single space, the empty
                                                // marker, before the real options overwrite the
                                                // first cells. For example, three options fill
                                                // columns 0 to 2 and leave columns 3 to 24 as " ".
                                                for(int j=0; j<25; j++)
                                                {
                                                    // questions.size() is the index this question takes
                                                    // once it is added below, which keeps this row
                                                    // aligned with `questions`.
                                                    singleOptions[questions.size()][j] = " ";
                                                }
                                                for(int j = 0; j<optionArray.length();j++) {
                                                    JSONObject optionObject = optionArray.getJSONObject(j);
                                                    String answerOption = optionObject.getString("selection_option");
                                                    singleOptions[questions.size()][j] = answerOption;
                                                    singleOptionList.add(answerOption);
                                                }
                                                SurveyQuestion survey = new SurveyQuestion();
                                                survey.setSurveyTitleId(questionSurveyId);
                                                survey.setQuestionTitle(questionTitle);
                                                survey.setId(questionId);
                                                survey.setFieldType(questionField);
                                                // Passes the shared singleOptionList object itself,
                                                // which the next single-choice question clears and
                                                // refills.
                                                survey.setSingleOptions(singleOptionList);
                                                questions.add(survey);

                                            }
                                            if(questionField.equals("2"))
                                            {
                                                multiSectionPresent = 2;
                                                multiOptionList.clear();
                                                optionArray = questionObject.getJSONArray("options");
                                                // Overwritten by each multi-choice question, so only
                                                // the last one's count remains.
                                                optionCount= optionArray.length();
                                                for(int j=0; j<25; j++)
                                                {
                                                    // optionValues receives the option texts below.
                                                    // multiAnswers starts fully blank, and the submit
                                                    // handler reads the chosen values from it.
                                                    optionValues[questions.size()][j] = " ";
                                                    multiAnswers[questions.size()][j] = " ";
                                                }
                                                for(int j = 0; j<optionArray.length();j++)
                                                {
                                                    JSONObject optionObject = optionArray.getJSONObject(j);
                                                    String answerOption = optionObject.getString("selection_option");
                                                    optionValues[questions.size()][j] = answerOption;
                                                    // The log tag value concatenates the option text,
                                                    // the entry index i, the option index j and the
                                                    // stored cell without separators.
                                                    Log.e("zvalue", answerOption+i+j+optionValues[questions.size()][j]);
                                                    multiOptionList.add(answerOption);
                                                }
                                                SurveyQuestion survey = new SurveyQuestion();
                                                survey.setSurveyTitleId(questionSurveyId);
                                                survey.setQuestionTitle(questionTitle);
                                                survey.setId(questionId);
                                                survey.setFieldType(questionField);
                                                survey.setMultiOptions(multiOptionList);
                                                questions.add(survey);
                                            }

                                            // Number questions still read their options into
                                            // otherOptionList. No answer array is prepared here.
                                            if(questionField.equals("3") )
                                            {
                                                numberSectionPresent = 2;
                                                otherOptionList.clear();
                                                optionArray = questionObject.getJSONArray("options");
                                                for(int j = 0; j<optionArray.length();j++) {
                                                    JSONObject optionObject = optionArray.getJSONObject(j);
                                                    String answerOption = optionObject.getString("selection_option");
                                                    otherOptionList.add(answerOption);
                                                }
                                                SurveyQuestion survey = new SurveyQuestion();
                                                survey.setSurveyTitleId(questionSurveyId);
                                                survey.setQuestionTitle(questionTitle);
                                                survey.setId(questionId);
                                                survey.setFieldType(questionField);
                                                survey.setOtherOptions(otherOptionList);
                                                questions.add(survey);
                                            }

                                            // Input-box questions follow the same steps as number
                                            // questions, setting inputSectionPresent.
                                            if(questionField.equals("4"))
                                            {
                                                inputSectionPresent = 2;
                                                otherOptionList.clear();
                                                optionArray = questionObject.getJSONArray("options");
                                                for(int j = 0; j<optionArray.length();j++) {
                                                    JSONObject optionObject = optionArray.getJSONObject(j);
                                                    String answerOption = optionObject.getString("selection_option");
                                                    otherOptionList.add(answerOption);
                                                }
                                                SurveyQuestion survey = new SurveyQuestion();
                                                survey.setSurveyTitleId(questionSurveyId);
                                                survey.setQuestionTitle(questionTitle);
                                                survey.setId(questionId);
                                                survey.setFieldType(questionField);
                                                survey.setOtherOptions(otherOptionList);
                                                questions.add(survey);
                                            }

                                            // Date questions follow the same steps, setting
                                            // dateSectionPresent.
                                            if(questionField.equals("5"))
                                            {
                                                dateSectionPresent = 2;
                                                otherOptionList.clear();
                                                optionArray = questionObject.getJSONArray("options");
                                                for(int j = 0; j<optionArray.length();j++) {
                                                    JSONObject optionObject = optionArray.getJSONObject(j);
                                                    String answerOption = optionObject.getString("selection_option");
                                                    otherOptionList.add(answerOption);
                                                }
                                                SurveyQuestion survey = new SurveyQuestion();
                                                survey.setSurveyTitleId(questionSurveyId);
                                                survey.setQuestionTitle(questionTitle);
                                                survey.setId(questionId);
                                                survey.setFieldType(questionField);
                                                survey.setOtherOptions(otherOptionList);
                                                questions.add(survey);
                                            }

                                            // File questions follow the same steps, setting
                                            // fileSectionPresent. Their answers reach fileValues
                                            // through onActivityResult.
                                            if(questionField.equals("6"))
                                            {
                                                fileSectionPresent = 2;
                                                otherOptionList.clear();
                                                optionArray = questionObject.getJSONArray("options");
                                                for(int j = 0; j<optionArray.length();j++) {
                                                    JSONObject optionObject = optionArray.getJSONObject(j);
                                                    String answerOption = optionObject.getString("selection_option");
                                                    otherOptionList.add(answerOption);
                                                }
                                                SurveyQuestion survey = new SurveyQuestion();
                                                survey.setSurveyTitleId(questionSurveyId);
                                                survey.setQuestionTitle(questionTitle);
                                                survey.setId(questionId);
                                                survey.setFieldType(questionField);
                                                survey.setOtherOptions(otherOptionList);
                                                questions.add(survey);
                                            }
                                        }

                                        // A new layout manager and adapter are created on every
                                        // successful fetch.
                                        LinearLayoutManager layoutManager = new LinearLayoutManager(SurveyViewActivity.this,LinearLayoutManager.VERTICAL,false);
                                        subSurveysList.setLayoutManager(layoutManager);
                                        Log.e("subsurveys_Array", String.valueOf(questions.size()));
                                        // Receives the parsed list, the three ids, the raw entry
                                        // count and optionValues. singleOptions and multiAnswers
                                        // are not passed and stay reachable only as static fields.
                                        adapter = new SurveyQuestionAdapter(getApplicationContext(), questions,schoolId,classId,studentId,questionCount,optionValues);
                                        subSurveysList.setAdapter(adapter);
                                    }
                                }
                                // Dismissed on every "success" status, whether or not
                                // question_list was present.
                                mProgress.dismiss();
                            }
                            else{
                                Toast.makeText(getApplicationContext(),"no data found",Toast.LENGTH_LONG).show();
                                mProgress.dismiss();
                            }
                        }
                        catch (JSONException e)
                        {
                            mProgress.dismiss();
                            e.printStackTrace();
                        }
                    }
                }, Long.parseLong(getString(R.string.loader_delay)));

            }
        });
        jsonRequestTask.execute();
    }

    /**
     * Sends the assembled answers to saveSurveyAnswer.php and, after the same loader delay, reads
     * status and message. On success it starts GridActivity with NEW_TASK and CLEAR_TASK, which
     * clears the current task so Back cannot return to this survey.
     */
    private void submitAnswers(JSONObject surveysaverequest)
    {
        final String url = ApiConfig.getBaseUrl() + "saveSurveyAnswer.php";
        JsonRequestTask jsonRequestTask = new JsonRequestTask(SurveyViewActivity.this, surveysaverequest, url, new ResponseListener()
        {
            @Override
            public void onResponse(final String response) {

                new Handler().postDelayed(new Runnable() {
                    public void run() {

                        try
                        {
                            final JSONObject jsonObject = new JSONObject(response);
                            Log.e("getsurveysaveanser",jsonObject.toString());
                            String status=jsonObject.getString("status");
                            // message is read before status is checked. A response without a
                            // message therefore lands in the catch, which only dismisses the
                            // dialog, instead of showing the failure toast.
                            String Message=jsonObject.getString("message");

                            if(status.equals("success")) {
                                mProgress.dismiss();
                                Toast.makeText(getApplicationContext(), Message, Toast.LENGTH_SHORT).show();
                                Intent in = new Intent(getApplicationContext(),
                                        GridActivity.class);
                                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(in);
                            }
                            else{
                                Toast.makeText(getApplicationContext(),"failed try again later",Toast.LENGTH_LONG).show();
                                mProgress.dismiss();
                            }
                        }
                        catch (JSONException e)
                        {
                            mProgress.dismiss();
                            e.printStackTrace();
                        }
                    }
                }, Long.parseLong(getString(R.string.loader_delay)));

            }
        });
        jsonRequestTask.execute();
    }

    /**
     * Results other than RESULT_OK are ignored. The block for each request code 1 to 6 repeats the
     * same steps. It takes the returned Uri, finds a display name and Base64-encodes the content
     * into SurveyQuestionAdapter.fileValues at the matching fileSlot index. When online, it shows
     * the name in the matching fileNameView and copies answered file questions into fileAnswers.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK)
        {
            Uri uri = null;
            String Filename = null;
            if (requestCode == 1)
            {
                // data must be non-null with a Uri here. Each block dereferences it without a
                // check.
                uri = data.getData();
                File file = new File(uri.toString());
                if (uri.toString().startsWith("content://")) {
                    Cursor returnCursor = null;
                    try {
                        returnCursor = getApplicationContext().getContentResolver().query(uri, null, null, null, null);
                        if (returnCursor != null && returnCursor.moveToFirst()) {
                            Filename = returnCursor.getString(returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                            Log.d("pdfnameeeee>>>>  ", Filename+SurveyQuestionAdapter.fileSlot1);
                        }
                    } finally {
                        returnCursor.close();
                    }

                } else if (uri.toString().startsWith("file://")) {
                    Filename = file.getName();
                    Log.d("pdfFilenameeeee>>>>  ", Filename);
                }

                // Records the slot written by this call, which the condition in the loop below
                // compares against.
                currentIndex = SurveyQuestionAdapter.fileSlot1;
                // The content is read and encoded twice, once for the log and once for storing.
                Log.e("ConvertedDATA",encodeUriBase64(uri));
                // If reading fails, "" is stored, and the submit check treats "" as no answer.
                SurveyQuestionAdapter.fileValues[SurveyQuestionAdapter.fileSlot1] = encodeUriBase64(uri);
                NetworkChecker networkChecker = new NetworkChecker(getApplicationContext());
                // The value is stored in fileValues before this check. When offline, only the
                // label and the fileAnswers update are skipped.
                if (networkChecker.isConnected()) {
                    SurveyQuestionAdapter.fileNameView1.setText(Filename);
                    try {
                        // Puts every file question with a non-blank value into fileAnswers under
                        // its id. currentIndex was just set to fileSlot1, so the slot comparison
                        // always holds, and every answered file question is written again, not
                        // only this slot's question.
                        for(int i = 0; i < questions.size(); i++)
                        {
                            String field = questions.get(i).getFieldType();
                            String questionId = questions.get(i).getId();
                            if (field.equals("6")) {
                                fileAnswerState = 1;
                                if (!SurveyQuestionAdapter.fileValues[i].equals(" ") && !SurveyQuestionAdapter.fileValues[i].equals("")&&SurveyQuestionAdapter.fileSlot1==currentIndex) {
                                    fileAnswers.put(questionId, SurveyQuestionAdapter.fileValues[i]);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else{
                    Toast.makeText(getApplicationContext(),"Please Check your internet connection",Toast.LENGTH_LONG).show();
                }
            }
            // Same steps as request code 1, using fileSlot2 and fileNameView2.
            if (requestCode == 2)
            {
                uri = data.getData();
                File file = new File(uri.toString());
                if (uri.toString().startsWith("content://")) {
                    Cursor returnCursor = null;
                    try {
                        returnCursor = getApplicationContext().getContentResolver().query(uri, null, null, null, null);
                        if (returnCursor != null && returnCursor.moveToFirst()) {
                            Filename = returnCursor.getString(returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                            Log.d("pdfnameeeee>>>>  ", Filename+SurveyQuestionAdapter.fileSlot2);
                        }
                    } finally {
                        returnCursor.close();
                    }

                } else if (uri.toString().startsWith("file://")) {
                    Filename = file.getName();
                    Log.d("pdfFilenameeeee>>>>  ", Filename);
                }

                // After this assignment the fileSlot2 comparison in the loop below always holds.
                currentIndex = SurveyQuestionAdapter.fileSlot2;
                Log.e("ConvertedDATA",encodeUriBase64(uri));
                SurveyQuestionAdapter.fileValues[SurveyQuestionAdapter.fileSlot2] = encodeUriBase64(uri);
                NetworkChecker networkChecker = new NetworkChecker(getApplicationContext());
                if (networkChecker.isConnected()) {
                    SurveyQuestionAdapter.fileNameView2.setText(Filename);
                    try {
                        for(int i = 0; i < questions.size(); i++)
                        {
                            String field = questions.get(i).getFieldType();
                            String questionId = questions.get(i).getId();
                            if (field.equals("6")) {
                                fileAnswerState = 1;
                                if (!SurveyQuestionAdapter.fileValues[i].equals(" ") && !SurveyQuestionAdapter.fileValues[i].equals("")&&SurveyQuestionAdapter.fileSlot2==currentIndex) {
                                    fileAnswers.put(questionId, SurveyQuestionAdapter.fileValues[i]);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else{
                    Toast.makeText(getApplicationContext(),"Please Check your internet connection",Toast.LENGTH_LONG).show();
                }
            }
            // Same steps as request code 1, using fileSlot3 and fileNameView3.
            if (requestCode == 3)
            {
                uri = data.getData();
                File file = new File(uri.toString());
                if (uri.toString().startsWith("content://")) {
                    Cursor returnCursor = null;
                    try {
                        returnCursor = getApplicationContext().getContentResolver().query(uri, null, null, null, null);
                        if (returnCursor != null && returnCursor.moveToFirst()) {
                            Filename = returnCursor.getString(returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                            Log.d("pdfnameeeee>>>>  ", Filename+SurveyQuestionAdapter.fileSlot3);
                        }
                    } finally {
                        returnCursor.close();
                    }

                } else if (uri.toString().startsWith("file://")) {
                    Filename = file.getName();
                    Log.d("pdfFilenameeeee>>>>  ", Filename);
                }

                currentIndex = SurveyQuestionAdapter.fileSlot3;
                // encodeUriBase64Second reads the stream with an identical loop, so it returns the
                // same text that encodeUriBase64 would.
                Log.e("ConvertedDATA",encodeUriBase64Second(uri));
                SurveyQuestionAdapter.fileValues[SurveyQuestionAdapter.fileSlot3] = encodeUriBase64Second(uri);
                NetworkChecker networkChecker = new NetworkChecker(getApplicationContext());
                if (networkChecker.isConnected()) {
                    SurveyQuestionAdapter.fileNameView3.setText(Filename);
                    try {
                        for(int i = 0; i < questions.size(); i++)
                        {
                            String field = questions.get(i).getFieldType();
                            String questionId = questions.get(i).getId();
                            if (field.equals("6")) {
                                fileAnswerState = 1;
                                if (!SurveyQuestionAdapter.fileValues[i].equals(" ") && !SurveyQuestionAdapter.fileValues[i].equals("")&&SurveyQuestionAdapter.fileSlot3==currentIndex) {
                                    fileAnswers.put(questionId, SurveyQuestionAdapter.fileValues[i]);
                                }
                            }
                        }
                    } catch (JSONException e){
                        e.printStackTrace();
                    }
                }
                else{
                    Toast.makeText(getApplicationContext(),"Please Check your internet connection",Toast.LENGTH_LONG).show();
                }
            }
            // Same steps as request code 1, using fileSlot4, fileNameView4 and the Third encoder.
            if (requestCode == 4)
            {
                uri = data.getData();
                File file = new File(uri.toString());
                if (uri.toString().startsWith("content://")) {
                    Cursor returnCursor = null;
                    try {
                        returnCursor = getApplicationContext().getContentResolver().query(uri, null, null, null, null);
                        if (returnCursor != null && returnCursor.moveToFirst()) {
                            Filename = returnCursor.getString(returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                            Log.d("pdfnameeeee>>>>  ", Filename+SurveyQuestionAdapter.fileSlot4);
                        }
                    } finally {
                        returnCursor.close();
                    }

                } else if (uri.toString().startsWith("file://")) {
                    Filename = file.getName();
                    Log.d("pdfFilenameeeee>>>>  ", Filename);
                }

                currentIndex = SurveyQuestionAdapter.fileSlot4;
                // Like the Second encoder, encodeUriBase64Third gives the same result as
                // encodeUriBase64.
                Log.e("ConvertedDATA",encodeUriBase64Third(uri));
                SurveyQuestionAdapter.fileValues[SurveyQuestionAdapter.fileSlot4] = encodeUriBase64Third(uri);
                NetworkChecker networkChecker = new NetworkChecker(getApplicationContext());
                if (networkChecker.isConnected()) {
                    SurveyQuestionAdapter.fileNameView4.setText(Filename);
                    try {
                        for(int i = 0; i < questions.size(); i++)
                        {
                            String field = questions.get(i).getFieldType();
                            String questionId = questions.get(i).getId();
                            if (field.equals("6")) {
                                fileAnswerState = 1;
                                if (!SurveyQuestionAdapter.fileValues[i].equals(" ") && !SurveyQuestionAdapter.fileValues[i].equals("")&&SurveyQuestionAdapter.fileSlot4==currentIndex) {
                                    fileAnswers.put(questionId, SurveyQuestionAdapter.fileValues[i]);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else{
                    Toast.makeText(getApplicationContext(),"Please Check your internet connection",Toast.LENGTH_LONG).show();
                }
            }
            // Same steps as request code 1, using fileSlot5 and fileNameView5.
            if (requestCode == 5)
            {

                uri = data.getData();
                File file = new File(uri.toString());
                if (uri.toString().startsWith("content://")) {
                    Cursor returnCursor = null;
                    try {
                        returnCursor = getApplicationContext().getContentResolver().query(uri, null, null, null, null);
                        if (returnCursor != null && returnCursor.moveToFirst()) {
                            Filename = returnCursor.getString(returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                            Log.d("pdfnameeeee>>>>  ", Filename+SurveyQuestionAdapter.fileSlot5);
                        }
                    } finally {
                        returnCursor.close();
                    }

                } else if (uri.toString().startsWith("file://")) {
                    Filename = file.getName();
                    Log.d("pdfFilenameeeee>>>>  ", Filename);
                }

                currentIndex = SurveyQuestionAdapter.fileSlot5;
                Log.e("ConvertedDATA",encodeUriBase64(uri));
                SurveyQuestionAdapter.fileValues[SurveyQuestionAdapter.fileSlot5] = encodeUriBase64(uri);
                NetworkChecker networkChecker = new NetworkChecker(getApplicationContext());
                if (networkChecker.isConnected()) {
                    SurveyQuestionAdapter.fileNameView5.setText(Filename);
                    try {
                        // Only this request code replaces fileAnswers before the loop, so
                        // afterwards the object holds exactly the file questions whose values are
                        // non-blank at this moment.
                        fileAnswers = new JSONObject();
                        for(int i = 0; i < questions.size(); i++)
                        {
                            String field = questions.get(i).getFieldType();
                            String questionId = questions.get(i).getId();
                            if (field.equals("6")) {
                                fileAnswerState = 1;
                                if (!SurveyQuestionAdapter.fileValues[i].equals(" ") && !SurveyQuestionAdapter.fileValues[i].equals("")&&SurveyQuestionAdapter.fileSlot5==currentIndex) {
                                    fileAnswers.put(questionId, SurveyQuestionAdapter.fileValues[i]);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else{
                    Toast.makeText(getApplicationContext(),"Please Check your internet connection",Toast.LENGTH_LONG).show();
                }

            }
            // Same steps as request code 1, using fileSlot6 and fileNameView6.
            if (requestCode == 6)
            {
                uri = data.getData();
                File file = new File(uri.toString());
                if (uri.toString().startsWith("content://")) {
                    Cursor returnCursor = null;
                    try {
                        returnCursor = getApplicationContext().getContentResolver().query(uri, null, null, null, null);
                        if (returnCursor != null && returnCursor.moveToFirst()) {
                            Filename = returnCursor.getString(returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                            Log.d("pdfnameeeee>>>>  ", Filename+SurveyQuestionAdapter.fileSlot6);
                        }
                    } finally {
                        returnCursor.close();
                    }

                } else if (uri.toString().startsWith("file://")) {
                    Filename = file.getName();
                    Log.d("pdfFilenameeeee>>>>  ", Filename);
                }

                // After this assignment the fileSlot6 comparison in the loop below always holds.
                currentIndex = SurveyQuestionAdapter.fileSlot6;
                Log.e("ConvertedDATA",encodeUriBase64(uri));
                SurveyQuestionAdapter.fileValues[SurveyQuestionAdapter.fileSlot6] = encodeUriBase64(uri);
                NetworkChecker networkChecker = new NetworkChecker(getApplicationContext());
                if (networkChecker.isConnected()) {
                    SurveyQuestionAdapter.fileNameView6.setText(Filename);
                    try {
                        for(int i = 0; i < questions.size(); i++)
                        {
                            String field = questions.get(i).getFieldType();
                            String questionId = questions.get(i).getId();
                            if (field.equals("6")) {
                                fileAnswerState = 1;
                                if (!SurveyQuestionAdapter.fileValues[i].equals(" ") && !SurveyQuestionAdapter.fileValues[i].equals("")&&SurveyQuestionAdapter.fileSlot6==currentIndex) {
                                    fileAnswers.put(questionId, SurveyQuestionAdapter.fileValues[i]);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else{
                    Toast.makeText(getApplicationContext(),"Please Check your internet connection",Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Only request code 123 is handled. The toast reports whether the first permission in the
     * result was granted, and an empty grantResults array counts as denied.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 123) {
            Toast.makeText(this, grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ?
                    "Permission granted now you can read the storage" : "Oops you just denied the permission", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reads the whole content behind the Uri into memory and returns it as Base64 text. With
     * Base64.DEFAULT, line breaks are inserted every 76 output characters. try-with-resources
     * closes the stream. Any exception, including failure to open the stream, is only printed, and
     * "" is returned.
     */
    public String encodeUriBase64(Uri uri) {
        String encodedString = "";
        try (InputStream iStream = getApplicationContext().getContentResolver().openInputStream(uri)) {
            byte[] byteArray = readStreamBytes(iStream);
            encodedString = Base64.encodeToString(byteArray, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encodedString;
    }

    /**
     * Same steps as encodeUriBase64, reading through readStreamBytesSecond. Identical content
     * gives identical output.
     */
    public String encodeUriBase64Second(Uri uri) {
        String encodedString = "";
        try (InputStream iStream = getApplicationContext().getContentResolver().openInputStream(uri)) {
            byte[] byteArray = readStreamBytesSecond(iStream);
            encodedString = Base64.encodeToString(byteArray, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encodedString;
    }

    /**
     * Same steps as encodeUriBase64, reading through readStreamBytesThird.
     */
    public String encodeUriBase64Third(Uri uri) {
        String encodedString = "";
        try (InputStream iStream = getApplicationContext().getContentResolver().openInputStream(uri)) {
            byte[] byteArray = readStreamBytesThird(iStream);
            encodedString = Base64.encodeToString(byteArray, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encodedString;
    }

    /**
     * Copies the stream in chunks of up to 1024 bytes until read returns -1, writing only the len
     * bytes each read filled. For example, a 2500-byte file needs at least three reads, such as
     * 1024, 1024 and 452. The caller owns and closes the stream.
     */
    public byte[] readStreamBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        // toByteArray returns a new array of exactly the written length, so the whole file is held
        // in memory twice at this point.
        return byteBuffer.toByteArray();
    }

    /**
     * Same loop as readStreamBytes, with the same 1024-byte buffer and the same result for the
     * same stream.
     */
    public byte[] readStreamBytesSecond(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        return byteBuffer.toByteArray();
    }

    /**
     * Same loop as readStreamBytes, with the same 1024-byte buffer and the same result for the
     * same stream.
     */
    public byte[] readStreamBytesThird(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        return byteBuffer.toByteArray();
    }
}
