// Stand-in for the maker's core library bean: one image of a creative or app (JSON id, url, md5; the rest is local).
package com.transsion.common.bean;

public class ImgInfo {
    private int id;
    private String url;
    private String md5;
    private String type;
    private int weight;
    private String network;
    private String cachedFilePath;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public String getCachedFilePath() {
        return cachedFilePath;
    }

    public void setCachedFilePath(String cachedFilePath) {
        this.cachedFilePath = cachedFilePath;
    }
}
