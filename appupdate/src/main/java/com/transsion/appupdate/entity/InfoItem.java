/*
 * Plain holder for a count and three display flags, which are set once through the constructor and
 * printed by toString; implementing ListItem lets it sit in the same list as AppItem.
 */
package com.transsion.appupdate.entity;

public class InfoItem implements ListItem{
    public int count;
    public boolean showUpdate;
    public boolean isUpdate;
    public boolean showdetails;

    public InfoItem(int count, boolean showUpdate, boolean isUpdate, boolean showdetails) {
        this.count = count;
        this.showUpdate = showUpdate;
        this.isUpdate = isUpdate;
        this.showdetails = showdetails;
    }

    @Override
    public String toString() {
        return "InfoItem{" +
                "count=" + count +
                ", showUpdate=" + showUpdate +
                ", isUpdate=" + isUpdate +
                ", showdetails=" + showdetails +
                '}';
    }
}
