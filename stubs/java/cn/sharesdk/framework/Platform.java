/*
 * Stand-in for a ShareSDK share platform (not served by any registry): only the members the app
 * calls. Sharing hands the content to the WeChat client, which is not on this machine, so share()
 * logs what would have been shared and reports the failure to the listener through onError.
 */
package cn.sharesdk.framework;

import android.graphics.Bitmap;
import android.util.Log;

public class Platform {

    public static final int SHARE_WEBPAGE = 4;

    private static final String TAG = "ShareSDK";
    private static final int ACTION_SHARE = 1;

    private final String name;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        Log.i(TAG, "share to " + name + ": type=" + params.shareType + " title=" + params.title + " text=" + params.text
                + " url=" + params.url + " image=" + (params.imageData != null ? "bitmap" : params.imageUrl));
        if (listener != null) {
            listener.onError(this, ACTION_SHARE, new IllegalStateException("WeChat is not installed"));
        }
    }

    public static class ShareParams {
        int shareType;
        String title;
        String text;
        String url;
        String imageUrl;
        Bitmap imageData;

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setImageData(Bitmap imageData) {
            this.imageData = imageData;
        }
    }
}
