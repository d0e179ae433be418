package com.renrirel.knownuggetssdk.utils;

import com.renrirel.knownuggetssdk.modelClasses.FeedItem;
import com.renrirel.knownuggetssdk.modelClasses.FeedItemData;
import com.renrirel.knownuggetssdk.modelClasses.Group;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.feed.FeedItemModel;
import com.renrirel.knownuggetssdk.views.course.mycourses.model.data.MyCourses;

/**
 * Utility class for validating entity models before usage.
 */
public class EntityValidator {

    /**
     * Validates if the given FeedItem object has valid required fields.
     * @param item The FeedItem to validate
     * @return true if the FeedItem is valid, false otherwise
     */
    public static boolean isValidFeedItem(FeedItem item) {
        // Author is the only field checked for a FeedItem.
        if (item == null) return false;
        return item.getAuthor() != null && !item.getAuthor().isEmpty();
    }

    /**
     * Validates if the given FeedItemData object has valid required fields.
     * @param item The FeedItemData to validate
     * @return true if the FeedItemData is valid, false otherwise
     */
    public static boolean isValidFeedItemData(FeedItemData item) {
        if (item == null) return false;
        return item.getAuthor() != null && !item.getAuthor().isEmpty();
    }

    /**
     * Validates if the given Group object has valid required fields.
     * @param group The Group to validate
     * @return true if the Group is valid, false otherwise
     */
    public static boolean isValidGroup(Group group) {
        if (group == null) return false;
        // The key must be non-null and non-empty, and the name must be non-empty.
        return group.getKey() != null && !group.getKey().isEmpty() &&
                group.getName() != null && !group.getName().isEmpty();
    }

    /**
     * Validates if the given Nugget object has valid required fields.
     * Also verifies the type field based on classificationType.
     *
     * @param nugget The Nugget to validate
     * @return true if the Nugget is valid, false otherwise
     */
    public static boolean isValidNugget(Nugget nugget) {
        if (nugget == null) return false;
        String key = nugget.getKey();
        String author = nugget.getAuthor();
        // A createdAt of 0 counts as missing.
        long createdAt = nugget.getCreatedAt();
        String name = nugget.getName();
        String organization = nugget.getOrganization();
        String type = nugget.getType();
        // A null classificationType becomes "", so the equals check below cannot throw.
        String classificationType = nugget.getClassificationType() != null ? nugget.getClassificationType() : "";

        // Basic validation for all nugget types
        if (key == null || key.isEmpty()||
                author == null || author.isEmpty()||
                createdAt == 0 ||
                name == null || name.isEmpty() ||
                organization == null || organization.isEmpty() ||
                type == null ||
                (type.isEmpty() && !classificationType.equals("course"))) {
            // type may be empty only for "course" nuggets. A null type is always rejected.
            return false;
        }

        return true;
    }

    /**
     * Validates if the given User object has valid required fields.
     * @param user The User to validate
     * @return true if the User is valid, false otherwise
     */
    public static boolean isValidUser(User user) {
        if (user == null) return false;
        // Email and phone are read but not required; a user without either still passes.
        long createdAt = user.getCreatedAt();
        String email = user.getEmail();
        String phone = user.getPhone();
        String organization = user.getOrganization();
        String key = user.getKey();

        // A user must have a creation time, an organization and a key
        return createdAt != 0 &&
                organization != null && !organization.isEmpty() &&
                key != null && !key.isEmpty();
    }

    /**
     * Validates if the given FeedItemModel object has valid required fields.
     * @param feed The FeedItemModel to validate
     * @return true if the FeedItemModel is valid, false otherwise
     */
    public static boolean isValidFeedItemModel(FeedItemModel feed) {
        // Only classificationType is checked, and feed must not be null.
        return feed.getClassificationType() != null && !feed.getClassificationType().isEmpty();
    }

    /**
     * Validates if the given MyCourses object has valid required fields.
     * @param courses The MyCourses to validate
     * @return true if the MyCourses is valid, false otherwise
     */
    public static boolean isValidMyCourses(MyCourses courses) {
        if (courses == null) return false;
        // Requires a non-empty classificationType and a non-zero createdAt.
        return courses.getClassificationType() != null && !courses.getClassificationType().isEmpty() &&
                courses.getCreatedAt() != 0;
    }

    /**
     * Validates if a nugget has all essential fields for proper display and functionality.
     * This is more strict than isValidNugget to ensure a complete, usable item.
     * @param nugget The Nugget to validate thoroughly
     * @return true if the Nugget is complete and valid, false otherwise
     */
    public static boolean isCompleteNugget(Nugget nugget) {
        // Unlike isValidNugget, this checks getId() instead of getKey(). It also requires a
        // non-empty type and classificationType, with no exception for courses.
        if (nugget == null) return false;

        String author = nugget.getAuthor();
        long createdAt = nugget.getCreatedAt();
        String name = nugget.getName();
        String organization = nugget.getOrganization();
        String type = nugget.getType();
        String id = nugget.getId();
        String classificationType = nugget.getClassificationType();

        return id != null && !id.isEmpty() &&
                author != null && !author.isEmpty() &&
                createdAt != 0 &&
                name != null && !name.isEmpty() &&
                organization != null && !organization.isEmpty() &&
                type != null && !type.isEmpty() &&
                classificationType != null && !classificationType.isEmpty();
    }
}
