/*
 * Opens the detail screen matching a nugget's classification type, first adding a short "type"
 * code to the caller's bundle for most types; unknown types start nothing.
 */
package com.renrirel.knownuggetssdk.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.renrirel.knownuggetssdk.activities.PlaylistActivity;
import com.renrirel.knownuggetssdk.activities.nuggetDetail.IssueActivity;
import com.renrirel.knownuggetssdk.activities.nuggetDetail.MediaNuggetActivity;
import com.renrirel.knownuggetssdk.activities.nuggetDetail.TextImageNuggetActivity;
import com.renrirel.knownuggetssdk.activities.nuggetDetail.TextNuggetActivity;
import com.renrirel.knownuggetssdk.activities.nuggetDetail.VerticalNuggetActivity;
import com.renrirel.knownuggetssdk.activities.nuggetDetail.VideoNuggetActivity;
import com.renrirel.knownuggetssdk.activities.nuggetDetail.YoutubePlayerV2Activity;

public class NuggetRouter {

    /**
     * classificationType must be non-null, since a switch on a null String throws
     * NullPointerException; the bundle must be non-null and is modified in place.
     */
    public static void startNuggetActivity(Context context, String classificationType, Bundle bundle) {
        Intent intent;
        switch (classificationType) {
            case "video-only":
                bundle.putString("type", "VID");
                intent = new Intent(context, VideoNuggetActivity.class);
                break;

            // The youtube and playlist cases add no "type" entry, so any "type" already in the
            // bundle is passed on unchanged.
            case "youtube":
                intent = new Intent(context, YoutubePlayerV2Activity.class);
                break;
            case "text-only":
                bundle.putString("type", "TXT");
                intent = new Intent(context, TextNuggetActivity.class);
                break;
            case "image-text":
                bundle.putString("type", "IMGTXT");
                intent = new Intent(context, TextImageNuggetActivity.class);
                break;
            // Audio-only and image-audio open the same activity and differ only in the type code,
            // "AUD" or "AI".
            case "audio-only":
                bundle.putString("type", "AUD");
                intent = new Intent(context, MediaNuggetActivity.class);
                break;
            case "image-audio":
                bundle.putString("type", "AI");
                intent = new Intent(context, MediaNuggetActivity.class);
                break;
            case "banner-image":
                bundle.putString("type", "banner-image");
                intent = new Intent(context, VerticalNuggetActivity.class);
                break;
            // All four incident variants go to one screen with type "issue"; e.g.
            // "incident-audio-only" opens IssueActivity, not MediaNuggetActivity.
            case "incident-image-text":
            case "incident-audio-only":
            case "incident-video-only":
            case "incident-text-only":
                bundle.putString("type", "issue");
                intent = new Intent(context, IssueActivity.class);
                break;
            case "playlist":
                intent = new Intent(context, PlaylistActivity.class);
                break;
            // Unrecognised types, including an empty string, return without starting anything.
            default:
                return;
        }
        // The bundle's entries are copied into the intent here, so later changes to the bundle do
        // not reach the started activity.
        context.startActivity(intent.putExtras(bundle));
    }
}
