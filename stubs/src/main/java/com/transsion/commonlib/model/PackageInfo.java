// Stand-in for the maker's common library: one recently used app reported by an SDK client.
package com.transsion.commonlib.model;

public class PackageInfo {
    public String packageName;
    public long currentTime;
}
