/*
 * Lays out a survey as a RecyclerView list with one row per question and a submit footer as the
 * last row. Each question's type string picks a view type, and that view type picks the layout and
 * the holder. Holders write answers straight into the QuestionItem objects in the list that
 * setQuestions supplied, so getQuestions returns those answers. Choices for MCQ and rating
 * questions are also reported through AnswerListener. The footer's tap goes to SubmitListener.
 */
package com.renrirel.knownuggetssdk.survey.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.modelClasses.QuestionItem;

import java.util.HashMap;
import java.util.List;

public class QuestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * This listener is shared by every MCQ and rating holder that the adapter creates.
     */
    private AnswerListener answerListener;
    private List<QuestionItem> questions;
    private SubmitListener submitListener;

    public QuestionAdapter(AnswerListener answerListener) {
        this.answerListener = answerListener;
    }


    /**
     * Returns the same list that was set, including any answers the holders have written into its
     * items.
     */
    public List<QuestionItem> getQuestions() {
        return questions;
    }

    /**
     * The listener is read when the footer holder is created, so it must be set before the footer
     * row is first built.
     */
    public void setSubmitListener(SubmitListener submitListener) {
        this.submitListener = submitListener;
    }

    /**
     * Stores the list reference as it is; the holders later write answers into the items of this
     * same list.
     */
    public void setQuestions(List<QuestionItem> questions) {
        this.questions = questions;
    }

    @Override
    public int getItemCount() {
        // one extra row for the submit footer
        return questions != null ? questions.size() + 1 : 0;
    }

    /**
     * Uses the position as the id. This matters only if stable ids are turned on.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The position just past the last question is the footer. For example, with 3 questions,
        // positions 0 to 2 are questions and position 3 gives view type 5.
        if (position == questions.size()) {
            return 5;
        }
        // The type is matched without regard to case. Any type string not listed falls through to
        // 6, which shows an empty row.
        if (questions.get(position).getType().equalsIgnoreCase("text")) {
            return 0;
        }
        if (questions.get(position).getType().equalsIgnoreCase("mcq")) {
            return 1;
        }
        if (questions.get(position).getType().equalsIgnoreCase("mcq-multi")) {
            return 2;
        }
        if (questions.get(position).getType().equalsIgnoreCase("rating")) {
            return 3;
        }
        if (questions.get(position).getType().equalsIgnoreCase("nps")) {
            return 4;
        }
        return 6;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The footer (5) and the empty row (6) have nothing to bind, so they go to the default
        // branch.
        switch (holder.getItemViewType()) {
            case 0: {
                ((TextViewHolder) holder).bind(questions.get(position));
                break;
            }
            case 1: {
                ((McqViewHolder) holder).bind(questions.get(position));
                break;
            }
            case 2: {
                ((McqMultiViewHolder) holder).bind(questions.get(position));
                break;
            }
            // Rating and NPS rows use the same holder. The flag tells them apart, and the holder
            // passes it on to the answer listener.
            case 3: {
                ((RatingViewHolder) holder).bind(questions.get(position), false);
                break;
            }
            case 4: {
                ((RatingViewHolder) holder).bind(questions.get(position), true);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;
        switch (viewType) {
            case 0: {
                view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.survey_text_question, parent, false);
                return new TextViewHolder(view);
            }
            case 1: {
                view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.survey_mcq_question, parent, false);
                return new McqViewHolder(view, answerListener);
            }
            case 2: {
                view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.survey_mcq_multi_question, parent, false);
                return new McqMultiViewHolder(view);
            }
            // Types 3 and 4 inflate the same layout and build the same holder. They differ only in
            // the flag given at bind time.
            case 3: {
                view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.survey_nps, parent, false);
                return new RatingViewHolder(view, answerListener);
            }
            case 4: {
                view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.survey_nps, parent, false);
                return new RatingViewHolder(view, answerListener);
            }
            case 5: {
                view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.survey_footer, parent, false);
                return new FooterViewHolder(view, submitListener);
            }
            default: {
                view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.empty_view_layout, parent, false);
                return new EmptyViewHolder(view);
            }
        }
    }

    @Override
    public void setHasStableIds(boolean hasStableIds) {
        super.setHasStableIds(hasStableIds);
    }

    /**
     * The first argument is the question's condition map. The second is the chosen option or
     * rating value, as sent by the holders.
     */
    public interface AnswerListener {
        void onMcqSelected(HashMap<String, Object> conditionMap, String selectedOption);

        void onRatingSelected(HashMap<String, Object> conditionMap, String ratingValue, boolean isNps);
    }

    /**
     * Called when the submit button in the footer row is tapped.
     */
    public interface SubmitListener {
        void onSubmitClicked();
    }


}
