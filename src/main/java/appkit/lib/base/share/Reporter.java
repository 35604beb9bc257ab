package appkit.lib.base.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;

import appkit.lib.base.channel.ShareChannel;

/**
 * Sends a saved file straight to one app (no chooser), with an optional title and text.
 */
public class Reporter {
    public static final String FILE_PROVIDER = "com.callerel.videoeditor.fileprovider";

    /**
     * A missing app or a file outside the provider's paths only shows a short notice.
     */
    public static void report(Activity activity, ShareChannel channel, String title, String text, String filePath) {
        try {
            Uri uri = FileProvider.getUriForFile(activity, FILE_PROVIDER, new File(filePath));
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setPackage(channel.getPackageName());
            intent.setType(filePath.toLowerCase().endsWith(".mp4") ? "video/*" : "audio/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            if (title != null && !title.isEmpty()) {
                intent.putExtra(Intent.EXTRA_SUBJECT, title);
            }
            if (text != null && !text.isEmpty()) {
                intent.putExtra(Intent.EXTRA_TEXT, text);
            }
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(intent);
        } catch (Exception e) {
            Log.e("Reporter", "share to " + channel + " failed", e);
            Toast.makeText(activity, "Not installed: " + channel.getPackageName(), Toast.LENGTH_SHORT).show();
        }
    }
}
