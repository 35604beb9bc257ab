/*
 * Runs a media-picking screen whose pages and behaviour depend on the gallery_type_key extra read
 * in onCreate. In the pick modes, a video page and a photo page report taps through
 * transferListener. The listener toggles items in the static VlogUConfig.videoManageSelect list
 * and mirrors them in a horizontal, drag-to-reorder strip. The Next button opens a size dialog
 * whose confirm saves the shared list to preferences as JSON, starts the next screen for the mode
 * and closes this one. In SHOW_STUDIO mode the pages are drafts and finished works instead. A
 * native banner ad is requested when the network is up, with a second ad path tried when that
 * request reports an error.
 */
package com.callerel.videoeditor.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.viewpager.widget.ViewPager;

import com.callerel.videoeditor.R;
import com.callerel.videoeditor.framgent.BaseFragment;
import com.callerel.videoeditor.framgent.FindDraftFragment;
import com.callerel.videoeditor.framgent.FindMyWorkFragment;
import com.callerel.videoeditor.framgent.FindPhotoFragment;
import com.callerel.videoeditor.framgent.FindVideoFragment;
import com.callerel.videoeditor.utils.VlogUConfig;
import com.callerel.videoeditor.view.VideoSizeDialog;
import com.callerel.videoeditor.widgets.adapters.GallerySeletedAdapter;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.AdListener;
import com.google.gson.Gson;

import g.a.a.a.a.b_2;
import g.a.a.a.a.d_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mobi.alriro.ffplayerlib.core.MediaItemInfo;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.sysutillib.NetworkUtil;
import mobi.alriro.lib.sysutillib.PreferencesUtil;

import vn.tungdx.mediapicker.MediaOptions;

/**
 *添加视频界面
 */
public class VideoManageAty extends FragmentActivityTemplate implements View.OnClickListener {

    /**
     * Back control; onCreate moves it into indexLayout, and a tap on it opens VideoActivity.
     */
    private FrameLayout frameBack;
    private ViewPager viewPager;
    /**
     * Page last marked current by selectPosition.
     */
    private BaseFragment selectFragment;
    /**
     * Pager pages in tab order; every branch of onCreate's switch adds exactly two.
     */
    private List<BaseFragment> fragmentsList;
    private List<TextView> textViews;
    /**
     * Indicator dot under each tab, kept index-aligned with linears and textViews.
     */
    private List<View> points;
    /**
     * Ad container; hidden when there is no network or when the second ad path fails, and shown
     * when an ad arrives.
     */
    private FrameLayout adView;
    //接收标识
    private int galleryType;
    /**
     * In this mode the first picked item is returned to the caller with result code 100 instead of
     * being collected.
     */
    public static final int ADD_VIDEO = 18;
    /**
     * Mode that shows the draft and my-work pages in place of the pick pages.
     */
    public static final int SHOW_STUDIO = 19;
    public static final int SHOW_VIDEO_MANAGE = 20;
    private VideoSizeDialog videoSizeDialog;
    private RecyclerView selectRecyclerView;
    private ItemTouchHelper itemTouchHelper;
    private GallerySeletedAdapter seletedAdapter;
    private TextView nextButton;
    private TextView selectText;
    private FrameLayout indexLayout;
    /**
     * Tab containers; in SHOW_STUDIO mode the first two are removed so list index i matches pager
     * page i.
     */
    private List<FrameLayout> linears;
    private ConstraintLayout selectListBar;

    /**
     * Kept as a field so onDestroy can release it.
     */
    private NativeBannerAd nativeAdFacebook;

    private void loadNativeBannerAd() {
        //该代码onCreate方法中调用
        nativeAdFacebook = new NativeBannerAd(this, "YOUR_FACEBOOK_PLACEMENT_ID");
        nativeAdFacebook.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load
                Log.e("TAG", "AD广告 横幅广告Facebook加载失败 开始加载Admob error=" + adError.getErrorMessage() + " code=" + adError.getErrorCode());
                // The fallback only runs while the ad container exists in the layout.
                if (adView != null) {
                    loadAdmobNormalAd();
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Native ad is loaded and ready to be displayed
                if (adView == null) {
                    return;
                }
                inflateAd((NativeBannerAd) ad);

            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
            }
        });

        // Any exception from loadAd is swallowed, so no ad shows and the fallback is not tried,
        // because the fallback only runs from onError.
        try {
            nativeAdFacebook.loadAd();
        } catch (Exception e) {
        }

    }

    /**
     * 打开选择视频时长界面
     */
    private void openSizeSelect() {
        videoSizeDialog = new VideoSizeDialog(this, R.style.dialog, true);
        videoSizeDialog.show();
        videoSizeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        videoSizeDialog.setOnConfirmClikListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoSizeDialog.dismiss();
                Gson gson = new Gson();
                // Multi-pick modes store the count, the chosen size and each item as JSON under an
                // indexed key. For example, three items write the count 3 and the keys
                // gallery_select_video_info_key0, …key1 and …key2, in strip order.
                if (galleryType == 0 || galleryType == SHOW_VIDEO_MANAGE) {
                    PreferencesUtil.putInt(VideoManageAty.this, "Tag", "gallery_video_info_number_key", VlogUConfig.videoManageSelect.size());
                    // getSelect is read after dismiss, so the dialog keeps its choice after being
                    // dismissed.
                    PreferencesUtil.putInt(VideoManageAty.this, "Tag", "PRE_SELECTION_VIDEO_SIZE", videoSizeDialog.getSelect());
                    for (int i = 0; i < VlogUConfig.videoManageSelect.size(); i++) {
                        String select = gson.toJson(VlogUConfig.videoManageSelect.get(i));
                        PreferencesUtil.save(VideoManageAty.this, "Tag", "gallery_select_video_info_key" + i, select);
                    }
                    Intent intent = new Intent(VideoManageAty.this, VideoActivity.class);
                    intent.putExtra("video_time", 5);
                    startActivity(intent);
                } else if (galleryType == 3) {
                    // Modes 3 and 4 pass on only the first selected item, so at least one item
                    // must be selected before confirming.
                    PreferencesUtil.save(VideoManageAty.this, "Tag", "add_one_video_info_key", gson.toJson(VlogUConfig.videoManageSelect.get(0)));
                    Intent intent = new Intent(VideoManageAty.this, ReversedActivity.class);
                    startActivity(intent);
                } else if (galleryType == 4) {
                    PreferencesUtil.save(VideoManageAty.this, "Tag", "add_one_video_info_key", gson.toJson(VlogUConfig.videoManageSelect.get(0)));
                    Intent intent = new Intent(VideoManageAty.this, SpeedActivity.class);
                    startActivity(intent);
                }
                // Reached in every mode, so the activity also closes when no branch matched and no
                // screen was started.
                finish();
            }
        });
    }

    /**
     * Receives taps from the pick pages. In ADD_VIDEO mode it saves the item and returns result
     * 100 at once. Otherwise it toggles the item in the shared selection by id: a new id is
     * appended, and an id already present is removed. For example, with [A(id 5)], tapping id 5
     * again empties the list and hides the bar.
     */
    FindPhotoFragment.TransferListener transferListener = new FindPhotoFragment.TransferListener() {
        @Override
        public void onVideoAndImageSelect(MediaItemInfo mediaItemInfo) {
            if (galleryType == ADD_VIDEO) {
                Gson gson = new Gson();
                PreferencesUtil.save(VideoManageAty.this, "Tag", "add_one_video_info_key", gson.toJson(mediaItemInfo));
                VideoManageAty.this.setResult(100);
                VideoManageAty.this.finish();

            } else {
                // isHave records whether the tapped id is already in the selection.
                boolean isHave = false;
                if (!VlogUConfig.videoManageSelect.isEmpty()) {
                    for (int i = 0; i < VlogUConfig.videoManageSelect.size(); i++) {
                        if (VlogUConfig.videoManageSelect.get(i).getId() == mediaItemInfo.getId()) {
                            isHave = true;
                            break;
                        }
                    }
                    if (!isHave) {
                        VlogUConfig.videoManageSelect.add(mediaItemInfo);
                        seletedAdapter.addMediaItemInfo(mediaItemInfo);
                    } else {
                        // Removes only the first entry with this id; entries are added only after
                        // the same id check, so there is at most one.
                        for (int i = 0; i < VlogUConfig.videoManageSelect.size(); i++) {
                            if (VlogUConfig.videoManageSelect.get(i).getId() == mediaItemInfo.getId()) {
                                VlogUConfig.videoManageSelect.remove(i);
                                break;
                            }
                        }
                        seletedAdapter.removeMediaItemInfo(mediaItemInfo);
                        // Both pages are refreshed only on removal, so their selection marks
                        // clear; an add is not refreshed here.
                        fragmentsList.get(0).notifySelectDataSetChanged();
                        fragmentsList.get(1).notifySelectDataSetChanged();
                    }
                } else {
                    VlogUConfig.videoManageSelect.add(mediaItemInfo);
                    seletedAdapter.addMediaItemInfo(mediaItemInfo);
                }
                // The strip bar is visible exactly when something is selected.
                selectListBar.setVisibility(VlogUConfig.videoManageSelect.isEmpty() ? View.GONE : View.VISIBLE);
            }
        }
    };

    /**
     * Public hooks for showing and changing the select_text label.
     */
    public void setSelectVisibility(int visibility) {
        selectText.setVisibility(visibility);
    }

    public void setSelectText(String text) {
        selectText.setText(text);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // galleryType is read only in onCreate, so a new intent replaces getIntent() but does not change
        // the mode.
        setIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("TAG", "VideoManageAty onDestroy");
        if (nativeAdFacebook != null) nativeAdFacebook.destroy();
        // The selection is static and outlives this activity, so it is emptied here and again in
        // onCreate.
        if (VlogUConfig.videoManageSelect != null) {
            VlogUConfig.videoManageSelect.clear();
        }
        if (videoSizeDialog != null) {
            videoSizeDialog = null;
        }
    }

    /**
     * Forwards results to both pages and then redraws the strip, since a page may change the
     * selection.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With an unknown mode no pages exist, so nothing is forwarded; otherwise two pages exist
        // and get(1) is present.
        if (fragmentsList == null || fragmentsList.size() < 1) {
            return;
        }
        fragmentsList.get(0).onActivityResult(requestCode, resultCode, data);
        fragmentsList.get(1).onActivityResult(requestCode, resultCode, data);
        seletedAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("TAG", "VideoManageAty onCreate");
        setContentView(R.layout.activity_vidoe_magage);
        // Clears any selection left by an earlier instance before the strip is built.
        VlogUConfig.videoManageSelect.clear();
        frameBack = (FrameLayout) findViewById(R.id.gallery_bark);
        indexLayout = findViewById(R.id.index_layout);
        adView = findViewById(R.id.ad_view);
        nextButton = findViewById(R.id.btn_next);
        selectText = findViewById(R.id.select_text);
        selectRecyclerView = findViewById(R.id.selet_recycler_view);
        selectListBar = findViewById(R.id.selet_list_bar);
        //根据传入值选择Gallery中显示的Fragment
        galleryType = getIntent().getIntExtra("gallery_type_key", 0);
        fragmentsList = new ArrayList<>();
        textViews = new ArrayList<>();
        points = new ArrayList<>();
        linears = new ArrayList<>();

        // Four tabs, each with a container, a label and a dot, added in the same order so index i
        // means the same tab in all three lists.
        linears.add(findViewById(R.id.linear_video_manage_video1));
        linears.add(findViewById(R.id.linear_video_manage_video2));
        linears.add(findViewById(R.id.linear_video_manage_video3));
        linears.add(findViewById(R.id.linear_video_manage_video4));

        textViews.add(findViewById(R.id.text_video_manage_video1));
        textViews.add(findViewById(R.id.text_video_manage_video2));
        textViews.add(findViewById(R.id.text_video_manage_video3));
        textViews.add(findViewById(R.id.text_video_manage_video4));

        points.add(findViewById(R.id.point_video_manage_video1));
        points.add(findViewById(R.id.point_video_manage_video2));
        points.add(findViewById(R.id.point_video_manage_video3));
        points.add(findViewById(R.id.point_video_manage_video4));

        // Flags 0, 3 and 4 pick from the same pages as SHOW_VIDEO_MANAGE.
        switch (galleryType) {
            case 0:
            case 3:
            case 4:
            case ADD_VIDEO:
            case SHOW_VIDEO_MANAGE:
                Log.e("TAG", "  SHOW_STUDIO1=" + SHOW_STUDIO);
                ((ViewGroup) frameBack.getParent()).removeView(frameBack);
                // A View can have only one parent, so it is detached from its old parent before
                // addView; otherwise addView throws IllegalStateException.
                indexLayout.addView(frameBack);
                // Pick modes use only the first two tabs, for the video page and the photo page.
                linears.get(2).setVisibility(View.GONE);
                linears.get(3).setVisibility(View.GONE);
                fragmentsList.add(FindVideoFragment.newInstance(transferListener));

                // Photo page options: several photos may be chosen, videos one at a time, photos
                // only, and nothing preselected.
                MediaOptions.Builder builder = new MediaOptions.Builder();
                builder.canSelectMultiPhoto(true)
                        .canSelectMultiVideo(false)
                        .selectPhoto()
                        .setMediaListSelected(new ArrayList<>());

                FindPhotoFragment findPhotoFragment = FindPhotoFragment.newInstance(
                        builder.build(),
                        "Photos",
                        Integer.MAX_VALUE,
                        transferListener
                );
                fragmentsList.add(findPhotoFragment);
                break;
            // Studio mode shows tabs 3 and 4 and drops tabs 1 and 2 from all three lists. After
            // the two remove(0) calls, index 0 is tab 3, so its dot is shown by default for the
            // drafts page.
            case SHOW_STUDIO:
                Log.e("TAG", "  SHOW_STUDIO2=" + SHOW_STUDIO);
                ((ViewGroup) frameBack.getParent()).removeView(frameBack);
                indexLayout.addView(frameBack);
                linears.get(0).setVisibility(View.GONE);
                linears.get(1).setVisibility(View.GONE);
                linears.remove(0);
                linears.remove(0);

                textViews.remove(0);
                textViews.remove(0);

                points.remove(0);
                points.remove(0);
                points.get(0).setVisibility(View.VISIBLE);

                fragmentsList.add(new FindDraftFragment());
                fragmentsList.add(new FindMyWorkFragment());
                break;
        }
        // One Bundle instance carries the mode to every page.
        Bundle bundle = new Bundle();
        bundle.putInt("gallery_type_key", galleryType);

        for (int i = 0; i < fragmentsList.size(); i++) {
            BaseFragment fragment = fragmentsList.get(i);
            fragment.setArguments(bundle);
            // A click listener goes only on tabs that have a page, which is linears 0 and 1 with
            // the two pages.
            linears.get(i).setOnClickListener(this);
        }
        viewPager = (ViewPager) findViewById(R.id.vp_video_manage_viewpage);
        viewPager.setCurrentItem(0);
        viewPager.setAdapter(new PageFragmentAdapter(getSupportFragmentManager(), fragmentsList));
        // The limit is above the page count, so every page stays attached while swiping.
        viewPager.setOffscreenPageLimit(4);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int index) {
                // A swipe updates the tabs, dots and strip bar the same way a tap does.
                selectPosition(index);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Opens VideoActivity with video_time 5 and closes this screen, without saving the
        // selection.
        frameBack.setOnClickListener(view -> {
            Log.e("TAG", " setOnClickListener");
            Intent intent_video = new Intent(VideoManageAty.this, VideoActivity.class);
            intent_video.putExtra("video_time", 5);
            finish();
            startActivity(intent_video);
        });
        nextButton.setOnClickListener(view -> openSizeSelect());

        seletedAdapter = new GallerySeletedAdapter(this);
        seletedAdapter.setHasStableIds(true);
        // The item is captured before any list changes. It is then removed from the shared list by
        // id and from the strip, and the pages are told to redraw their marks and selection state.
        seletedAdapter.setDelClikListener(position -> {
            MediaItemInfo temInfo = seletedAdapter.getSeletItems().get(position);

            for (int i = 0; i < VlogUConfig.videoManageSelect.size(); i++) {
                if (VlogUConfig.videoManageSelect.get(i).getId() == temInfo.getId()) {
                    VlogUConfig.videoManageSelect.remove(i);
                    break;
                }
            }
            seletedAdapter.removeMediaItemInfo(seletedAdapter.getSeletItems().get(position));
            fragmentsList.get(0).notifyItemChanged(temInfo);
            fragmentsList.get(0).notifySelectDataSetChanged();
            fragmentsList.get(1).notifySelectDataSetChanged();
            selectListBar.setVisibility(VlogUConfig.videoManageSelect.isEmpty() ? View.GONE : View.VISIBLE);

        });


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // A horizontal strip, so only the left/right branch of getMovementFlags applies to it.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        selectRecyclerView.setLayoutManager(linearLayoutManager);
        selectRecyclerView.setItemViewCacheSize(-1);
        selectRecyclerView.setAdapter(seletedAdapter);
        selectRecyclerView.setLongClickable(true);
        // Drag-to-reorder for the strip; swiping is turned off because swipe flags are always 0.
        itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView,
                                        RecyclerView.ViewHolder viewHolder) {
                // The strip's hint cell at position 0 is not dragged.
                if (viewHolder.getAdapterPosition() == 0) {
                    return 0;
                }
                if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                    // up | down | left | right
                    final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                    final int swipeFlags = 0;
                    return makeMovementFlags(dragFlags, swipeFlags);
                } else {
                    // left | right
                    final int dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                    final int swipeFlags = 0;
                    return makeMovementFlags(dragFlags, swipeFlags);
                }

            }


            @Override
            public boolean onMove(RecyclerView recyclerView,
                                  RecyclerView.ViewHolder viewHolder,
                                  RecyclerView.ViewHolder target) {
                // Strip positions are one ahead of list indices because position 0 is the hint
                // cell. The target is clamped to 1..size. For example, with three items, dragging
                // from 2 onto 0 gives to = 1, swaps indices 1 and 0 and moves 2 to 1.
                int from = viewHolder.getAdapterPosition();
                int to = target.getAdapterPosition();
                if (to == 0) {
                    to = 1;
                } else if (to >= seletedAdapter.getSeletItems().size()) {
                    to = seletedAdapter.getSeletItems().size();
                }
                Collections.swap(seletedAdapter.getSeletItems(), from - 1, to - 1);
                // The shared list is swapped too, so the order saved on confirm matches the strip.
                Collections.swap(VlogUConfig.videoManageSelect, from - 1, to - 1);
                seletedAdapter.notifyItemMoved(from, to);
                // Pages redraw because the order of selected items changed.
                fragmentsList.get(0).notifySelectDataSetChanged();
                fragmentsList.get(1).notifySelectDataSetChanged();

                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

            }

        });
        // Reordering works only once the helper is attached to the strip.
        itemTouchHelper.attachToRecyclerView(selectRecyclerView);

        // When NetworkUtil.isNetworkAvailable(this) is false, the ad container is hidden and no ad is requested.
        if (NetworkUtil.isNetworkAvailable(this)) {
            Log.e("TAG", "AD广告 开始加载横幅广告");
            loadNativeBannerAd();
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("TAG", "VideoManageAty onResume");
        selectPosition(0);
    }

    /**
     * Makes page position current. It shows its dot and hides the others, sets each page's visible
     * flag and calls onResume on every page. It then updates the strip bar and moves the pager.
     */
    private void selectPosition(int position) {
        for (int k = 0; k < fragmentsList.size(); k++) {
            if (k == position) {
                selectFragment = fragmentsList.get(k);
                points.get(k).setVisibility(View.VISIBLE);
                fragmentsList.get(k).setUserVisible(true);
                fragmentsList.get(k).onResume();
            } else {
                points.get(k).setVisibility(View.INVISIBLE);
                fragmentsList.get(k).setUserVisible(false);
                fragmentsList.get(k).onResume();
            }
        }
        // Only pages 0 and 1 may show the strip bar, and only while the shared selection is
        // non-empty.
        if (position != 0 && position != 1) {
            selectListBar.setVisibility(View.GONE);
        } else {
            selectListBar.setVisibility(VlogUConfig.videoManageSelect.isEmpty() ? View.GONE : View.VISIBLE);
        }

        // viewPager is null while onCreate is still running.
        if (viewPager != null) viewPager.setCurrentItem(position);
        setUserVisible(position);
        fragmentsList.get(position).onResume();
    }

    /**
     * Builds the Facebook banner inside ad_view. It inflates facebook_banner into the container,
     * adds the AdChoices icon at the front of its slot, fills the text fields from the ad, and
     * registers the view so taps on the listed children count as ad clicks.
     */
    public void inflateAd(NativeBannerAd nativeAd) {
        // Unregister last ad
        nativeAd.unregisterView();

        FrameLayout nativeAdLayout = findViewById(R.id.ad_view);
        // The container becomes visible only once there is an ad to show.
        nativeAdLayout.setVisibility(View.VISIBLE);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.facebook_banner, nativeAdLayout, false);
        nativeAdLayout.addView(view);

        // Add the AdChoices icon
        RelativeLayout adChoicesContainer = view.findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(this, nativeAd, true);
        adChoicesContainer.addView(adChoicesView, 0);
        // Create native UI using the ad metadata.
        TextView nativeAdTitle = view.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = view.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = view.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIcon = view.findViewById(R.id.native_icon_view);
        TextView nativeAdCallToAction = view.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        // INVISIBLE, not GONE, keeps the button's space when the ad has no call to action.
        nativeAdCallToAction.setVisibility(
                nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // You can use the following to specify the clickable areas.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdIcon);
        clickableViews.add(nativeAdSocialContext);
        clickableViews.add(nativeAdCallToAction);
        // The icon view and the four listed views are bound to the ad; other parts of the inflated
        // view are not in the clickable list.
        nativeAd.registerViewForInteraction(
                view, nativeAdIcon, clickableViews);
    }

    /**
     * 加载横幅广告Admob
     */
    protected void loadAdmobNormalAd() {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            return;
        }

        if (NetworkUtil.isRestricted(this))
            return;
        try {
            // The same ad_view container that the Facebook path uses.
            FrameLayout nativeView = (FrameLayout) findViewById(R.id.ad_view);
            d_2 admobAd = b_2.a();
            admobAd.a(this, nativeView, "YOUR_ADMOB_BANNER_UNIT_ID");
            admobAd.a().setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    Log.e("TAG", "AD广告 横幅广告Admob加载失败 errorCode=" + errorCode);
                    if (adView != null) {
                        adView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (nativeView != null) {
                        nativeView.setVisibility(View.VISIBLE);
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Marks only the page at position as visible to the user; every other page is marked hidden.
     */
    private void setUserVisible(int position) {
        for (int k = 0; k < fragmentsList.size(); k++) {
            if (k == position) {
                fragmentsList.get(k).setUserVisible(true);
            } else {
                fragmentsList.get(k).setUserVisible(false);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Maps a tab id to a page index. In studio mode the tabs with ids video3 and video4 are
        // the ones kept, so they open pages 0 and 1; for example, tapping video3 opens the drafts
        // page.
        switch (view.getId()) {
            case R.id.linear_video_manage_video1:
                selectPosition(0);
                break;
            case R.id.linear_video_manage_video2:
                selectPosition(1);
                break;
            case R.id.linear_video_manage_video3:
                selectPosition(galleryType != SHOW_STUDIO ? 2 : 0);
                break;
            case R.id.linear_video_manage_video4:
                selectPosition(galleryType != SHOW_STUDIO ? 3 : 1);
                break;
        }
    }

    /**
     * Serves the prebuilt page instances from the list instead of creating new ones.
     * FragmentPagerAdapter asks getItem only for positions it has no fragment for yet.
     */
    public class PageFragmentAdapter extends FragmentPagerAdapter {


        private List<BaseFragment> fragmentList;

        public PageFragmentAdapter(FragmentManager fm, List<BaseFragment> data) {
            super(fm);
            this.fragmentList = data;
        }

        @Override
        public int getCount() {
            // Page count equals the list size, which is two in every mode set up by onCreate.
            return fragmentList.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }
    }
}
