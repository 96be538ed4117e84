/*
 * Holds an ad configuration as plain mutable fields with getters and setters whose names keep the
 * snake_case spelling, for example getAd_interval. A top-level object carries display settings
 * plus a list of per-package entries. Each entry is an IncludePackagesBean with a package name,
 * id, class name and its own interval.
 */
package com.transsion.appupdate.jupiter.model;

import java.util.List;

public class ConfigInfo {

    /**
     * A double here but an int in IncludePackagesBean, so a per-package interval cannot hold a
     * fraction such as 1.5.
     */
    private double ad_interval;
    private boolean is_show_ad_label;
    private int ad_duration;
    private boolean is_include_strategy;
    private int click_respond_strategy;
    /**
     * If passed to AdvertiseStrategyFactory.getAdvertiseStrategy, values other than 0, 1 and 2
     * fall back to the card layout.
     */
    private int layout_type;
    /**
     * Null until set, while the primitive fields default to 0 or false when never set.
     */
    private List<IncludePackagesBean> include_packages;

    public double getAd_interval() {
        return ad_interval;
    }

    public void setAd_interval(double ad_interval) {
        this.ad_interval = ad_interval;
    }

    public boolean isIs_show_ad_label() {
        return is_show_ad_label;
    }

    public void setIs_show_ad_label(boolean is_show_ad_label) {
        this.is_show_ad_label = is_show_ad_label;
    }

    public int getAd_duration() {
        return ad_duration;
    }

    public void setAd_duration(int ad_duration) {
        this.ad_duration = ad_duration;
    }

    public boolean isIs_include_strategy() {
        return is_include_strategy;
    }

    public void setIs_include_strategy(boolean is_include_strategy) {
        this.is_include_strategy = is_include_strategy;
    }

    public int getClick_respond_strategy() {
        return click_respond_strategy;
    }

    public void setClick_respond_strategy(int click_respond_strategy) {
        this.click_respond_strategy = click_respond_strategy;
    }

    public int getLayout_type() {
        return layout_type;
    }

    public void setLayout_type(int layout_type) {
        this.layout_type = layout_type;
    }

    /**
     * Returns the stored list reference itself, so a caller that modifies it changes this object's
     * state.
     */
    public List<IncludePackagesBean> getInclude_packages() {
        return include_packages;
    }

    public void setInclude_packages(List<IncludePackagesBean> include_packages) {
        this.include_packages = include_packages;
    }

    /**
     * Static nested, so it can be created without a ConfigInfo instance; pkg and classname stay
     * null until set.
     */
    public static class IncludePackagesBean {

        private String pkg;
        private int id;
        private int ad_interval;
        private String classname;

        public int getAd_interval() {
            return ad_interval;
        }

        public void setAd_interval(int ad_interval) {
            this.ad_interval = ad_interval;
        }

        public String getClassname() {
            return classname;
        }

        public void setClassname(String classname) {
            this.classname = classname;
        }

        public String getPkg() {
            return pkg;
        }

        public void setPkg(String pkg) {
            this.pkg = pkg;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }
    }
}
