package com.fentalix.onlinemusic.widgets;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalix.onlinemusic.R;
import com.fentalix.onlinemusic.resources.MyLinearLayoutManager;
import com.fentalix.onlinemusic.view.MyRelativeLayout;

/**
 * Disables list scrolling while a touch starts on a row's visible play controller, so the
 * controller can be dragged without moving the list.
 */
public class MyRecyclerView extends RecyclerView {



    private 
    boolean scrollLocked=false;

    public MyRecyclerView(Context context) {
        super(context);
    }


    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        
        // Decided at each touch's start and kept for the rest of the gesture, so scrolling comes
        // back once a touch starts outside the controller.
        if (ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return super.onInterceptTouchEvent(ev);
        }
        scrollLocked=false;
        //获取适配器中的数据条数
        Adapter adapter = getAdapter();
        if (adapter != null) {
             int count = adapter.getItemCount();
            //逐个遍历子View
            for (int i = 0; i < count; i++) {
                //获取下面的子View
                View view = getLayoutManager().findViewByPosition(i);
                if (view == null) {
                    continue;
                }
                MyRelativeLayout playMusicControllerLayout = view.findViewById(R.id.view_play_music_controller_layout);
                if (playMusicControllerLayout==null)
                    continue;
                if(playMusicControllerLayout.isShown()){
                    RectF rect = new RectF();

                    // Child bounds are in this view's coordinates; the controller sits in the row's
                    // expanded area (second_info), whose top is added to the row's.
                    int left = view.getLeft();
                    int top = view.getTop()+((View) playMusicControllerLayout.getParent()).getTop()+playMusicControllerLayout.getTop();
                    int right = view.getRight();
                    int bottom = top+playMusicControllerLayout.getHeight();
                    rect.set(left,top,right,bottom);
                    if (rect.contains(ev.getX(),ev.getY())){
                        scrollLocked = true;
                    }
                    // Only the first row with a shown (expanded) controller is tested, hit or not.
                    break;
                }
            }
        }
        
        ((MyLinearLayoutManager)getLayoutManager()).setScrollEnabled(!scrollLocked);

        return super.onInterceptTouchEvent(ev);
    }
}
