// Stand-in for the aigestudio downloader library, which can't be had here: one extra request header.
package cn.aigestudio.downloader.bizs;

public class DLHeader {
    public final String key;
    public final String value;

    public DLHeader(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
