/*
 * Lists the device's videos, newest first, by pointing the shared grid page at the video table and
 * marking its rows as videos so durations are loaded and shown.
 */
package com.callerel.videoeditor.framgent;

import android.net.Uri;
import android.provider.MediaStore;

/**
 * The gallery's "Videos" page.
 */
public class FindVideoFragment extends MediaPageFragment {

    public static FindVideoFragment newInstance(FindPhotoFragment.TransferListener listener) {
        FindVideoFragment fragment = new FindVideoFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    Uri getContentUri() {
        return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    boolean isVideoPage() {
        return true;
    }
}
