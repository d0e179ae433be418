/*
 * Holds a single nugget record as plain getter and setter pairs. It covers identity, author,
 * counters, visibility, media, tags, payload and preferences, plus feed, incident, course and quiz
 * state. Equality and hashing cover only a core subset of those fields. The isInSentTab flag drops
 * createdAt, type and payload from both checks, so nuggets that differ only in those still match.
 * Two getters derive their values instead of returning the field as stored: getName puts extId in
 * front of the name, and getInstruction adds a trailing newline.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import com.renrirel.knownuggetssdk.utils.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Nugget implements Serializable {

    /**
     * Starts as an empty string, and neither constructor sets it. equals compares it but hashCode
     * leaves it out, which is allowed because objects that are equal still produce the same hash
     * from the remaining fields.
     */
    private String key = "";
    private String author = "";
    /**
     * Null until setAuthorName is called. Unlike author, it plays no part in equals or hashCode.
     */
    private String authorName;
    private long createdAt = 0l;
    private int bookmarkCount = 0;
    private int savedOfflineCount = 0;
    /**
     * comments and likes are held as doubles. equals uses Double.compare and hashCode uses
     * doubleToLongBits, so the two agree: 0.0 and -0.0 count as different values, and NaN matches
     * NaN.
     */
    private double comments = 0;
    private boolean isReply = false;
    private double likes = 0;
    private long deadline = 0l;
    private long plannedStartDate = 0l;
    /**
     * Has no initializer, so the Java default of 0 applies until setResolvedAt is called.
     */
    private long resolvedAt;
    /**
     * These start empty rather than null, but the setters accept null, so equals and hashCode
     * still null-check each of them.
     */
    private String name = "", notes = "", organization = "";
    /**
     * A new nugget is public and published unless a constructor argument or setter says otherwise.
     */
    private boolean _private = false, published = true;
    private String type = "", thumbnail = "", miniThumbnail = "",placeholder = "";
    /**
     * The list fields start as empty ArrayLists. The constructor and setters store whatever
     * reference they are given, so a list can become shared with the caller, or become null.
     */
    private List<String> tags = new ArrayList<String>();
    /**
     * Both start as fresh instances and both take part in equality. payload is skipped while
     * isInSentTab is true.
     */
    private Payload payload = new Payload();
    private NuggetPreferences preferences = new NuggetPreferences();
    /**
     * Separate from key and not compared by equals. It stays null until setId is called.
     */
    private String id;
    private List<String> hotwords = new ArrayList<>();
    private String labourCategory;
    private String classificationType="";
    private List<PdfItem> pdfAttachment = new ArrayList<>();
    /**
     * status, sections and the fields below that have no initializer stay null or zero until set.
     * None of them affect equals or hashCode.
     */
    private String status;
    private HashMap<String, Object> sections;
    private String resolvedByUserName;
    /**
     * Decides whether equals and hashCode skip createdAt, type and payload. It must be set before
     * the object goes into a hashed collection, because changing it afterwards changes the hash.
     */
    private boolean isInSentTab;
    private String comment;
    private String progress;
    private String severity="";
    private String severityColor="";
    /**
     * The per-user feed flags and timestamps are left out of equality, so toggling like, bookmark
     * or consumed state keeps two otherwise matching nuggets equal.
     */
    private boolean isConsumedInFeed;
    private boolean isLikedInFeed;
    private boolean isBookmarkedInFeed;
    private long feedCreatedAt;
    private long feedConsumedAt;
    private long feedAgreedAt;
    private boolean shouldAgree;
    private long feedRefreshedAt;
    private String incidentLocation;
    private String incidentType;
    //Course specific parameters
    private boolean isNuggetInCourseCompleted=false;
    private long passMark=0;
    private boolean allowDownloadPDF=false;
    private boolean allowUserOverrides=false;
    private boolean isContentInCourseMarkAsCompleted=false;
    private boolean isNuggetMarkedAsConsumed=false;
    private String courseId="";
    private String initSection="";
    //quiz specific parameters
    private long attempts=0;
    private String description="";
    private boolean isTimer=false;
    private long passPercent=0;
    private boolean showAnswer=false;
    private String instruction="";
    private long attempted = 0;
    private boolean isMuted = false;
    private boolean disableDownload=false;
    /**
     * Starts empty. Any non-empty value changes what getName returns.
     */
    private String extId = "";

    public Nugget() {
    }

    /**
     * Sets 22 fields and leaves key, id, extId and the feed, course and quiz fields at their
     * defaults. The list and object arguments are stored as passed, so a null argument replaces
     * the non-null default.
     */
    public Nugget(String author, long createdAt, int bookmarkCount, int savedOfflineCount, double comments, boolean isReply, double likes, long deadline, long plannedStartDate, String name, String notes, String organization, boolean _private, boolean published, String type, String thumbnail,String miniThumbnail,String placeholder, List<String> tags, Payload payload, NuggetPreferences preferences, List<String> hotwords) {
        this.author = author;
        this.createdAt = createdAt;
        this.bookmarkCount = bookmarkCount;
        this.savedOfflineCount = savedOfflineCount;
        this.comments = comments;
        this.isReply = isReply;
        this.likes = likes;
        this.deadline = deadline;
        this.plannedStartDate = plannedStartDate;
        this.name = name;
        this.notes = notes;
        this.organization = organization;
        this._private = _private;
        this.published = published;
        this.type = type;
        this.thumbnail = thumbnail;
        this.miniThumbnail = miniThumbnail;
        this.placeholder = placeholder;
        this.tags = tags;
        this.payload = payload;
        this.preferences = preferences;
        this.hotwords = hotwords;
    }

    public long getFeedRefreshedAt() {
        return feedRefreshedAt;
    }

    public void setFeedRefreshedAt(long feedRefreshedAt) {
        this.feedRefreshedAt = feedRefreshedAt;
    }

    public boolean isShouldAgree() {
        return shouldAgree;
    }

    public void setShouldAgree(boolean shouldAgree) {
        this.shouldAgree = shouldAgree;
    }

    public long getFeedAgreedAt() {
        return feedAgreedAt;
    }

    public void setFeedAgreedAt(long feedAgreedAt) {
        this.feedAgreedAt = feedAgreedAt;
    }

    public long getFeedConsumedAt() {
        return feedConsumedAt;
    }

    public void setFeedConsumedAt(long feedConsumedAt) {
        this.feedConsumedAt = feedConsumedAt;
    }

    public long getFeedCreatedAt() {
        return feedCreatedAt;
    }

    public void setFeedCreatedAt(long feedCreatedAt) {
        this.feedCreatedAt = feedCreatedAt;
    }

    public long getResolvedAt() {
        return resolvedAt;
    }

    public void setResolvedAt(long resolvedAt) {
        this.resolvedAt = resolvedAt;
    }

    public String getResolvedByUserName() {
        return resolvedByUserName;
    }

    public void setResolvedByUserName(String resolvedByUserName) {
        this.resolvedByUserName = resolvedByUserName;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public boolean isLikedInFeed() {
        return isLikedInFeed;
    }

    public void setLikedInFeed(boolean likedInFeed) {
        isLikedInFeed = likedInFeed;
    }

    public boolean isBookmarkedInFeed() {
        return isBookmarkedInFeed;
    }

    public void setBookmarkedInFeed(boolean bookmarkedInFeed) {
        isBookmarkedInFeed = bookmarkedInFeed;
    }

    public boolean isConsumedInFeed() {
        return isConsumedInFeed;
    }

    public void setConsumedInFeed(boolean consumedInFeed) {
        isConsumedInFeed = consumedInFeed;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public boolean isInSentTab() {
        return isInSentTab;
    }

    public void setInSentTab(boolean inSentTab) {
        isInSentTab = inSentTab;
    }

    public String getClassificationType() {
        return classificationType;
    }

    public void setClassificationType(String classificationType) {
        this.classificationType = classificationType;
    }

    public List<String> getHotwords() {
        return hotwords;
    }

    public void setHotwords(List<String> hotwords) {
        this.hotwords = hotwords;
    }

    public NuggetPreferences getPreferences() {
        return preferences;
    }

    public void setPreferences(NuggetPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Sets the value that equals compares first among the identity fields.
     */
    public void setKey(String key) {
        this.key = key;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setBookmarkCount(int bookmarkCount) {
        this.bookmarkCount = bookmarkCount;
    }

    public void setSavedOfflineCount(int savedOfflineCount) {
        this.savedOfflineCount = savedOfflineCount;
    }

    public void setComments(double comments) {
        this.comments = comments;
    }

    public void setReply(boolean reply) {
        isReply = reply;
    }

    public void setLikes(double likes) {
        this.likes = likes;
    }

    public void setDeadline(long deadline) {
        this.deadline = deadline;
    }

    public void setPlannedStartDate(long plannedStartDate) {
        this.plannedStartDate = plannedStartDate;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    /**
     * setPrivate and set_private both write the same _private field.
     */
    public void setPrivate(boolean _private) {
        this._private = _private;
    }

    public void set_private(boolean _private) {
        this._private = _private;
    }

    public void setPublished(boolean published) {
        this.published = published;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setMiniThumbnail(String miniThumbnail) {
        this.miniThumbnail = miniThumbnail;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public void setPayload(Payload payload) {
        this.payload = payload;
    }

    public String getKey() {
        return key;
    }

    public String getAuthor() {
        return author;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public int getBookmarkCount() {
        return bookmarkCount;
    }

    public int getSavedOfflineCount() {
        return savedOfflineCount;
    }

    public double getComments() {
        return comments;
    }

    public boolean isReply() {
        return isReply;
    }

    public double getLikes() {
        return likes;
    }

    public long getDeadline() {
        return deadline;
    }

    public long getPlannedStartDate() {
        return plannedStartDate;
    }

    /**
     * Builds the display name from extId and name. For example, extId "A12" and name "Pump" give
     * "A12: Pump". A null or empty extId returns name unchanged.
     */
    public String getName() {
        if(extId!=null&&!extId.isEmpty()){
            return extId+": "+name;
        }
        return name;
    }

    public String getNotes() {
        return notes;
    }

    public String getOrganization() {
        return organization;
    }

    /**
     * Reads through isPrivate, so both getters always report the same _private value.
     */
    public boolean is_private() {
        return isPrivate();
    }

    public boolean isPublished() {
        return published;
    }

    public String getType() {
        return type;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getMiniThumbnail() {
        return miniThumbnail;
    }

    /**
     * Returns the live list rather than a copy, so a caller's changes alter this nugget and can
     * change its equality and hash.
     */
    public List<String> getTags() {
        return tags;
    }

    public Payload getPayload() {
        return payload;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isPrivate() {
        return _private;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public HashMap<String, Object> getSections() {
        return sections;
    }

    public void setSections(HashMap<String, Object> sections) {
        this.sections = sections;
    }

    public String getLabourCategory() {
        return labourCategory;
    }

    public void setLabourCategory(String category) {
        this.labourCategory = category;
    }

    /**
     * Compares field by field and stops at the first mismatch. Fields not listed here are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Nugget.class != o.getClass()) return false;

        // A nugget in the sent tab never equals one outside it, so both flags agree on which
        // fields are skipped.
        Nugget nugget = (Nugget) o;
        // Because the flag must match on both sides, each conditional skip below can test only
        // this object's isInSentTab.
        if (isInSentTab != nugget.isInSentTab) return false;

        // Items in the sent tab ignore creation time, type and payload
        if (!isInSentTab&&createdAt != nugget.createdAt) return false;

        // This null-safe pattern treats two null keys as equal, and a null key as unequal to any
        // non-null one. The string checks below follow the same pattern.
        if (key != null ? !key.equals(nugget.key) : nugget.key != null) {
            return false;
        }

        if (bookmarkCount != nugget.bookmarkCount) {
            return false;
        }
        if (savedOfflineCount != nugget.savedOfflineCount) {
            return false;
        }
        // Double.compare is used instead of == so that this check agrees with the doubleToLongBits
        // hashing of the same field.
        if (Double.compare(nugget.comments, comments) != 0) {
            return false;
        }
        if (isReply != nugget.isReply) {
            return false;
        }

        if (Double.compare(nugget.likes, likes) != 0) {
            return false;
        }
        if (_private != nugget._private) {
            return false;
        }
        if (published != nugget.published) {
            return false;
        }
        if (author != null ? !author.equals(nugget.author) : nugget.author != null)
            return false;
        // Compares the raw name field, not getName, so a difference in extId alone does not make
        // two nuggets unequal.
        if (name != null ? !name.equals(nugget.name) : nugget.name != null)
            return false;
        if (notes != null ? !notes.equals(nugget.notes) : nugget.notes != null)
            return false;
        if (organization != null ? !organization.equals(nugget.organization) : nugget.organization != null)
            return false;
        // The type comparison is skipped entirely while isInSentTab is true.
        if (!isInSentTab&&(type != null ? !type.equals(nugget.type) : nugget.type != null)) {
            return false;
        }
        if (thumbnail != null ? !thumbnail.equals(nugget.thumbnail) : nugget.thumbnail != null) {
            return false;
        }
        if (miniThumbnail != null ? !miniThumbnail.equals(nugget.miniThumbnail) : nugget.miniThumbnail != null) {
            return false;
        }
        if (tags != null ? !tags.equals(nugget.tags) : nugget.tags != null) {
            // Only the tags mismatch is reported through Logger before returning false; every
            // other mismatch returns silently.
            Logger.logError("Nugget=>","tags");
            return false;
        }
        if(!isInSentTab&&(payload != null ? !payload.equals(nugget.payload) : nugget.payload!=null)){
            return false;
        }
        // The last check returns the preferences comparison directly, delegating to
        // NuggetPreferences.equals.
        return preferences != null ? preferences.equals(nugget.preferences) : nugget.preferences == null;
    }

    /**
     * Combines the same fields as equals, except key, with a multiplier of 31. A field that equals
     * skips in the sent tab contributes 0 here, which keeps equal objects hashing alike.
     */
    @Override
    public int hashCode() {
        int result = author != null ? author.hashCode() : 0;
        // Folds the 64-bit time into 32 bits. For example, createdAt = 2^32 + 5 gives (2^32 + 5) ^
        // 1 = 2^32 + 4, which truncates to 4.
        result = 31 * result + (isInSentTab ? 0 : (int) (createdAt ^ (createdAt >>> 32)));
        result = 31 * result + bookmarkCount;
        result = 31 * result + savedOfflineCount;
        long temp;
        // The raw bit pattern of the double is folded the same way as the long createdAt value.
        temp = Double.doubleToLongBits(comments);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (isReply ? 1 : 0);
        temp = Double.doubleToLongBits(likes);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (notes != null ? notes.hashCode() : 0);
        result = 31 * result + (organization != null ? organization.hashCode() : 0);
        result = 31 * result + (_private ? 1 : 0);
        result = 31 * result + (published ? 1 : 0);
        // Because && binds tighter than ?:, type is hashed only when the nugget is outside the
        // sent tab and type is non-null.
        result = 31 * result + (!isInSentTab && type != null ? type.hashCode() : 0);
        result = 31 * result + (thumbnail != null ? thumbnail.hashCode() : 0);
        result = 31 * result + (miniThumbnail != null ? miniThumbnail.hashCode() : 0);
        result = 31 * result + (tags != null ? tags.hashCode() : 0);
        // Mirrors the payload skip in equals: 0 while in the sent tab or when payload is null.
        result = 31 * result + (!isInSentTab && payload != null ? payload.hashCode() : 0);
        result = 31 * result + (preferences != null ? preferences.hashCode() : 0);
        return result;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public String getSeverity() {
        return severity;
    }

    public void setSeverity(String severity) {
        this.severity = severity;
    }

    public String getSeverityColor() {
        return severityColor;
    }

    public void setSeverityColor(String severityColor) {
        this.severityColor = severityColor;
    }

    public String getIncidentLocation() {
        return incidentLocation;
    }

    public void setIncidentLocation(String incidentLocation) {
        this.incidentLocation = incidentLocation;
    }

    public String getIncidentType() {
        return incidentType;
    }

    public void setIncidentType(String incidentType) {
        this.incidentType = incidentType;
    }

    public boolean isNuggetInCourseCompleted() {
        return isNuggetInCourseCompleted;
    }

    public void setNuggetInCourseCompleted(boolean nuggetInCourseCompleted) {
        isNuggetInCourseCompleted = nuggetInCourseCompleted;
    }

    public long getPassMark() {
        return passMark;
    }

    public void setPassMark(long passMark) {
        this.passMark = passMark;
    }

    public boolean isAllowDownloadPDF() {
        return allowDownloadPDF;
    }

    public void setAllowDownloadPDF(boolean allowDownloadPDF) {
        this.allowDownloadPDF = allowDownloadPDF;
    }

    public boolean isAllowUserOverrides() {
        return allowUserOverrides;
    }

    public void setAllowUserOverrides(boolean allowUserOverrides) {
        this.allowUserOverrides = allowUserOverrides;
    }

    public boolean isContentInCourseMarkAsCompleted() {
        return isContentInCourseMarkAsCompleted;
    }

    public void setContentInCourseMarkAsCompleted(boolean contentInCourseMarkAsCompleted) {
        isContentInCourseMarkAsCompleted = contentInCourseMarkAsCompleted;
    }

    public List<PdfItem> getPdfAttachment() {
        return pdfAttachment;
    }

    public void setPdfAttachment(List<PdfItem> pdfAttachment) {
        this.pdfAttachment = pdfAttachment;
    }

    public boolean isNuggetMarkedAsConsumed() {
        return isNuggetMarkedAsConsumed;
    }

    public void setNuggetMarkedAsConsumed(boolean nuggetMarkedAsConsumed) {
        isNuggetMarkedAsConsumed = nuggetMarkedAsConsumed;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getInitSection() {
        return initSection;
    }

    public void setInitSection(String initSection) {
        this.initSection = initSection;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getAttempts() {
        return attempts;
    }

    public void setAttempts(long attempts) {
        this.attempts = attempts;
    }

    public boolean isIsTimer() {
        return isTimer;
    }

    public void setIsTimer(boolean isTimer) {
        this.isTimer = isTimer;
    }

    public long getPassPercent() {
        return passPercent;
    }

    public void setPassPercent(long passPercent) {
        this.passPercent = passPercent;
    }

    public boolean isShowAnswer() {
        return showAnswer;
    }

    public void setShowAnswer(boolean showAnswer) {
        this.showAnswer = showAnswer;
    }

    /**
     * Adds a trailing newline to a non-empty instruction. For example, "Read first" becomes "Read
     * first\n". Null and empty values are returned as they are.
     */
    public String getInstruction() {
        if(instruction!=null&&!instruction.isEmpty()){
            return instruction + "\n";
        }
        return instruction;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    public long getAttempted() {
        return attempted;
    }

    public void setAttempted(long attempted) {
        this.attempted = attempted;
    }

    public boolean isMuted() {
        return isMuted;
    }

    public void setMuted(boolean muted) {
        isMuted = muted;
    }

    public boolean isDisableDownload() {
        return disableDownload;
    }

    public void setDisableDownload(boolean disableDownload) {
        this.disableDownload = disableDownload;
    }

    public String getExtId() {
        return extId;
    }

    public void setExtId(String extId) {
        this.extId = extId;
    }
}
