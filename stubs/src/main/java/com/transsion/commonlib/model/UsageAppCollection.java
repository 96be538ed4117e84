// Stand-in for the maker's common library: the recent-app-usage list reported by SDK clients, as {"data":[...]}.
package com.transsion.commonlib.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UsageAppCollection {
    public List<PackageInfo> data = new ArrayList<>();

    // Drops entries without a package name, which the readers of the merged list rely on.
    public void filterPackageInfo() {
        Iterator<PackageInfo> iterator = data.iterator();
        while (iterator.hasNext()) {
            PackageInfo info = iterator.next();
            if (info == null || TextUtils.isEmpty(info.packageName)) {
                iterator.remove();
            }
        }
    }
}
