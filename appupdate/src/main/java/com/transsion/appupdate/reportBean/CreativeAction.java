/*
 * Declares an empty class with no fields or methods.
 */
package com.transsion.appupdate.reportBean;

public class CreativeAction {
}
