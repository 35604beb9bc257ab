package com.callerel.videoeditor.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.callerel.videoeditor.R;

/**
 * Tells the user there is no network, with its picture, and offers to open the Wi-Fi settings or
 * cancel; the host decides what each button does.
 */
public class ConnectWifiDialog extends Dialog {
    private ConnWifiInterface connWifiListener;

    public ConnectWifiDialog(Context context, int themeRes, Bitmap image) {
        super(context, themeRes);
        setContentView(R.layout.dialog_connect_wifi);
        ((ImageView) findViewById(R.id.img_no_internet)).setImageBitmap(image);
        findViewById(R.id.btn_conn_wifi).setOnClickListener(v -> {
            if (connWifiListener != null) {
                connWifiListener.onClickConnWifi();
            }
        });
        findViewById(R.id.btn_conn_cancel).setOnClickListener(v -> {
            if (connWifiListener != null) {
                connWifiListener.onClickCancel();
            }
        });
    }

    public void setConnWifiListener(ConnWifiInterface connWifiListener) {
        this.connWifiListener = connWifiListener;
    }

    public interface ConnWifiInterface {
        void onClickConnWifi();

        void onClickCancel();
    }
}
