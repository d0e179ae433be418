/*
 * Serializable model of one question: its text, up to four named options plus an options list, the
 * expected answer, a scored flag and a type. It also holds what the user gave (answer, option
 * index, chosen options, rating string) and extras: an image URL, a time in seconds, a Rating and
 * condition data. Values are set through the constructor, the public fields or the setters. equals
 * and hashCode use only the question-defining fields, so a user's responses never affect equality.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QuestionItem implements Serializable
{
    /**
     * Defaulting these to empty strings means a no-argument instance hashes and compares on ""
     * rather than null, though setters may still store null.
     */
    public String text = "", option_1 = "", option_2 = "", option_3 = "", option_4 = "", answer = "";
    public boolean scored = false;
    public String type = "";
    /**
     * Null until it is passed to the constructor or setOptions, and kept separately from option_1
     * to option_4, so nothing here keeps the two in step.
     */
    public List<String> options;
    /**
     * All three start as null, while userOptions below starts as an empty list, so callers must
     * null-check these but not that one.
     */
    private String userAnswer, userOptionIndex, userRating;
    private ArrayList<String> userOptions = new ArrayList<>();
    private String imageURL = "";
    private long timeInSec = 0;
    /**
     * Null unless setRating is called; neither constructor builds a Rating.
     */
    private Rating rating;
    private ArrayList<String> conditionArray;
    private HashMap<String, Object> conditionMap;

    public QuestionItem()
    {
    }

    /**
     * Sets only the nine question-defining fields that equals and hashCode read; every user
     * response, the image URL, the time, the rating and the condition data keep their defaults.
     */
    public QuestionItem(String text, List<String> options, String option_1, String option_2, String option_3, String option_4, String answer, boolean scored, String type)
    {
        this.text = text;
        this.options = options;
        this.option_1 = option_1;
        this.option_2 = option_2;
        this.option_3 = option_3;
        this.option_4 = option_4;
        this.answer = answer;
        this.scored = scored;
        this.type = type;
    }

    public String getAnswer()
    {
        return answer;
    }

    public ArrayList<String> getConditionArray() {
        return conditionArray;
    }

    public HashMap<String, Object> getConditionMap() {
        return conditionMap;
    }

    public String getImageURL()
    {
        return imageURL;
    }

    public String getOption_1()
    {
        return option_1;
    }

    public String getOption_2()
    {
        return option_2;
    }

    public String getOption_3()
    {
        return option_3;
    }

    public String getOption_4()
    {
        return option_4;
    }

    public List<String> getOptions()
    {
        return options;
    }

    public Rating getRating()
    {
        return rating;
    }

    public String getText()
    {
        return text;
    }

    public long getTimeInSec()
    {
        return timeInSec;
    }

    public String getType()
    {
        return type;
    }

    public String getUserAnswer()
    {
        return userAnswer;
    }

    public String getUserOptionIndex()
    {
        return userOptionIndex;
    }

    public ArrayList<String> getUserOptions()
    {
        return userOptions;
    }

    public String getUserRating()
    {
        return userRating;
    }

    public boolean isScored()
    {
        return scored;
    }

    public void setAnswer(String answer)
    {
        this.answer = answer;
    }

    public void setConditionArray(ArrayList<String> conditionArray) {
        this.conditionArray = conditionArray;
    }

    public void setConditionMap(HashMap<String, Object> conditionMap) {
        this.conditionMap = conditionMap;
    }

    public void setImageURL(String imageURL)
    {
        this.imageURL = imageURL;
    }

    public void setOption_1(String option_1)
    {
        this.option_1 = option_1;
    }

    public void setOption_2(String option_2)
    {
        this.option_2 = option_2;
    }

    public void setOption_3(String option_3)
    {
        this.option_3 = option_3;
    }

    public void setOption_4(String option_4)
    {
        this.option_4 = option_4;
    }

    public void setOptions(List<String> options)
    {
        this.options = options;
    }

    public void setRating(Rating rating)
    {
        this.rating = rating;
    }

    public void setScored(boolean scored)
    {
        this.scored = scored;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public void setTimeInSec(long timeInSec)
    {
        this.timeInSec = timeInSec;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public void setUserAnswer(String userAnswer)
    {
        this.userAnswer = userAnswer;
    }

    public void setUserOptionIndex(String userOptionIndex)
    {
        this.userOptionIndex = userOptionIndex;
    }

    /**
     * Replaces the list itself rather than copying into the one created at construction, so later
     * changes to the caller's list show through here.
     */
    public void setUserOptions(ArrayList<String> userOptions)
    {
        this.userOptions = userOptions;
    }

    public void setUserRating(String userRating)
    {
        this.userRating = userRating;
    }

    /**
     * Compares scored, text, options, option_1 to option_4, answer and type, and ignores every
     * other field. Two items that differ only in user answer, image or rating are therefore equal.
     * The exact class check means an instance of a subclass is never equal to a plain
     * QuestionItem.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || QuestionItem.class != o.getClass()) return false;

        QuestionItem that = (QuestionItem) o;

        if (scored != that.scored) return false;
        // Each check is null-safe: a null field matches only a null field, and a non-null one
        // falls through to String or List equals.
        if (text != null ? !text.equals(that.text) : that.text != null) return false;
        if (options != null ? !options.equals(that.options) : that.options != null)
            return false;
        if (option_1 != null ? !option_1.equals(that.option_1) : that.option_1 != null)
            return false;
        if (option_2 != null ? !option_2.equals(that.option_2) : that.option_2 != null)
            return false;
        if (option_3 != null ? !option_3.equals(that.option_3) : that.option_3 != null)
            return false;
        if (option_4 != null ? !option_4.equals(that.option_4) : that.option_4 != null)
            return false;
        if (answer != null ? !answer.equals(that.answer) : that.answer != null) return false;
        return type != null ? type.equals(that.type) : that.type == null;

    }

    /**
     * Folds the same nine fields that equals compares, each multiplied through by 31, so equal
     * items always hash alike. Worked example: a no-argument instance has "" strings (hash 0),
     * null options (0) and scored false (0), so every step gives 31*0+0 and the result is 0.
     * Because these fields are mutable, changing one while the item sits in a hash-based
     * collection leaves it filed under its old hash.
     */
    @Override
    public int hashCode()
    {
        int result = text != null ? text.hashCode() : 0;
        result = 31 * result + (options != null ? options.hashCode() : 0);
        result = 31 * result + (option_1 != null ? option_1.hashCode() : 0);
        result = 31 * result + (option_2 != null ? option_2.hashCode() : 0);
        result = 31 * result + (option_3 != null ? option_3.hashCode() : 0);
        result = 31 * result + (option_4 != null ? option_4.hashCode() : 0);
        result = 31 * result + (answer != null ? answer.hashCode() : 0);
        result = 31 * result + (scored ? 1 : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        return result;
    }
}
