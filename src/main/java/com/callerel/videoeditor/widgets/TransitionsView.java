/*
 * Shows a horizontal picker of transitions for one video part and writes the picked transition
 * into the project, as this part's head transition and the end transition of the part before it.
 * The constructor copies any existing head transition into selectTransRes, and iniView highlights
 * the matching list row. Each later pick replaces selectTransRes, edits the project, raises
 * isChangeTrans and then calls the listener. Owners read the result back through the getters,
 * along with isCanRemove, which turns true two seconds after construction.
 */
package com.callerel.videoeditor.widgets;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.callerel.videoeditor.R;
import com.callerel.videoeditor.resources.TransManager;
import com.callerel.videoeditor.widgets.adapters.TransAdapter;

import mobi.alriro.ffplayerlib.core.ClipVideoSource;
import mobi.alriro.ffplayerlib.core.TransitionEffect;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.core.VideoSource;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.resource.TransRes;

public class TransitionsView extends FrameLayout {

    private RecyclerView recyclerView;
    private TransAdapter transAdapter;
    /**
     * Created with no looper argument, so it posts to the looper of the thread that builds the
     * view. It is used here only for the delayed isCanRemove flip.
     */
    private Handler handler = new Handler();
    /**
     * Stays false for the first 2000 ms after iniView and then stays true; nothing in this class
     * resets it.
     */
    private boolean isCanRemove = false;
    private TransitionsViewListener listener;
    private VideoPart videoPart;
    private VideoProject videoProject;
    private TransRes selectTransRes;
    /**
     * Set on every pick in the list and cleared only through setChangeTrans, so the owner decides
     * when a change has been handled.
     */
    private boolean isChangeTrans;

    public interface TransitionsViewListener {
        void changeTrans(TransRes transRes);
    }

    public void setListener(TransitionsViewListener listener) {
        this.listener = listener;
    }

    public TransitionsView(Context context, VideoPart videoPart, VideoProject videoProject) {
        super(context);
        this.videoProject = videoProject;
        this.videoPart = videoPart;
        // Both icon fields are filled from the head's icon file name, so the selected and normal
        // icon paths match until the user picks from the list.
        if (videoPart.getHeadTransition() != null) {
            selectTransRes = new TransRes();
            selectTransRes.setSelectedIconPath(videoPart.getHeadTransition().getIconFileName());
            selectTransRes.setIconFileName(videoPart.getHeadTransition().getIconFileName());
            selectTransRes.setVideoTransType(videoPart.getHeadTransition().getVideoTransType());
        }
        iniView();
    }

    public VideoPart getVideoPart() {
        return videoPart;
    }

    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_transitions, this, true);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        transAdapter = new TransAdapter(getContext());
        recyclerView.setAdapter(transAdapter);
        // The project is edited before the listener runs, so changeTrans observers already see the
        // new head and end transitions.
        transAdapter.setListener(res -> {
            selectTransRes = res;
            setTransToPart(videoPart, res);
            isChangeTrans = true;
            if (listener != null) {
                listener.changeTrans(res);
            }
        });
        // Finds the row for the current head transition by comparing each TransManager entry with
        // a probe TransRes that carries only the type, using TransRes.equals. With no match the
        // highlight falls back to row 0; with no head transition the adapter keeps its own default
        // selection.
        TransitionEffect headTransition = videoPart.getHeadTransition();
        if (headTransition != null) {
            TransitionEffect.VideoTransType videoTransType = headTransition.getVideoTransType();
            TransManager transManager = TransManager.getInstance(getContext());
            int selectedPos = 0;
            for (int i = 0; i < transManager.getCount(); i++) {
                TransRes transRes = (TransRes) transManager.getRes(i);
                TransRes res = new TransRes();
                res.setVideoTransType(videoTransType);
                if (transRes.equals(res)) {
                    selectedPos = i;
                    break;
                }
            }
            transAdapter.setSelectedPos(selectedPos);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isCanRemove = true;
            }
        }, 2000);
    }

    /**
     * The preceding part is looked up at index partIndex - 1. When there is none (frontVideoPart null), a
     * non-NONE type changes nothing, while NONE still clears this part's head.
     */
    private void setTransToPart(VideoPart videoPart, TransRes res) {
        TransitionEffect.VideoTransType videoTransType = res.getVideoTransType();
        int partIndex = videoProject.indexOfVideoPart(videoPart);
        VideoPart frontVideoPart = videoProject.getVideoPart(partIndex - 1);
        if (videoTransType != TransitionEffect.VideoTransType.NONE) {
            if (frontVideoPart != null) {
                // When both parts point at the same VideoSource object and it is a
                // ClipVideoSource, the front part first gets its own clone, so the two parts stop
                // sharing one source before the transition joins them. Other source types stay
                // shared.
                if (frontVideoPart.getVideoSource() != null && frontVideoPart.getVideoSource() == videoPart.getVideoSource()) {
                    VideoSource nowVideoSrc = videoPart.getVideoSource();
                    if (nowVideoSrc instanceof ClipVideoSource) {
                        frontVideoPart.replaceVideoSource(((ClipVideoSource) nowVideoSrc).clone());
                    }
                }
                // The same TransitionEffect instance goes on both sides of the cut, as this part's
                // head and the front part's end.
                TransitionEffect transE = new TransitionEffect(videoTransType);
                transE.setIconFileName(res.getIconFileName());
                transE.setSelectedIconPath(res.getSelectedIconPath());
                videoPart.setHeadTransition(transE);
                frontVideoPart.setEndTransition(transE , videoProject.isSizeSupported());
            }
        } else {
            if (frontVideoPart != null) {
                frontVideoPart.setEndTransition(null, videoProject.isSizeSupported());
            }
            videoPart.setHeadTransition(null);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        // Only the hide button gets the listener; this override does not make the view itself
        // clickable.
        findViewById(R.id.btn_hide).setOnClickListener(onClickListener);
    }

    public boolean isCanRemove() {
        return isCanRemove;
    }

    public void cancelSelectTransition() {
        // Index -1 clears the highlight without touching the project's transitions.
        transAdapter.setSelectedPos(-1);
    }

    /**
     * Removes the transition on both sides of the cut and moves the highlight to row 0, the same
     * row iniView falls back to. Unlike a pick, it leaves selectTransRes and isChangeTrans as they
     * are and does not call the listener.
     */
    public void cancelTransition() {
        int partIndex = videoProject.indexOfVideoPart(videoPart);
        VideoPart frontVideoPart = videoProject.getVideoPart(partIndex - 1);
        if (frontVideoPart != null) {
            frontVideoPart.setEndTransition(null, videoProject.isSizeSupported());
        }
        videoPart.setHeadTransition(null);
        transAdapter.setSelectedPos(0);
    }

    public void update() {
        if (transAdapter != null) {
            transAdapter.notifyDataSetChanged();
        }
    }

    public TransRes getSelectTransRes() {
        return selectTransRes;
    }

    public boolean isChangeTrans() {
        return isChangeTrans;
    }

    public void setChangeTrans(boolean changeTrans) {
        isChangeTrans = changeTrans;
    }

    public void setCanClick(boolean canClick) {
        transAdapter.setCanClick(canClick);
    }

    public int getSelectPos() {
        return transAdapter.getSelectedPos();
    }
}
