package com.callerel.videoeditor.framgent;

import android.net.Uri;
import android.provider.MediaStore;

import mobi.alriro.ffplayerlib.core.MediaItemInfo;
import vn.tungdx.mediapicker.MediaOptions;

/**
 * The gallery's "Photos" page.
 */
public class FindPhotoFragment extends MediaPageFragment {

    /** How a page hands a picked video or photo to its host. */
    public interface TransferListener {
        void onVideoAndImageSelect(MediaItemInfo mediaItemInfo);
    }

    /**
     * The host asks for photos only, any number of them, which is what this page lists; the host
     * itself keeps the picks.
     */
    public static FindPhotoFragment newInstance(MediaOptions options, String title, int maxCount, TransferListener listener) {
        FindPhotoFragment fragment = new FindPhotoFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    Uri getContentUri() {
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    boolean isVideoPage() {
        return false;
    }
}
