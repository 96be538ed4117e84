/*
 * Marker interface with no methods, so AppItem and InfoItem can share one list element type.
 */
package com.transsion.appupdate.entity;

public interface ListItem {

}
