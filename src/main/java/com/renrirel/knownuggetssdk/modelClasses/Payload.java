/*
 * Groups the media, questions, nugget references, tasks and commands that make up one content
 * payload, each held as a list that may be null, plus a free-form map of sections. The fields are
 * public and are also reachable through getters and setters. equals and hashCode compare the nine
 * list fields in a fixed order and leave sections out, so two payloads that differ only in
 * sections are equal and hash alike.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class Payload implements Serializable {

    public List<AudioItem> audio;
    public List<VideoItem> video;
    public List<ImageItem> images;
    public List<YoutubeItem> youtubeItems;
    public List<QuestionItem> questions;
    public List<NuggetItem> nuggetIds;
    public List<String> tasks;
    public List<TaskItem> complexTasks;
    public List<String> commands;
    /**
     * Keyed by String with untyped values; the constructor does not take it, and it plays no part
     * in equals or hashCode.
     */
    public HashMap<String, Object> sections;

    public Payload() {
    }

    /**
     * Assigns the lists as given; the parameter that fills nuggetIds is named Ids, and sections
     * stays null.
     */
    public Payload(List<AudioItem> audio, List<VideoItem> video, List<ImageItem> images, List<YoutubeItem> youtubeItems, List<QuestionItem> questions, List<NuggetItem> Ids, List<String> tasks, List<TaskItem> complexTasks, List<String> commands) {
        this.audio = audio;
        this.video = video;
        this.images = images;
        this.youtubeItems = youtubeItems;
        this.questions = questions;
        nuggetIds = Ids;
        this.tasks = tasks;
        this.complexTasks = complexTasks;
        this.commands = commands;
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing exact classes means an instance of a subclass is never equal to a plain
        // Payload, which keeps equals symmetric.
        if (o == null || Payload.class != o.getClass()) return false;

        Payload payload = (Payload) o;

        // Each field test treats two nulls as equal but a null and an empty list as different:
        // audio null against an empty audio list returns false here.
        if (audio != null ? !audio.equals(payload.audio) : payload.audio != null) return false;
        if (video != null ? !video.equals(payload.video) : payload.video != null) return false;
        if (images != null ? !images.equals(payload.images) : payload.images != null) return false;
        if (youtubeItems != null ? !youtubeItems.equals(payload.youtubeItems) : payload.youtubeItems != null)
            return false;
        if (questions != null ? !questions.equals(payload.questions) : payload.questions != null)
            return false;
        if (nuggetIds != null ? !nuggetIds.equals(payload.nuggetIds) : payload.nuggetIds != null)
            return false;
        if (tasks != null ? !tasks.equals(payload.tasks) : payload.tasks != null) return false;
        if (complexTasks != null ? !complexTasks.equals(payload.complexTasks) : payload.complexTasks != null) {
            return false;
        }
        // Once every earlier field has matched, the commands comparison alone decides the result.
        return commands != null ? commands.equals(payload.commands) : payload.commands == null;
    }

    public List<AudioItem> getAudio() {
        return audio;
    }

    public List<String> getCommands() {
        return commands;
    }

    public List<TaskItem> getComplexTasks() {
        return complexTasks;
    }

    public List<ImageItem> getImages() {
        return images;
    }

    public List<NuggetItem> getNuggetIds() {
        return nuggetIds;
    }

    public List<QuestionItem> getQuestions() {
        return questions;
    }

    public HashMap<String, Object> getSections() {
        return sections;
    }

    public List<String> getTasks() {
        return tasks;
    }

    public List<VideoItem> getVideo() {
        return video;
    }

    public List<YoutubeItem> getYoutubeItems() {
        return youtubeItems;
    }

    /**
     * Folds each list's hash into a running value multiplied by 31, in the same field order equals
     * uses, and a null list adds 0. With only commands non-null, every earlier step stays 0 and
     * the result is commands.hashCode().
     */
    @Override public int hashCode() {
        int result = 0;
        result = 31 * result + (audio != null ? audio.hashCode() : 0);
        result = 31 * result + (video != null ? video.hashCode() : 0);
        result = 31 * result + (images != null ? images.hashCode() : 0);
        result = 31 * result + (youtubeItems != null ? youtubeItems.hashCode() : 0);
        result = 31 * result + (questions != null ? questions.hashCode() : 0);
        result = 31 * result + (nuggetIds != null ? nuggetIds.hashCode() : 0);
        result = 31 * result + (tasks != null ? tasks.hashCode() : 0);
        result = 31 * result + (complexTasks != null ? complexTasks.hashCode() : 0);
        result = 31 * result + (commands != null ? commands.hashCode() : 0);
        return result;
    }

    public void setAudio(List<AudioItem> audio) {
        this.audio = audio;
    }

    public void setCommands(List<String> commands) {
        this.commands = commands;
    }

    public void setComplexTasks(List<TaskItem> complexTasks) {
        this.complexTasks = complexTasks;
    }

    public void setImages(List<ImageItem> images) {
        this.images = images;
    }

    /**
     * Writes the same field that the constructor fills from its Ids parameter.
     */
    public void setNuggetIds(List<NuggetItem> ids) {
        nuggetIds = ids;
    }

    public void setQuestions(List<QuestionItem> questions) {
        this.questions = questions;
    }

    public void setSections(HashMap<String, Object> sections) {
        this.sections = sections;
    }

    public void setTasks(List<String> tasks) {
        this.tasks = tasks;
    }

    public void setVideo(List<VideoItem> video) {
        this.video = video;
    }

    public void setYoutubeItems(List<YoutubeItem> youtubeItems) {
        this.youtubeItems = youtubeItems;
    }
}
