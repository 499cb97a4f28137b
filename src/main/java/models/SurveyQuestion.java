/*
 * Holds one parsed survey question: its ids, title, field type as a string, and its option lists.
 * The option setters copy the list they are given, so a caller may clear and refill its own list
 * between questions. The getters return the held copy itself.
 */
package models;

import java.util.ArrayList;

/**
 * One question of a survey. fieldType "1" to "6" is single choice, multi choice, number, input box,
 * date and file. Each option setter keeps its own copy, as the caller refills one list for every
 * question.
 */
public class SurveyQuestion {

    private String id, surveyTitleId, questionTitle, fieldType;
    private ArrayList<String> singleOptions, multiOptions, otherOptions;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSurveyTitleId(String surveyTitleId) {
        this.surveyTitleId = surveyTitleId;
    }

    public String getQuestionTitle() {
        return questionTitle;
    }

    public void setQuestionTitle(String questionTitle) {
        this.questionTitle = questionTitle;
    }

    /**
     * Kept as a string; the adapter parses it to pick a row layout and compares it with "6" to
     * number the file questions.
     */
    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public ArrayList<String> getSingleOptions() {
        return singleOptions;
    }

    public void setSingleOptions(ArrayList<String> singleOptions) {
        // new ArrayList<>(null) throws, so each option list must be set from a non-null list.
        this.singleOptions = new ArrayList<>(singleOptions);
    }

    public ArrayList<String> getMultiOptions() {
        return multiOptions;
    }

    public void setMultiOptions(ArrayList<String> multiOptions) {
        this.multiOptions = new ArrayList<>(multiOptions);
    }

    public void setOtherOptions(ArrayList<String> otherOptions) {
        this.otherOptions = new ArrayList<>(otherOptions);
    }
}
