package appkit.lib.base.channel;

/**
 * The apps a saved work can be sent to, each by its package name.
 */
public enum ShareChannel {
    YOUTUBE("com.google.android.youtube"),
    INSTAGRAM("com.instagram.android"),
    WHATSAPP("com.whatsapp"),
    WEICHAT("com.tencent.mm"),
    WEIBO("com.sina.weibo"),
    YOUKU("com.youku.phone");

    private final String packageName;

    ShareChannel(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
