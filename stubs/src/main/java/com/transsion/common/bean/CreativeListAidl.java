// Stand-in for the maker's core library bean: the creatives handed to an SDK client, as JSON.
package com.transsion.common.bean;

import java.util.List;

public class CreativeListAidl {
    private List<CreativeInfo> creatives;

    public CreativeListAidl() {
    }

    public CreativeListAidl(List<CreativeInfo> creatives) {
        this.creatives = creatives;
    }

    public List<CreativeInfo> getCreatives() {
        return creatives;
    }
}
