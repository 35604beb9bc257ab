/*
 * Frame layout that inflates its own child layout and fills the horizontal list inside it with a
 * ShapeAdapter, so callers only attach a selection listener. Every constructor chains to the
 * three-argument one, which calls init, so the adapter exists before setOnShapeSelectedListener
 * can be reached.
 */
package mobi.alriro.cutoutlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import mobi.alriro.cutoutlayout.R;
import mobi.alriro.cutoutlayout.widget.adapter.ShapeAdapter;

public class CutoutShapeLayout extends FrameLayout {
    private RecyclerView shapeList;
    private LinearLayoutManager layoutManager;
    private ShapeAdapter adapter;
    public CutoutShapeLayout(Context context) {
        this(context, null);
    }

    public CutoutShapeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CutoutShapeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching the inflated layout to this view is what lets findViewById on this find the
        // list on the next step.
        inflater.inflate(R.layout.layout_shape, this, true);

        shapeList = this.findViewById(R.id.shape_list);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        shapeList.setLayoutManager(layoutManager);

        adapter = new ShapeAdapter(getContext());
        shapeList.setAdapter(adapter);
    }

    public void setOnShapeSelectedListener(ShapeAdapter.OnShapeSelectedListener l){
        // The listener is only forwarded; ShapeClickListener calls it directly on a tap, so one
        // should be set before items can be tapped.
        if(adapter!=null){
            adapter.setListener(l);
        }
    }
}
