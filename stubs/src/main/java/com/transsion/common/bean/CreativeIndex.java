// Stand-in for the maker's core library bean: a creative's id and version.
package com.transsion.common.bean;

public class CreativeIndex {
    private int creativeID;
    private long creativeVersion;

    public int getCreativeID() {
        return creativeID;
    }

    public void setCreativeID(int creativeID) {
        this.creativeID = creativeID;
    }

    public long getCreativeVersion() {
        return creativeVersion;
    }

    public void setCreativeVersion(long creativeVersion) {
        this.creativeVersion = creativeVersion;
    }
}
