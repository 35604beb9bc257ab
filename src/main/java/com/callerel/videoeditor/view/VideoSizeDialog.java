package com.callerel.videoeditor.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.callerel.videoeditor.R;

/**
 * Asks for the canvas ratio of the new project: the clips' own ratio, 1:1, 4:5, 16:9 or 9:16, in
 * the order VideoCanvasView offers them. getSelect() gives the chosen index.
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

    public int getSelect() {
        return select;
    }

    public void setOnConfirmClikListener(View.OnClickListener listener) {
        confirmButton.setOnClickListener(listener);
    }
}
