/*
 * Turns raw survey data held in nested maps into per-section maps with typed question lists.
 * getSectionsMap walks the top-level entries and treats each map-valued one as a section. It reads
 * that section's questions through getQuestionArrayfromMap, which builds one QuestionItem per
 * entry and uses buildRating for the nested rating map. getCondition later reads a single entry
 * from a built item's condition map.
 */
package com.renrirel.knownuggetssdk.views.survey;

import com.renrirel.knownuggetssdk.MapUtils;
import com.renrirel.knownuggetssdk.modelClasses.QuestionItem;
import com.renrirel.knownuggetssdk.modelClasses.Rating;

import java.util.ArrayList;
import java.util.HashMap;

public class SurveyHelper extends MapUtils {

    /**
     * Reads the question's nested "rating" map four times, once per field. The rating map must
     * hold maxRating and minRating, because their results are unboxed with intValue directly.
     */
    private static Rating buildRating(ArrayList<HashMap<String, Object>> questionsFromDb, int i) {

        Rating rating = new Rating();
        rating.setLabelMaxRating(getStringFromMap(getHashMapfromMap(questionsFromDb.get(i), "rating"), "labelMaxRating"));
        rating.setLabelMinRating(getStringFromMap(getHashMapfromMap(questionsFromDb.get(i), "rating"), "labelMinRating"));
        rating.setMaxRating(getIntFromMap(getHashMapfromMap(questionsFromDb.get(i), "rating"), "maxRating").intValue());
        rating.setMinRating(getIntFromMap(getHashMapfromMap(questionsFromDb.get(i), "rating"), "minRating").intValue());

        return rating;

    }


    /**
     * An empty condition map yields the empty string. A non-empty map that lacks the key yields
     * null, since Map.get returns null for absent keys.
     */
    public static String getCondition(QuestionItem questionItem, String key) {
        ArrayList<String> condition = new ArrayList<>();
        if (!questionItem.getConditionMap().isEmpty()) {
            return (String) questionItem.getConditionMap().get(key);
        }
        return "";
    }

    public static ArrayList<QuestionItem> getQuestionArrayfromMap(HashMap<String, Object> surveyHashMap, String key) {
        ArrayList<QuestionItem> questionsList = new ArrayList<>();
        // A null map, a missing key or a value that is not an ArrayList all give an empty list,
        // never null.
        if (surveyHashMap != null && surveyHashMap.get(key) != null && surveyHashMap.get(key) instanceof ArrayList) {
            ArrayList<HashMap<String, Object>> questionsFromDb = (ArrayList<HashMap<String, Object>>) surveyHashMap.get(key);
            for (int i = 0; i < questionsFromDb.size(); i++) {
                QuestionItem questionItem = new QuestionItem();
                questionItem.setType(getStringFromMap(questionsFromDb.get(i), "type"));
                questionItem.setText(getStringFromMap(questionsFromDb.get(i), "text"));
                questionItem.setOptions(getStringArrayfromMap(questionsFromDb.get(i), "options"));
                questionItem.setRating(buildRating(questionsFromDb, i));
                questionItem.setScored(getBooleanFromMap(questionsFromDb.get(i), "scored"));
                questionItem.setConditionMap(getHashMapfromMap(questionsFromDb.get(i), "condition"));

                questionsList.add(questionItem);
            }
        }
        return questionsList;
    }

    /**
     * surveyHashMap must be non-null because its keySet is read. Values that are not HashMaps are
     * skipped, so {"s1": {...}, "title": "x"} yields a single entry keyed "s1".
     */
    public static HashMap<String, HashMap<String, Object>> getSectionsMap(HashMap<String, Object> surveyHashMap) {

        HashMap<String, HashMap<String, Object>> allSections = new HashMap<>();

        ArrayList<String> keyHashMap = new ArrayList<>(surveyHashMap.keySet());

        for (int i = 0; i < keyHashMap.size(); i++) {
            if (surveyHashMap.get(keyHashMap.get(i)) != null && surveyHashMap.get(keyHashMap.get(i)) instanceof HashMap) {
                HashMap<String, Object> surveyHashMap2 = new HashMap<>();
                HashMap<String, Object> firstQuestion = (HashMap<String, Object>) surveyHashMap.get(keyHashMap.get(i));
                String nameSection = getStringFromMap(firstQuestion, "name");
                String nextSection = getStringFromMap(firstQuestion, "nextSection");
                String nextSectionID = getStringFromMap(firstQuestion, "nextSectionID");

                ArrayList<QuestionItem> questionsList = getQuestionArrayfromMap(firstQuestion, "questions");

                surveyHashMap2.put("sectionName", nameSection);
                surveyHashMap2.put("nextSection", nextSection);
                // The section id is the outer map key, not a field inside the section map.
                surveyHashMap2.put("sectionId", keyHashMap.get(i));
                surveyHashMap2.put("questions", questionsList);
                surveyHashMap2.put("nextSectionID", nextSectionID);

                allSections.put(keyHashMap.get(i), surveyHashMap2);
            }

        }
        return allSections;
    }

}
