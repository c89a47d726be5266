// Stand-in for the CC live SDK's QualityInfo (com.bokecc.sdk.mobile.live.pojo), which no registry
// here serves: one picture quality the stream offers.
package com.bokecc.sdk.mobile.live.pojo;

public class QualityInfo {
    private final int quality;
    private final String desc;

    public QualityInfo(int quality, String desc) {
        this.quality = quality;
        this.desc = desc;
    }

    public int getQuality() {
        return quality;
    }

    public String getDesc() {
        return desc;
    }
}
