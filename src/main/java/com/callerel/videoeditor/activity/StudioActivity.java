/*
 * Shows the saved videos in a two-column grid, loading the list on a background thread and
 * building the adapter on the main thread once the list arrives. onCreate sets up the grid and
 * starts the load; showListTask copies infoList into objectList, wires the play, share and delete
 * callbacks, then calls callShowAd. When a native content ad loads, an Integer 1 is inserted at
 * index 1 of objectList as a marker for the adapter's ad view, and the delete callback keeps that
 * marker in second place. objectList is the list behind studioAdapter, so changes made after the
 * adapter exists are followed by notifyDataSetChanged.
 */
package com.callerel.videoeditor.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.callerel.videoeditor.R;
import com.callerel.videoeditor.utils.StudioInfoProvider;
import com.callerel.videoeditor.widgets.adapters.StudioAdapter;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.manager.PlayerManager;
import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.sysutillib.NetworkUtil;
import mobi.alriro.lib.sysutillib.SysUtil;

public class StudioActivity extends FragmentActivityTemplate {

    /**
     * Reads and deletes the stored video records; it is created in onCreate before the loader
     * thread starts.
     */
    private StudioInfoProvider studioInfoProvider;
    /**
     * Written once by the loader thread, then read by showListTask and callShowAd on the main
     * thread after the post.
     */
    private List<VideoItemInfo> infoList;
    private Handler handler = new Handler();
    private RecyclerView recyclerView;
    private StudioAdapter studioAdapter;
    private GridLayoutManager layoutManager;
    /**
     * Backing list for studioAdapter: VideoItemInfo entries, plus the Integer 1 marker at index 1
     * while an ad is shown.
     */
    private List<Object> objectList = new ArrayList<>();
    /**
     * Side of a square grid cell in pixels, computed in onCreate and used to size the ad image
     * area.
     */
    private int iconSize;
    private TextView noFileText;
    private NativeAd nativeAd;

    /**
     * Runs on the main thread once per onCreate; with an empty list it shows the no-file text and
     * returns before the adapter is made, so studioAdapter stays null.
     */
    private Runnable showListTask = new Runnable() {
        @Override
        public void run() {
            if (infoList.size() < 1) {
                noFileText.setVisibility(View.VISIBLE);
                return;
            } else {
                noFileText.setVisibility(View.GONE);
            }
            // Appends without clearing; nothing adds to objectList before this point, since ads
            // are requested only at the end of this task.
            for (int i = 0; i < infoList.size(); i++) {
                objectList.add(infoList.get(i));
            }
            studioAdapter = new StudioAdapter(StudioActivity.this, objectList);

            studioAdapter.setListener(new StudioAdapter.StudioAdapterListener() {
                @Override
                public void onPlayBtnClick(VideoItemInfo videoItemInfo) {
                    if (videoItemInfo.isVideo()) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        if (videoItemInfo != null) {
                            File videoFile = new File(videoItemInfo.getPath());
                            Uri uri = null;
                            try {
                                uri = FileProvider.getUriForFile(StudioActivity.this, SysConfig.FILE_PROVIDER, videoFile);
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                    uri = Uri.fromFile(videoFile);
                                }
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.setDataAndType(uri, "video/*");
                                StudioActivity.this.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onShareBtnClick(VideoItemInfo videoItemInfo) {
                    try {
                        File videoFile = new File(videoItemInfo.getPath());
                        // Shares the file as a content URI with read permission granted to the
                        // receiving app; any failure is printed and dropped.
                        Uri uri = FileProvider.getUriForFile(StudioActivity.this, SysConfig.FILE_PROVIDER, videoFile);
                        //由文件得到uri
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("video/*");
                        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        startActivity(shareIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onDelBtnClick(VideoItemInfo videoItemInfo, int position) {
                    // The position must lie inside objectList; the record is deleted from storage
                    // before the list itself is changed.
                    if (objectList.size() > position && videoItemInfo != null) {
                        studioInfoProvider.deleteVideoItemInfo(videoItemInfo);
                        // Deleting the first item needs care because the ad marker, if any, sits
                        // at index 1 and must stay second. Example: [A, 1, B] deleting A removes
                        // the marker, then A, leaving [B], then reinserts the marker to give [B,
                        // 1].
                        if (position == 0) {
                            if (objectList.size() > 1) {
                                // The next item is a video, so no marker follows the first item
                                // and a plain removal is enough.
                                if (objectList.get(1) instanceof VideoItemInfo) {
                                    objectList.remove(position);
                                } else if (objectList.size() > 2) {
                                    objectList.remove(1);
                                    objectList.remove(position);
                                    objectList.add(1, 1);
                                } else {
                                    objectList.remove(1);
                                    objectList.remove(position);
                                    noFileText.setVisibility(View.VISIBLE);
                                }
                            } else {
                                objectList.remove(position);
                                noFileText.setVisibility(View.VISIBLE);
                            }

                        } else {
                            // Deleting any item after the first does not move index 0 or a marker
                            // at index 1.
                            objectList.remove(position);
                        }
                        studioAdapter.notifyDataSetChanged();

                    }
                }
            });
            recyclerView.setAdapter(studioAdapter);
            // Ads are requested only after the adapter is set, so onAdLoaded can rely on
            // studioAdapter.
            StudioActivity.this.callShowAd();
        }
    };

    /**
     * Ads are requested only with at least one video, and only when the network is available and
     * SysConfig.isChina holds.
     */
    private void callShowAd() {
        if (infoList != null && infoList.size() > 0) {
            if (NetworkUtil.isNetworkAvailable(this) && SysConfig.isChina) {
                loadAdmobNormalAd();
            }
        }
    }

    /**
     * Stops unless the network is available and not restricted.
     */
    private void loadAdmobNormalAd() {
        if (NetworkUtil.isNetworkAvailable(this)) {
            if (NetworkUtil.isRestricted(this)) {
                return;
            }
        } else {
            return;
        }
        try {
            // The ad layout is inflated before the request so the content-loaded callback and
            // onAdLoaded work on the same view instance.
            final NativeContentAdView adView = (NativeContentAdView) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.studio_ad_content, null, true);
            AdLoader.Builder builder = new AdLoader.Builder(this, SysConfig.ADMOIB_GALLERY);
            AdLoader adLoader = builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                @Override
                public void onContentAdLoaded(NativeContentAd contentAd) {
                    // Show the ad.
                    populateContentAdView(contentAd, adView);
                }
            }).withAdListener(new AdListener() {
                // A failed load only calls super, so no marker is added and the grid shows videos
                // alone.
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // The Integer 1 marker at index 1 puts the ad in the second grid cell; add(1,
                    // 1) also works with a single video, since an index equal to the size appends.
                    if (objectList.size() > 0) {
                        StudioActivity.this.studioAdapter.setAdView(adView);
                        objectList.add(1, 1);
                        StudioActivity.this.studioAdapter.notifyDataSetChanged();
                    }
                }
            }).withNativeAdOptions(new NativeAdOptions.Builder()
                    // Methods in the NativeAdOptions.Builder class can be
                    // used here to specify individual options settings.
                    .build()).build();

            adLoader.loadAd(new AdRequest.Builder().build());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void populateContentAdView(NativeContentAd nativeContentAd,
                                       NativeContentAdView adView) {
        // The image area is sized to iconSize square so the ad matches a video cell.
        RelativeLayout imgRL = (RelativeLayout) adView.findViewById(R.id.ad_image_layout);
        imgRL.setLayoutParams(new LinearLayout.LayoutParams(iconSize, iconSize));
        imgRL.setBackgroundResource(R.mipmap.img_studio_adbg);
        adView.setLogoView(adView.findViewById(R.id.contentad_logo));
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setImageView(adView.findViewById(R.id.contentad_image));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));

        com.google.android.gms.ads.formats.NativeAd.Image logo = nativeContentAd.getLogo();
        if (logo != null)
            ((ImageView) adView.getLogoView()).setImageDrawable(logo.getDrawable());
        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());

        List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeContentAd.getImages();
        // Only the first image, if any, is shown.
        if (images.size() > 0) {
            com.google.android.gms.ads.formats.NativeAd.Image image = images.get(0);
            ((ImageView) adView.getImageView()).setImageDrawable(image.getDrawable());
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeContentAd);
    }

    /**
     * Used for Arabic layouts; draws a horizontally mirrored copy of the back icon into a new
     * bitmap of the same size and config.
     */
    private void setScaleBack() {
        ImageView imgBack = (ImageView) findViewById(R.id.mystudio_back);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.img_back);
        Bitmap mirrored = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Canvas canvas = new Canvas(mirrored);
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        Matrix matrix = new Matrix();
        // Mirror the back icon horizontally
        matrix.setScale(-1, 1);
        // The -1 scale maps x to -x, and translating by the width brings it back into range, so x
        // becomes width - x; with width 48, the left edge x=0 lands at 48.
        matrix.postTranslate(bitmap.getWidth(), 0);
        canvas.drawBitmap(bitmap, matrix, paint);
        imgBack.setImageBitmap(mirrored);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mystudio);
        if (SysConfig.isArabic) {
            setScaleBack();
        }
        // Two columns share the screen width minus three 10dp gaps (30dp); for example a 1080px
        // screen at 3x density gives (1080 - 90) / 2 = 495px.
        iconSize = (SysUtil.getScreenWidth(this) - SysUtil.dpToPx(this, 30)) / 2;
        noFileText = (TextView) findViewById(R.id.studio_no_file_text);
        findViewById(R.id.studio_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        // The 10dp spacing matches the 30dp subtracted when computing iconSize: outer edges get
        // 10dp each and the middle gap gets 5dp from each column.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, SysUtil.dpToPx(this, 10)));
        studioInfoProvider = new StudioInfoProvider(this);
        // handler was made on the main thread with the activity, so the post runs showListTask there
        // after infoList is set.
        new Thread() {
            public void run() {
                infoList = studioInfoProvider.getList();
                handler.post(showListTask);
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // studioAdapter is set only when showListTask found at least one video, so the player
        // release and stopMusicPlayService run only then.
        if (studioAdapter != null) {
            PlayerManager.getInstance().release();
            studioAdapter.stopMusicPlayService();
        }
    }

    /**
     * Gives every column equal width by splitting the spacing between neighbours, with full
     * spacing on the outer edges and above the first row.
     */
    public static class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
        private int spanCount;
        private int spacing;

        public GridSpacingItemDecoration(int spanCount, int spacing) {
            this.spanCount = spanCount;
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The adapter position includes the ad marker cell, which counts as a normal cell in
            // the column math.
            int position = parent.getChildAdapterPosition(view); // item position
            // Worked for spanCount 2 and spacing 30px: column 0 gets left 30 and right 15, column
            // 1 gets left 15 and right 30, so the gap between columns is 30px; integer division
            // truncates when spacing is not a multiple of spanCount.
            int column = position % spanCount; // item column
            outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
            outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)
            // Only the first row gets a top inset; every item gets a bottom inset, so rows are
            // separated by one spacing.
            if (position < spanCount) { // top edge
                outRect.top = spacing;
            }
            outRect.bottom = spacing; // item bottom
        }
    }
}
