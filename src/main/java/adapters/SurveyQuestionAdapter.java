/*
 * Shows one row per survey question, inflating the layout of its field type, and writes each
 * answer into static arrays indexed by adapter position as soon as it changes. Choice rows are
 * rebuilt on every bind from those arrays, and field rows get their text back from them, so a
 * recycled row shows the answers of the question it now holds. Number, text, date and file rows
 * record through a TextWatcher on one view. Date rows fill that view from a picker dialog. File
 * rows hand a static slot and name view to the activity before starting a content picker whose
 * result the activity handles.
 */
package adapters;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pridevio.prism_school.R;
import com.pridevio.prism_school.SurveyViewActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import models.SurveyQuestion;

/**
 * Lists a survey's questions, each with the control of its field type, and records every answer
 * as it is given, by adapter position, in the arrays that SurveyViewActivity's submit reads.
 */
public class SurveyQuestionAdapter extends RecyclerView.Adapter<SurveyQuestionAdapter.QuestionHolder> {

    /**
     * Answers by adapter position. Every slot starts as " ", which the submit checks read as blank.
     */
    public static String[] singleValues, numberValues, inputValues, dateValues, fileValues;
    /**
     * The survey's file questions take the picker request codes 1 to 6 in the order they stand.
     * Tapping "Choose file" sets the slot and name view of its request code, which
     * SurveyViewActivity.onActivityResult then fills.
     */
    public static int fileSlot1, fileSlot2, fileSlot3, fileSlot4, fileSlot5, fileSlot6;
    /**
     * The name views of the file rows waiting on each request code. When the activity writes a
     * picked file's name into one of them, the row's watcher fires and stores the name in
     * fileNames.
     */
    public static TextView fileNameView1, fileNameView2, fileNameView3, fileNameView4, fileNameView5, fileNameView6;
    /**
     * Indexed by view type minus one, so fieldType "1" inflates item_question_single and "6"
     * inflates item_question_file; no other type has a layout.
     */
    private static final int[] LAYOUTS = {R.layout.item_question_single, R.layout.item_question_multi,
            R.layout.item_question_number, R.layout.item_question_text, R.layout.item_question_date,
            R.layout.item_question_file};

    private final ArrayList<SurveyQuestion> questions;
    /**
     * Per position and option, the value that a ticked box stores in
     * SurveyViewActivity.multiAnswers; an unticked box stores " " instead.
     */
    private final String[][] optionValues;
    /**
     * The picked files' names by position, so that a recycled row shows its own.
     */
    private final String[] fileNames;

    // schoolId, classId and studentId are taken as the activity hands them; the rows don't use them.
    public SurveyQuestionAdapter(Context context, ArrayList<SurveyQuestion> questions, String schoolId, String classId,
                                 String studentId, int questionCount, String[][] optionValues) {
        // questionCount sizes every answer array and must be at least questions.size(), as each
        // array is indexed by adapter position. The arrays are static, so building a new adapter
        // replaces those of any earlier one and drops its answers.
        this.questions = questions;
        this.optionValues = optionValues;
        singleValues = blankAnswers(questionCount);
        numberValues = blankAnswers(questionCount);
        inputValues = blankAnswers(questionCount);
        dateValues = blankAnswers(questionCount);
        fileValues = blankAnswers(questionCount);
        fileNames = blankAnswers(questionCount);
    }

    /**
     * Every slot starts as a single space rather than null, so any slot can be trimmed or compared
     * without a null check.
     */
    private static String[] blankAnswers(int count) {
        String[] answers = new String[count];
        Arrays.fill(answers, " ");
        return answers;
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }

    /**
     * The view type is the question's fieldType read as a number; onCreateViewHolder uses it to
     * pick a layout and the holder keeps it as its type. A fieldType that is not a numeral throws
     * NumberFormatException.
     */
    @Override
    public int getItemViewType(int position) {
        return Integer.parseInt(questions.get(position).getFieldType());
    }

    @Override
    public QuestionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LAYOUTS[viewType - 1], parent, false);
        return new QuestionHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(QuestionHolder holder, int position) {
        SurveyQuestion question = questions.get(position);
        holder.title.setText(question.getQuestionTitle());
        switch (holder.type) {
            case 1:
                // Radio buttons are rebuilt on every bind because a recycled row still holds the
                // previous question's options. Each button is checked when its text equals the
                // answer stored for this position.
                holder.options.removeAllViews();
                ArrayList<String> singleOptions = question.getSingleOptions();
                for (int j = 0; j < singleOptions.size(); j++) {
                    RadioButton radio = new RadioButton(holder.itemView.getContext());
                    radio.setText(singleOptions.get(j));
                    radio.setChecked(singleOptions.get(j).equals(singleValues[position]));
                    // The listener captures the bound position, so a tap stores the option's own
                    // text, for example "Yes", in that question's slot.
                    radio.setOnClickListener(view -> singleValues[position] = ((RadioButton) view).getText().toString());
                    holder.options.addView(radio, new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SurveyViewActivity.usableHeight));
                }
                break;
            case 2:
                // Check boxes are rebuilt the same way. A box is ticked when its multiAnswers slot
                // holds anything but " ". For example, ticking and then unticking option 1 leaves
                // multiAnswers[position][1] at " ".
                holder.options.removeAllViews();
                ArrayList<String> multiOptions = question.getMultiOptions();
                for (int j = 0; j < multiOptions.size(); j++) {
                    final int option = j;
                    CheckBox box = new CheckBox(holder.itemView.getContext());
                    box.setText(multiOptions.get(j));
                    box.setChecked(!SurveyViewActivity.multiAnswers[position][j].equals(" "));
                    box.setOnClickListener(view -> SurveyViewActivity.multiAnswers[position][option] =
                            ((CompoundButton) view).isChecked() ? optionValues[position][option] : " ");
                    holder.options.addView(box, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SurveyViewActivity.usableHeight));
                }
                break;
            default:
                // Number, text, date and file rows get their stored answer back in the recorded
                // view; trim shows the initial " " as an empty field.
                holder.recorded.setText(holder.answers()[position].trim());
                break;
        }
    }

    /**
     * The request code of a file question: 1 for the survey's first file question, 2 for the second, …
     */
    private int fileRequestCode(int position) {
        // Counts the file questions that come before this position, plus one. With field types
        // 1,2,3,4,5,6,6, the row at 5 gets code 1 and the row at 6 gets code 2, whichever of them
        // is tapped first.
        int code = 1;
        for (int i = 0; i < position; i++) {
            if (questions.get(i).getFieldType().equals("6")) {
                code++;
            }
        }
        return code;
    }

    private void chooseFile(QuestionHolder holder, View button) {
        // The rows are views of the activity, and the activity receives the picker's result.
        Activity activity = (Activity) button.getContext();
        // Without read permission, only the request is made, under code 123, and no picker starts;
        // the user must tap again once permission is granted.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 123);
            return;
        }
        // The position is read at tap time, so it is the row's current binding rather than the one
        // it had when the listener was set.
        int position = holder.getAdapterPosition();
        int requestCode = fileRequestCode(position);
        switch (requestCode) {
            case 1: fileSlot1 = position; fileNameView1 = holder.fileName; break;
            case 2: fileSlot2 = position; fileNameView2 = holder.fileName; break;
            case 3: fileSlot3 = position; fileNameView3 = holder.fileName; break;
            case 4: fileSlot4 = position; fileNameView4 = holder.fileName; break;
            case 5: fileSlot5 = position; fileNameView5 = holder.fileName; break;
            case 6: fileSlot6 = position; fileNameView6 = holder.fileName; break;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        activity.startActivityForResult(intent, requestCode);
    }

    private void chooseDate(QuestionHolder holder, View field) {
        // The dialog opens on today's date.
        Calendar today = Calendar.getInstance();
        new DatePickerDialog(field.getContext(), (picker, year, month, day) -> {
            // DatePickerDialog gives a zero-based month, hence month + 1: picking year 2020, month
            // 8, day 1 writes "2020-09-01". Locale.US keeps the digits ASCII in every device
            // locale. Setting the text fires the row's watcher, which stores the date in
            // dateValues.
            holder.answer.setText(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day));
        }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * A row of one field type. Its listeners write the slot of the position that it is bound to
     * when they fire.
     */
    class QuestionHolder extends RecyclerView.ViewHolder implements TextWatcher {
        /**
         * The view type the row was inflated for. It never changes, because RecyclerView only
         * reuses a holder for positions of the same view type.
         */
        final int type;
        final TextView title, fileName;
        /**
         * The view whose text is the row's recorded answer: the number, text or date field, or the
         * name of the picked file.
         */
        final TextView recorded;
        final ViewGroup options;
        final EditText answer;

        QuestionHolder(View view, int type) {
            super(view);
            this.type = type;
            title = view.findViewById(R.id.question_title);
            options = view.findViewById(R.id.options);
            answer = view.findViewById(R.id.answer);
            fileName = view.findViewById(R.id.file_name);
            // File rows size their "Choose file" button, and other rows their answer field, to
            // SurveyViewActivity.usableHeight. The null checks skip layouts that have no such
            // view.
            View control = type == 6 ? view.findViewById(R.id.choose_file) : answer;
            if (control != null) {
                control.getLayoutParams().height = SurveyViewActivity.usableHeight;
            }
            // File rows record through the name view that the activity fills, and the other rows
            // through the answer field. Registering the holder as watcher makes every change of
            // that text land in answers().
            recorded = type == 6 ? fileName : answer;
            if (recorded != null) {
                recorded.addTextChangedListener(this);
            }
            // Tapping the date field opens the date picker.
            if (type == 5) {
                answer.setOnClickListener(field -> chooseDate(this, field));
            } else if (type == 6) {
                control.setOnClickListener(button -> chooseFile(this, button));
            }
        }

        /**
         * The answers of this row's type, by position.
         */
        String[] answers() {
            // Types 3, 4 and 5 map to their own arrays; any other type, here 6, maps to fileNames.
            return type == 3 ? numberValues : type == 4 ? inputValues : type == 5 ? dateValues : fileNames;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        /**
         * Records the recorded view's text in the slot of the row's position.
         */
        @Override
        public void afterTextChanged(Editable s) {
            // The position is looked up when the text changes, so a recycled holder writes the
            // slot of the question it now shows.
            answers()[getAdapterPosition()] = s.toString();
        }
    }
}
