// Stand-in for the maker's core library bean: an SDK client app, known by package and signing-certificate SHA-1.
package com.transsion.common.bean;

public class SdkAppID {
    private String pkgName;
    private String signSha1;
    private int codeVersion;

    public SdkAppID() {
    }

    public SdkAppID(String pkgName, String signSha1) {
        this.pkgName = pkgName;
        this.signSha1 = signSha1;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getSignSha1() {
        return signSha1;
    }

    public void setSignSha1(String signSha1) {
        this.signSha1 = signSha1;
    }

    public int getCodeVersion() {
        return codeVersion;
    }

    public void setCodeVersion(int codeVersion) {
        this.codeVersion = codeVersion;
    }
}
