/*
 * Static helpers for an Android UI: reading a media file's duration, bolding search matches in
 * text, formatting byte counts and padded numbers, picking users who have a first name, checking
 * whether a service class is running, and building initials from a name. The methods keep no
 * shared state and do not call one another, so each can be used on its own. Most of them turn a
 * failure into a fallback value (0, the unchanged text or an empty string) instead of throwing.
 */
package com.renrirel.knownuggetssdk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;

import com.renrirel.knownuggetssdk.modelClasses.User;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AppUtils {

    /**
     * Returns the duration metadata, which is in milliseconds, divided by 1000 with truncation, so
     * 2999 ms gives 2. A missing duration, a bad URI or any other exception yields 0.
     */
    public static long getMediaDurationSeconds(String mediaUri) {
        MediaMetadataRetriever mmr = null;
        try {
            mmr = new MediaMetadataRetriever();
            mmr.setDataSource(mediaUri);
            String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return Long.parseLong(duration) / 1000;
        } catch (Exception e) {
            return 0;
        } finally {
            // The retriever is released on every path, including after a failed setDataSource.
            // Errors during release are swallowed so they cannot replace the value being returned.
            if (mmr != null) {
                try {
                    mmr.release();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Bolds only the first case-insensitive occurrence of word in input, matched with the default
     * locale. An empty or whitespace-only word returns the input without spans, and so does a word
     * that is not found.
     */
    public static SpannableStringBuilder highlightMatch(String input, String word) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        if (word.length() <= 0 || word.trim().equals("")) {
            sb.append(input);
            return sb;
        }

        String wordToSpan = word.toLowerCase(Locale.getDefault());
        String inputToSpan = input.toLowerCase(Locale.getDefault());

        int start = inputToSpan.indexOf(wordToSpan);
        int end = start + wordToSpan.length();
        if (start < 0 || end < 0) {
            sb.append(input);
            return sb;
        }
        sb.append(input);
        StyleSpan span = new StyleSpan(Typeface.BOLD);
        sb.setSpan(span, start, end, 0);
        return sb;
    }

    /**
     * Bolds every occurrence of each word, matching case-insensitively in the default locale. If
     * the first entry is empty, the text comes back without any spans.
     */
    public static SpannableStringBuilder highlightMatches(String input, String[] highlights) {
        final Locale locale = Locale.getDefault();
        String inputToSpan = input.toLowerCase(locale);
        SpannableStringBuilder sb = new SpannableStringBuilder(input);
        if (highlights[0].equals("")) {
            return sb;
        }

        for (String word : highlights) {
            // An empty word would match at the same index forever
            if (word.isEmpty()) {
                continue;
            }
            String wordToSpan = word.toLowerCase(locale);
            final int wordLength = word.length();
            int start = 0;

            while (true) {
                start = inputToSpan.indexOf(wordToSpan, start);
                if (start < 0) break;
                StyleSpan span = new StyleSpan(Typeface.BOLD);
                sb.setSpan(span, start, (start + wordLength), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                // Searching resumes after the end of the match, so matches never overlap. For
                // example, "ana" in "banana" is found at 1, the next search starts at 4 and finds
                // nothing, which gives one span.
                start += wordLength;
            }
        }
        return sb;
    }

    /**
     * Prefixes a zero below ten, so 7 gives "07" and 12 gives "12".
     */
    public static String padTwoDigits(int number) {
        if (number < 10) {
            return "0" + number;
        } else {
            return String.valueOf(number);
        }
    }

    /**
     * Picks the largest unit the value reaches and shows at most two fraction digits, with
     * separators from the default locale. For example, 1536 bytes is 1536/1024 = 1.5, giving "1.5
     * KB", while anything under 1024 stays in bytes.
     */
    public static String formatFileSize(long bytes) {
        NumberFormat nf = new DecimalFormat();
        nf.setMaximumFractionDigits(2);
        try {
            if ((bytes / 1024) < 1) {
                return nf.format(bytes) + " Byte(s)";
            } else if ((bytes / (1024 * 1024)) < 1) {
                return nf.format(bytes / 1024.0) + " KB";
            } else if ((bytes / (1024 * 1024 * 1024)) < 1) {
                return nf.format(bytes / (1024.0 * 1024)) + " MB";
            } else if ((bytes / (1024L * 1024 * 1024 * 1024)) < 1) {
                return nf.format(bytes / (1024.0 * 1024 * 1024)) + " GB";
            } else {
                return nf.format(bytes / (1024.0 * 1024 * 1024 * 1024)) + " TB";
            }
        } catch (Exception e) {
            return bytes + " Byte(s)";
        }
    }

    /**
     * Returns a new list; a null or empty input gives an empty list. A user is kept whenever
     * getFirstName(false) is non-null and non-empty. The last name never changes the outcome,
     * because the second clause alone already decides it.
     */
    public static ArrayList<User> filterNamedUsers(List<User> list) {
        ArrayList<User> newList = new ArrayList<>();
        if (list != null && !list.isEmpty()) {
            for (User user : list) {
                if ((user.getFirstName(false) != null && user.getLastName(false) != null && !user.getFirstName(false).isEmpty() && !user.getLastName(false).isEmpty()) || (user.getFirstName(false) != null && !user.getFirstName(false).isEmpty())) {
                    newList.add(user);
                }
            }
        }
        return newList;
    }

    /**
     * Compares the fully qualified class name against the class name of each service that
     * ActivityManager reports as running.
     */
    public static boolean isServiceRunning(Context context, Class<?> cls) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (cls.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null or blank input returns "". One word gives its first character with its case unchanged.
     * Two or more words give the first letters of the first two words in upper case, so "mary ann
     * lee" gives "MA".
     */
    public static String getInitials(String firstName) {
        if (firstName == null) {
            return "";
        }
        try {
            if (firstName.trim().isEmpty()) {
                return "";
            }
            // Splitting on a single space leaves an empty first part when the name starts with a
            // space. charAt(0) on that part throws, and the catch turns it into "".
            String[] displayNameResolved = firstName.split(" ");
            if (displayNameResolved.length == 0) {
                return "";
            } else if (displayNameResolved.length == 1) {
                return String.valueOf(displayNameResolved[0].charAt(0));
            }
            return String.valueOf(displayNameResolved[0].charAt(0)).toUpperCase() + String.valueOf(displayNameResolved[1].charAt(0)).toUpperCase();
        } catch (Exception e) {
            return "";
        }
    }
}
