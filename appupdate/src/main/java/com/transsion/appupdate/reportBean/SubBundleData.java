/*
 * Declares getBundle, which each report class implements to flatten its fields.
 */
package com.transsion.appupdate.reportBean;

import android.os.Bundle;

/**
 * 包含bundle的data数据
 */

public interface SubBundleData {

    Bundle getBundle();
}
