/*
 * Lists saved project drafts in a two-column grid, lets the user select, delete or reopen them,
 * and places a native ad in the list. onCreateView resets the shared SysConfig flags, computes the
 * ad tile size and calls initView, which wires the DraftAdapter and the click handlers. onResume
 * reloads draft data on the first run or when SysConfig.DRAFT_IS_REF is set, and starts ad loading
 * once the fragment is marked visible. Ad loading tries a Facebook native ad first and falls back
 * to an AdMob content ad on error; either view reaches the adapter through setAdView.
 */
package com.callerel.videoeditor.framgent;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import tracking.sdk.core.event.Analytics;
import tracking.sdk.core.event.Category;

import com.callerel.videoeditor.R;
import com.callerel.videoeditor.activity.SysConfig;
import com.callerel.videoeditor.activity.VideoActivity;
import com.callerel.videoeditor.activity.VideoManageAty;
import com.callerel.videoeditor.dialog.CustomDialog;
import com.callerel.videoeditor.widgets.adapters.DraftAdapter;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.mementos.ProjectDraft;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftHolder;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftManager;
import mobi.alriro.lib.sysutillib.NetworkUtil;
import mobi.alriro.lib.sysutillib.SysUtil;

public class FindDraftFragment extends BaseFragment {
    private View cancelLayout;
    private View controlLayout;
    private View delLayout;
    private DraftAdapter draftAdapter;
    /**
     * True until the first onResume has reloaded the draft data.
     */
    private boolean isOneRun = true;
    /**
     * Ad loading starts once, on the first resume where isUserVisible() is true, and never again
     * for this fragment instance.
     */
    private boolean isAdPending = true;
    /**
     * Pixel width of one grid tile, computed in onCreateView and used to size the ad image area.
     */
    private int iconSize;
    private GridLayoutManager layoutManager;
    /**
     * Kept so that onDestroy can destroy the Facebook ad.
     */
    private NativeAd nativeAd;
    private LinearLayout noData;
    private RecyclerView recyclerView;
    private View selectlLayout;
    private TextView tvNoData;
    private View view;

    /**
     * Spacing for the two-column grid: even positions (left column) get full space on the left and
     * half on the right, odd positions the reverse, and every item gets full space below. Example:
     * itemSpace 45px gives the left column 45 left and 22 right, the right column 22 left and 45
     * right, so the columns sit 44px apart.
     */
    public static class RecyclerItemDecoration extends RecyclerView.ItemDecoration {
        private float itemSpace;

        public RecyclerItemDecoration(int itemSpace) {
            this.itemSpace = itemSpace;
        }

        public void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
            super.getItemOffsets(rect, view, recyclerView, state);
            rect.bottom = (int) this.itemSpace;
            // Column is found from the layout position modulo 2, which matches the span count of 2
            // set in initView.
            int column = recyclerView.getChildLayoutPosition(view) % 2;
            if (column == 0) {
                rect.left = (int) this.itemSpace;
                rect.right = (int) (this.itemSpace / 2.0f);
            } else if (column == 1) {
                rect.left = (int) (this.itemSpace / 2.0f);
                rect.right = (int) this.itemSpace;
            }
        }
    }

    /**
     * Starts ad loading only when a network is available and at least one draft exists, trying
     * Facebook first.
     */
    private void callShowAd() {
        if (NetworkUtil.isNetworkAvailable(getActivity())) {
            Log.e("TAG", "AD广告 开始加载草稿广告");
            if (ProjectDraftManager.getInstance().getCount() <= 0) {
                return;
            }
            loadFacebookNativeAd();
        }
    }

    /**
     * Leaves selection mode: hides the host activity's select control and this fragment's control
     * bar, then clears the checkboxes in the adapter.
     */
    private void cancelCheckboxState() {
        ((VideoManageAty) getActivity()).setSelectVisibility(View.GONE);
        this.controlLayout.setVisibility(View.GONE);
        this.draftAdapter.cancelCheckbox();
    }

    /**
     * Enters selection mode and labels the host's select control "cancel" when every draft is
     * checked, or "select all" otherwise.
     */
    private void checkboxState() {
        ((VideoManageAty) getActivity()).setSelectVisibility(View.VISIBLE);
        this.controlLayout.setVisibility(View.VISIBLE);
        if (this.draftAdapter.isSelectAll()) {
            ((VideoManageAty) getActivity()).setSelectText(getResources().getString(R.string.cancel));
        } else {
            ((VideoManageAty) getActivity()).setSelectText(getResources().getString(R.string.select_all));
        }
    }

    /**
     * Looks up the views and wires the adapter and the handlers. If the recycler view is missing
     * it returns before anything is wired and leaves draftAdapter null, which onResume checks
     * before reloading.
     */
    private void initView() {
        this.recyclerView =  this.view.findViewById(R.id.draft_recycview);
        Log.e("TAF", "FindDraftFragment onResume1.2=" + this.recyclerView);
        this.controlLayout = this.view.findViewById(R.id.control_layout);
        this.delLayout =  this.view.findViewById(R.id.del_layout);
        this.cancelLayout =  this.view.findViewById(R.id.cancel_layout);
        this.selectlLayout =  this.view.findViewById(R.id.select_layout);
        this.noData = (LinearLayout) this.view.findViewById(R.id.no_video_text_layout);
        this.tvNoData = (TextView) this.view.findViewById(R.id.no_video_text);
        if (this.recyclerView == null) {
            return;
        }

                this.tvNoData.setText(R.string.no_data_draft);
                this.layoutManager = new GridLayoutManager(getContext(), 2);
                this.draftAdapter = new DraftAdapter(getContext(), this.layoutManager);
                // Spacing is 15dp converted to pixels, split by RecyclerItemDecoration between the
                // two columns.
                this.recyclerView.addItemDecoration(new RecyclerItemDecoration(SysUtil.dpToPx(getContext(), 15.0f)));
                this.recyclerView.setLayoutManager(this.layoutManager);
                this.recyclerView.setAdapter(this.draftAdapter);
                // Sets the empty-state layout from the draft count before any handler can change
                // it.
                refreshNoData();
                // Bulk delete: after confirmation, removes every selected draft through the
                // adapter and then rechecks the empty state, which also leaves selection mode when
                // no drafts remain.
                this.delLayout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        final CustomDialog customDialog = new CustomDialog(FindDraftFragment.this.getContext());
                        customDialog.setTitle(FindDraftFragment.this.getResources().getString(R.string.delete_the_draft));
                        customDialog.setContent(FindDraftFragment.this.getResources().getString(R.string.draft_delete_hint));
                        customDialog.setDelete(FindDraftFragment.this.getResources().getString(R.string.delete));
                        customDialog.show();
                        // The listener is set after show(); the dialog's buttons get click
                        // handlers only at this point.
                        customDialog.setOnClickCancelAndDeleteListener(new CustomDialog.OnClickCancelAndDeleteListener() {
                            public void onClickLeft(View view) {
                                customDialog.dismiss();
                            }

                            public void onClickRight(View view) {
                                customDialog.dismiss();
                                // Deletion runs before refreshNoData so that the count it reads
                                // already excludes the removed drafts.
                                FindDraftFragment.this.draftAdapter.delSelectProjectDrafts();
                                FindDraftFragment.this.refreshNoData();
                            }
                        });
                    }
                });
                this.draftAdapter.setDraftAdapterListener(new DraftAdapter.DraftAdapterListener() {
                    // Deletes the single draft at the given position after confirmation and sends
                    // a "home" screen analytics event.
                    public void onClickDraftDel(final ProjectDraft projectDraft, final int position) {
                        final CustomDialog customDialog = new CustomDialog(FindDraftFragment.this.getContext());
                        customDialog.setTitle(FindDraftFragment.this.getResources().getString(R.string.delete_the_draft));
                        customDialog.setContent(FindDraftFragment.this.getResources().getString(R.string.draft_delete_hint));
                        customDialog.setDelete(FindDraftFragment.this.getResources().getString(R.string.delete));
                        customDialog.show();
                        customDialog.setOnClickCancelAndDeleteListener(new CustomDialog.OnClickCancelAndDeleteListener() {
                            public void onClickLeft(View view) {
                                customDialog.dismiss();
                            }

                            public void onClickRight(View view) {
                                customDialog.dismiss();
                                FindDraftFragment.this.draftAdapter.delProjectDraft(projectDraft, position);
                                FindDraftFragment.this.refreshNoData();
                                Analytics analytics = Analytics.getInstance();

                                // Analytics event on the "home" category records which button was
                                // used.
                                Category event = new Category("home");
                                event.put("button", "Invalid Draft");
                                analytics.send(event);
                            }
                        });
                    }

                    // Opens the editor with project_type_key 4 in the extras. The draft itself
                    // goes through the static ProjectDraftHolder, not through the intent, so it
                    // must be set before startActivity.
                    public void onClickDraftEdit(ProjectDraft projectDraft) {
                        Intent intent = new Intent(FindDraftFragment.this.getActivity(), VideoActivity.class);
                        intent.putExtra("project_type_key", 4);
                        ProjectDraftHolder.SetProjectDraft(projectDraft);
                        FindDraftFragment.this.startActivity(intent);
                        Analytics analytics = Analytics.getInstance();
                        Category event = new Category("home");
                        event.put("button", "Draft edit");
                        analytics.send(event);
                    }

                    // A tap changes the selection state only while SysConfig.isDraftIsSelest is
                    // set: the control bar is shown when checkCheckbox returns true and selection
                    // mode is left otherwise.
                    public void onClickItem(ProjectDraft projectDraft) {
                        if (SysConfig.isDraftIsSelest) {
                            if (FindDraftFragment.this.draftAdapter.checkCheckbox()) {
                                FindDraftFragment.this.checkboxState();
                            } else {
                                FindDraftFragment.this.cancelCheckboxState();
                            }
                        }
                    }

                    // A long press runs the same check as a tap but ignores
                    // SysConfig.isDraftIsSelest, so it can enter selection mode.
                    public void onLongClickItem(ProjectDraft projectDraft) {
                        if (FindDraftFragment.this.draftAdapter.checkCheckbox()) {
                            FindDraftFragment.this.checkboxState();
                        } else {
                            FindDraftFragment.this.cancelCheckboxState();
                        }
                    }
                });
                this.cancelLayout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // Cancel button of the control bar leaves selection mode and clears every
                        // checkbox.
                        FindDraftFragment.this.cancelCheckboxState();
                    }
                });
                this.selectlLayout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // Select-all is delegated fully to the adapter; the host's select label is
                        // not updated here.
                        FindDraftFragment.this.draftAdapter.selecAll();
                    }
                });

    }

    /**
     * Binds a loaded Facebook ad into the studio_facebook_native layout and hands the view to the
     * adapter. Any earlier view registration on the ad is dropped first, and the method returns
     * without a view if the fragment is detached. The image area is iconSize wide and iconSize
     * minus 4dp tall. The AdChoices view goes in first position, and the icon, media view, title
     * and button are registered as clickable.
     */
    private synchronized void loadAd(NativeAd ad) {
        if (ad != null) {
            ad.unregisterView();
            if (getActivity() == null) {
                return;
            }
            RelativeLayout adView = (RelativeLayout) ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.studio_facebook_native, null, true);
            RelativeLayout adImageLayout = (RelativeLayout) adView.findViewById(R.id.ad_image_layout);
            adImageLayout.setLayoutParams(new FrameLayout.LayoutParams(this.iconSize, this.iconSize - SysUtil.dpToPx(getActivity(), 4.0f)));
            adImageLayout.setBackgroundResource(R.mipmap.img_studio_adbg);
            ((LinearLayout) adView.findViewById(R.id.ad_choices_container)).addView(new AdChoicesView(getActivity(), ad, true), 0);
            AdIconView adIconView = (AdIconView) adView.findViewById(R.id.native_ad_icon);
            TextView titleView = (TextView) adView.findViewById(R.id.native_ad_title);
            MediaView mediaView = (MediaView) adView.findViewById(R.id.native_ad_media);
            TextView sponsoredLabel = (TextView) adView.findViewById(R.id.native_ad_sponsored_label);
            Button button = (Button) adView.findViewById(R.id.native_ad_call_to_action);
            titleView.setText(ad.getAdvertiserName());
            // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
            // call to action.
            button.setVisibility(ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
            button.setText(ad.getAdCallToAction());
            sponsoredLabel.setText(ad.getSponsoredTranslation());
            List clickableViews = new ArrayList();
            clickableViews.add(adIconView);
            clickableViews.add(mediaView);
            clickableViews.add(titleView);
            clickableViews.add(button);
            ad.registerViewForInteraction(adView, mediaView, adIconView, clickableViews);
            this.draftAdapter.setAdView(adView);
        }
    }

    /**
     * AdMob fallback, run after a Facebook error. It needs an attached activity, at least one
     * draft, a network and NetworkUtil.isRestricted returning false. The content view is inflated
     * before the request so both callbacks refer to the same view: the content callback fills it
     * and onAdLoaded hands it to the adapter.
     */
    private void loadAdmobNormalAd() {
        if (getActivity() == null) {
            return;
        }
        if (ProjectDraftManager.getInstance().getCount() <= 0) {
            return;
        }
        if (NetworkUtil.isNetworkAvailable(getActivity())) {
            if (!NetworkUtil.isRestricted(getActivity())) {
                    try {
                        final NativeContentAdView adView = (NativeContentAdView) ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.studio_ad_content, null, true);
                        new AdLoader.Builder(getActivity(), "YOUR_ADMOB_AD_UNIT_ID").forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                            public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                                if (adView != null) {
                                    FindDraftFragment.this.populateContentAdView(nativeContentAd, adView);
                                }
                            }
                        }).withAdListener(new AdListener() {
                            // A failure is only logged; no further fallback follows.
                            public void onAdFailedToLoad(int errorCode) {
                                Log.e("TAG", "AD广告 加载admob草稿广告 开始加载Admob草稿广告 失败 errorCode=" + errorCode);
                                super.onAdFailedToLoad(errorCode);
                            }

                            public void onAdLoaded() {
                                super.onAdLoaded();
                                // Hands the view over only while the list and the adapter exist.
                                if (FindDraftFragment.this.recyclerView != null && FindDraftFragment.this.draftAdapter != null) {
                                    FindDraftFragment.this.draftAdapter.setAdView(adView);
                                }
                            }
                        }).withNativeAdOptions(new NativeAdOptions.Builder().build()).build().loadAd(new AdRequest.Builder().build());
                    } catch (Exception e) {
                        // Exceptions while building or starting the request are logged and the
                        // list stays without an ad.
                        Log.i("sx ADDDDdraft", e.toString());
                        e.printStackTrace();
                    }
                }
            }
    }

    /**
     * Creates the Facebook native ad, stores it for onDestroy and starts loading. On success, the
     * recycler view, the adapter and a non-zero draft count are checked again, since drafts may
     * have been deleted meanwhile; on error, control passes to loadAdmobNormalAd.
     */
    private void loadFacebookNativeAd() {
        if (getActivity() == null) {
            return;
        }
        this.nativeAd = new NativeAd(getActivity(), "YOUR_FACEBOOK_PLACEMENT_ID");
        this.nativeAd.setAdListener(new NativeAdListener() {
            public void onAdClicked(Ad ad) {
            }

            public void onAdLoaded(Ad ad) {
                if (FindDraftFragment.this.recyclerView != null) {
                    if (FindDraftFragment.this.draftAdapter != null) {
                        if (ProjectDraftManager.getInstance().getCount() > 0) {
                            FindDraftFragment.this.loadAd((NativeAd)ad);
                        }
                    }
                }
            }

            public void onError(Ad ad, AdError adError) {
                Log.e("TAG", "AD广告 加载Facebook草稿广告 开始加载Admob草稿广告 error=" + adError.getErrorMessage());
                FindDraftFragment.this.loadAdmobNormalAd();
            }

            public void onLoggingImpression(Ad ad) {
            }

            public void onMediaDownloaded(Ad ad) {
            }
        });
        this.nativeAd.loadAd();
    }

    /**
     * Registers each asset view with the ad view before filling it; the logo is set only when the
     * ad supplies one, and setNativeAd binds the ad last.
     */
    private void populateContentAdView(NativeContentAd nativeContentAd, NativeContentAdView nativeContentAdView) {
        nativeContentAdView.setLogoView(nativeContentAdView.findViewById(R.id.contentad_logo));
        nativeContentAdView.setHeadlineView(nativeContentAdView.findViewById(R.id.contentad_headline));
        nativeContentAdView.setMediaView((com.google.android.gms.ads.formats.MediaView) nativeContentAdView.findViewById(R.id.contentad_image));
        nativeContentAdView.setCallToActionView(nativeContentAdView.findViewById(R.id.contentad_call_to_action));
        com.google.android.gms.ads.formats.NativeAd.Image logo = nativeContentAd.getLogo();
        if (logo != null) {
            ((ImageView) nativeContentAdView.getLogoView()).setImageDrawable(logo.getDrawable());
        }
        ((TextView) nativeContentAdView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) nativeContentAdView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
        nativeContentAdView.setNativeAd(nativeContentAd);
    }

    /**
     * Sizes the image area to a square iconSize tile, registers the asset views and fills them. A
     * missing call to action keeps its space (INVISIBLE), while a missing icon gives up its space
     * (GONE); setNativeAd binds the ad last.
     */
    private void populateUnifiedNativeAdView(UnifiedNativeAd unifiedNativeAd, UnifiedNativeAdView unifiedNativeAdView) {
        LinearLayout adImageLayout = (LinearLayout) unifiedNativeAdView.findViewById(R.id.ad_image_layout);
        adImageLayout.setLayoutParams(new LinearLayout.LayoutParams(this.iconSize, this.iconSize));
        adImageLayout.setBackgroundResource(R.mipmap.img_studio_adbg);
        unifiedNativeAdView.setMediaView((com.google.android.gms.ads.formats.MediaView) unifiedNativeAdView.findViewById(R.id.contentad_image));
        unifiedNativeAdView.setHeadlineView(unifiedNativeAdView.findViewById(R.id.contentad_headline));
        unifiedNativeAdView.setCallToActionView(unifiedNativeAdView.findViewById(R.id.contentad_call_to_action));
        unifiedNativeAdView.setIconView(unifiedNativeAdView.findViewById(R.id.contentad_logo));
        ((TextView) unifiedNativeAdView.getHeadlineView()).setText(unifiedNativeAd.getHeadline());
        if (unifiedNativeAd.getCallToAction() == null) {
            unifiedNativeAdView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            unifiedNativeAdView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) unifiedNativeAdView.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());
        }
        if (unifiedNativeAd.getIcon() == null) {
            unifiedNativeAdView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) unifiedNativeAdView.getIconView()).setImageDrawable(unifiedNativeAd.getIcon().getDrawable());
            unifiedNativeAdView.getIconView().setVisibility(View.VISIBLE);
        }
        unifiedNativeAdView.setNativeAd(unifiedNativeAd);
    }

    /**
     * With no drafts, shows the empty-state layout and leaves selection mode; otherwise hides the
     * empty-state layout.
     */
    private void refreshNoData() {
        if (ProjectDraftManager.getInstance().getCount() <= 0) {
            this.noData.setVisibility(View.VISIBLE);
            cancelCheckboxState();
            return;
        }
        this.noData.setVisibility(View.GONE);
    }

    public void selectAllCheck() {
    }

    /**
     * Label for the host's select control: an empty string outside selection mode, otherwise
     * "cancel" when every draft is checked or "select all" when not.
     */
    public String getSelectState() {
        if (SysConfig.isDraftIsSelest) {
            if (this.draftAdapter.isSelectAll()) {
                return getResources().getString(R.string.cancel);
            }
            return getResources().getString(R.string.select_all);
        }
        return "";
    }

    /**
     * Both static SysConfig flags are reset here, so a freshly created view starts out of
     * selection mode with no refresh pending.
     */
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.view = layoutInflater.inflate(R.layout.fragment_find_draft, viewGroup, false);
        SysConfig.DRAFT_IS_REF = false;
        SysConfig.isDraftIsSelest = false;
        // Example: on a 1080px-wide screen where 30dp is 90px, iconSize is (1080 − 90) / 2 =
        // 495px.
        this.iconSize = (SysUtil.getScreenWidth(getContext()) - SysUtil.dpToPx(getContext(), 30.0f)) / 2;
        initView();
        return this.view;
    }

    /**
     * Only the Facebook ad is destroyed here; the AdMob view is not touched.
     */
    public void onDestroy() {
        super.onDestroy();
        if (this.nativeAd != null) {
            this.nativeAd.destroy();
        }
    }

    public void onResume() {
        super.onResume();
        Log.e("TAF", "FindDraftFragment onResume");
        // Draft data is loaded on the first resume, and again after the editor has saved a draft.
        if (this.isOneRun || SysConfig.DRAFT_IS_REF) {
            Log.e("TAF", "FindDraftFragment onResume1=" + this.recyclerView);
            this.isOneRun = false;
            SysConfig.DRAFT_IS_REF = false;
            Log.e("TAF", "FindDraftFragment onResume1.1=" + this.draftAdapter);

            if (this.draftAdapter != null) {
                Log.e("TAF", "FindDraftFragment onResume2");
                this.draftAdapter.getData();
                this.draftAdapter.notifyDataSetChanged();
            }
        }
        // Ad loading waits for visibility so that a fragment that is created but hidden starts no
        // request; isAdPending then blocks any repeat.
        if (this.isAdPending && isUserVisible()) {
            this.isAdPending = false;
            callShowAd();
        }
    }
}
