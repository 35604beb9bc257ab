/*
 * Shows a canvas panel with two tabs that share one RecyclerView: a horizontal row of aspect-ratio
 * choices and an eight-column grid of background colours. Switching tabs swaps in a new layout
 * manager and a freshly built adapter, and moves the indicator between img_scale and img_bg; the
 * scale tab is shown first. The ratio list holds one entry per distinct aspect ratio among the
 * project's video sources, each with a rounded blank icon and a ratio label, followed by four
 * fixed presets. Tab clicks and ratio item clicks both go to one OnCanvasScaleListener.
 */
package com.callerel.videoeditor.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.callerel.videoeditor.R;
import com.callerel.videoeditor.widgets.adapters.BgColorAdapter;
import com.callerel.videoeditor.widgets.adapters.CanvasAdapter;
import com.callerel.videoeditor.widgets.adapters.OnClickResListener;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.core.VideoSource;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.lib.sysutillib.SysUtil;

import lib.bitmap.asset.util.BitmapUtil;

public class VideoCanvasView extends FrameLayout {
    private RecyclerView recyclerView;
    private CanvasAdapter canvasAdapter;
    private Handler handler = new Handler();
    /**
     * Used both for the tab callbacks and as the CanvasAdapter's item listener; each rebuild of
     * the scale adapter reads the current value of this field.
     */
    private OnCanvasScaleListener listener;
    private VideoProject videoProject;
    /**
     * Kept so that each new BgColorAdapter built on a tab switch gets the colour listener again.
     */
    private OnClickResListener resListener;
    private BgColorAdapter bgAdapter;


    public VideoCanvasView(Context context, VideoProject videoProject) {
        super(context);
        this.videoProject = videoProject;
        iniView();
    }

    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_video_canvas, this, true);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (VideoCanvasView.this.listener != null) {
                    VideoCanvasView.this.listener.onBack();
                }
            }
        });
        // Tab handlers act only when a listener is set. Without one, taps on either tab do
        // nothing, not even switching the list.
        findViewById(R.id.ll_bg).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (VideoCanvasView.this.listener != null) {
                    VideoCanvasView.this.listener.onBgColor();
                    buildBgView();
                    findViewById(R.id.img_scale).setVisibility(INVISIBLE);
                    findViewById(R.id.img_bg).setVisibility(VISIBLE);
                }
            }
        });
        findViewById(R.id.ll_scale).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (VideoCanvasView.this.listener != null) {
                    VideoCanvasView.this.listener.onScale();
                    buildSacleView();
                    findViewById(R.id.img_scale).setVisibility(VISIBLE);
                    findViewById(R.id.img_bg).setVisibility(INVISIBLE);

                }
            }
        });
        // In the initial state the scale list and its indicator are visible. The listener is still
        // null here, so this first adapter gets its item listener only later, through setListener.
        buildSacleView();
        findViewById(R.id.img_scale).setVisibility(VISIBLE);
        findViewById(R.id.img_bg).setVisibility(INVISIBLE);
        setTextFace(R.id.tv_bg);
        setTextFace(R.id.tv_scale);
    }

    private void buildSacleView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // A new adapter and ratio list are built on every switch to this tab, so the icons are
        // recomputed from the project each time.
        canvasAdapter = new CanvasAdapter(getContext(), buildCanvasScale());
        if (listener != null) {
            canvasAdapter.setListener(listener);
        }
        recyclerView.setAdapter(canvasAdapter);
    }

    private void buildBgView() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 8);
        recyclerView.setLayoutManager(gridLayoutManager);
        bgAdapter = new BgColorAdapter(getContext());

        if (resListener != null) {
            bgAdapter.setBgListener(resListener);
        }
        recyclerView.setAdapter(bgAdapter);
    }

    public void setBgListener(OnClickResListener bgListener) {
        resListener = bgListener;
        if (resListener != null && bgAdapter != null) {
            bgAdapter.setBgListener(resListener);
        }
    }

    /**
     * Returns an empty list, without even the presets, when there is no project or it has no
     * parts. Otherwise parts are reduced to distinct objects by equals and their sources
     * collected. A source is kept only when its aspect ratio differs, by exact float comparison,
     * from every source kept so far. For example, two 16:9 clips and one 9:16 clip give two video
     * entries, followed by the presets 1, 4/5, 16/9 and 9/16 in that order.
     */
    private List<CanvasScale> buildCanvasScale() {
        List<CanvasScale> canvasScales = new ArrayList<>();

        List<VideoPart> videoParts = new ArrayList<>();
        if (videoProject == null || videoProject.getVideoPartCount() == 0) {
            return canvasScales;
        }
        for (VideoPart part : videoProject.getVideoParts()) {
            if (videoParts.indexOf(part) == -1) {
                videoParts.add(part);
            }
        }
        List<VideoSource> videoSources = new ArrayList<>();
        for (VideoPart videoPart : videoParts) {
            videoSources.add(videoPart.getVideoSource());

        }
        List<VideoSource> diffSources = new ArrayList<>();
        // 这里需要去重
        for (VideoSource videoSource : videoSources) {
            boolean canAdd = true;
            for (VideoSource diffSource : diffSources) {
                if (videoSource.getAspectRatio() == diffSource.getAspectRatio()) {
                    canAdd = false;
                    break;
                }
            }
            if (canAdd) {
                diffSources.add(videoSource);
            }
        }
        for (VideoSource videoSource : diffSources) {
            CanvasScale videoCanvasScale = new CanvasScale();
            videoCanvasScale.scale = videoSource.getAspectRatio();
            calculateSize(videoCanvasScale);
            // The icon starts as a blank RGB_565 bitmap of the computed size. The bitmap returned
            // by roundCorners with a 2 dp radius replaces it, and the blank one is recycled right
            // after.
            videoCanvasScale.videoIcon = Bitmap.createBitmap(videoCanvasScale.width, videoCanvasScale.height, Bitmap.Config.RGB_565);
            Bitmap bitmap = BitmapUtil.roundCorners(videoCanvasScale.videoIcon, SysUtil.dpToPx(getContext(), 2.0F));
            videoCanvasScale.videoIcon.recycle();
            videoCanvasScale.videoIcon = bitmap;
            videoCanvasScale.isVideoScale = true;
            int width = videoCanvasScale.width;
            int height = videoCanvasScale.height;
            // The label comes from the rounded pixel size, not the raw ratio. With 48 dp = 144 px,
            // 16/9 gives 256x144, gcd 16, label 16:9; with 132 px it gives 235x132, gcd 1, label
            // 235:132.
            int max = maxCommonDivisor(width, height);
            int realW = width / max;
            int realH = height / max;
            videoCanvasScale.showText = realW + ":" + realH;
            canvasScales.add(videoCanvasScale);
        }

        // Presets carry a drawable selector but no generated icon or label, and their isVideoScale
        // stays false.
        CanvasScale videoCanvasScale1 = new CanvasScale();
        videoCanvasScale1.iconSrc = R.drawable.btn_canvas_scale_11_selector;
        videoCanvasScale1.scale = 1;
        calculateSize(videoCanvasScale1);
        canvasScales.add(videoCanvasScale1);

        CanvasScale videoCanvasScale2 = new CanvasScale();
        videoCanvasScale2.iconSrc = R.drawable.btn_canvas_scale_45_selector;
        videoCanvasScale2.scale = 4 / 5f;
        calculateSize(videoCanvasScale2);
        canvasScales.add(videoCanvasScale2);

        CanvasScale videoCanvasScale3 = new CanvasScale();
        videoCanvasScale3.iconSrc = R.drawable.btn_canvas_scale_169_selector;
        videoCanvasScale3.scale = 16 / 9f;
        calculateSize(videoCanvasScale3);
        canvasScales.add(videoCanvasScale3);

        CanvasScale videoCanvasScale4 = new CanvasScale();
        videoCanvasScale4.iconSrc = R.drawable.btn_canvas_scale_916_selector;
        videoCanvasScale4.scale = 9 / 16f;
        calculateSize(videoCanvasScale4);
        canvasScales.add(videoCanvasScale4);
        return canvasScales;
    }

    /**
     * 求两个数的最大公约数
     */
    public int maxCommonDivisor(int m, int n) {
        if (m < n) {// 保证m>n,若m<n,则进行数据交换
            int temp = 0;
            temp = m;
            m = n;
            n = temp;
        }
        // Euclid's algorithm: m=256, n=144 gives remainders 112, 32, 16, 0, so 16 is returned. An
        // n of zero makes m % n throw ArithmeticException.
        while (m % n != 0) {// 在余数不为零时，循环执行以下代码
            int temp2 = m % n;
            m = n;
            n = temp2;
        }
        return n;
    }

    public void setListener(OnCanvasScaleListener listener) {
        this.listener = listener;
        // canvasAdapter exists from construction, so the new listener reaches the current adapter
        // at once; later scale-tab rebuilds pick it up from the field.
        canvasAdapter.setListener(listener);
    }

    /**
     * Fits the icon to a 48 dp base: the shorter side stays at the base and the longer side scales
     * by the ratio. With a 144 px base, 4/5 gives 144x180 and 16/9 gives 256x144, while a ratio of
     * exactly 1 keeps a square.
     */
    private void calculateSize(CanvasScale videoCanvasScale) {
        float iconSize = 48.0F;
        int min = SysUtil.dpToPx(getContext(), iconSize);
        int w = min;
        int h = min;
        if (videoCanvasScale.scale > 1) {
            w = Math.round(min * videoCanvasScale.scale);
            h = min;
        } else if (videoCanvasScale.scale < 1) {
            w = min;
            h = Math.round(min / videoCanvasScale.scale);
        }

        videoCanvasScale.width = w;
        videoCanvasScale.height = h;

    }

    public void setTextFace(int id) {
        TextView textView = (TextView) findViewById(id);
    }

    /**
     * One ratio choice. scale is width over height, as calculateSize uses it, and width and height
     * are icon pixels. Video entries use videoIcon and showText, while presets use iconSrc.
     */
    public static class CanvasScale {
        public int iconSrc;
        public float scale;
        public boolean isVideoScale;
        public Bitmap videoIcon;
        public int width;
        public int height;
        public String showText;
    }

    /**
     * One object serves both the tab callbacks and the ratio item clicks passed to CanvasAdapter.
     */
    public interface OnCanvasScaleListener extends CanvasAdapter.OnItemClickListener {
        void onBack();

        void onBgColor();

        void onScale();
    }
}
