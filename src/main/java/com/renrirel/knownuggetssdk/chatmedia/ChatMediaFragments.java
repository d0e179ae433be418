/*
 * Three Fragment pages for the chat media centre, one per kind of media: images, videos and
 * documents. None inflates a layout; each returns a single media view built in code, passing the
 * hosting activity so the view can read the chat from that activity's intent. The fragments keep
 * no state of their own.
 */
package com.renrirel.knownuggetssdk.chatmedia;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.renrirel.knownuggetssdk.views.chat.mediacenter.view.MediaCenterDocView;
import com.renrirel.knownuggetssdk.views.chat.mediacenter.view.MediaCenterImageView;
import com.renrirel.knownuggetssdk.views.chat.mediacenter.view.MediaCenterVideoView;

/**
 * The pages of the chat media centre: each shows one media view, which reads the chat (user or
 * group) from the hosting activity's intent.
 */
public class ChatMediaFragments {

    public static class ImagesFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // requireActivity throws when the fragment is not attached, but onCreateView only runs
            // while it is attached, so the activity is available here.
            return new MediaCenterImageView(requireActivity());
        }
    }

    public static class VideosFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new MediaCenterVideoView(requireActivity());
        }
    }

    public static class DocumentsFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new MediaCenterDocView(requireActivity());
        }
    }
}
