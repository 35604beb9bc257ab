package com.callerel.videoeditor.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.callerel.videoeditor.R;
import com.callerel.videoeditor.utils.VlogUConfig;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.ImageVideoSource;
import mobi.alriro.ffplayerlib.core.MediaItemInfo;
import mobi.alriro.ffplayerlib.core.VideoSource;

/**
 * Asks for the canvas ratio of the new project: the first clip's own ratio, 1:1, 4:5, 16:9 or
 * 9:16. getSelect() gives it as an index among the ratios VideoCanvasView offers for the picks.
 */
public class VideoSizeDialog extends Dialog {
    private final ViewGroup sizeList;
    private final View confirmButton;
    private int select;

    /**
     * @param showOriginal whether the clips' own ratio (index 0) is offered; otherwise 1:1 is
     *                     chosen first.
     */
    public VideoSizeDialog(Context context, int themeResId, boolean showOriginal) {
        super(context, themeResId);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_video_size, null);
        sizeList = view.findViewById(R.id.size_list);
        confirmButton = view.findViewById(R.id.btn_confirm);
        sizeList.getChildAt(0).setVisibility(showOriginal ? View.VISIBLE : View.GONE);
        for (int i = 0; i < sizeList.getChildCount(); i++) {
            final int index = i;
            sizeList.getChildAt(i).setOnClickListener(v -> setSelect(index));
        }
        setSelect(showOriginal ? 0 : 1);
        setContentView(view);
    }

    private void setSelect(int index) {
        select = index;
        for (int i = 0; i < sizeList.getChildCount(); i++) {
            sizeList.getChildAt(i).setSelected(i == index);
        }
    }

    /**
     * VideoCanvasView lists each distinct ratio of the picks (the first clip's first), then 1:1,
     * 4:5, 16:9 and 9:16; e.g. with one landscape and one portrait clip, 16:9 is index 2 + 2 = 4.
     */
    public int getSelect() {
        if (select == 0) {
            return 0;
        }
        List<Float> ratios = new ArrayList<>();
        for (MediaItemInfo item : VlogUConfig.videoManageSelect) {
            VideoSource source = item.isVideo() ? new VideoSource() : new ImageVideoSource();
            source.setPath(item.getPath());
            if (!ratios.contains(source.getAspectRatio())) {
                ratios.add(source.getAspectRatio());
            }
            source.release();
        }
        return ratios.size() + select - 1;
    }

    public void setOnConfirmClikListener(View.OnClickListener listener) {
        confirmButton.setOnClickListener(listener);
    }
}
