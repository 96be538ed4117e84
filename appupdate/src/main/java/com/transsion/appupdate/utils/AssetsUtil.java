/*
 * Empty class marked deprecated; it holds no members.
 */
package com.transsion.appupdate.utils;

@Deprecated
public class AssetsUtil {
}
