// Stand-in for the platform-internal PackageHelper (absent from the SDK 35 jar): the installed size of a package.
package com.android.internal.content;

import android.content.pm.PackageParser;

import java.io.File;
import java.io.IOException;

public class PackageHelper {
    /**
     * The total size of the package's files: the base APK and every split. Native libraries and
     * the forward-lock copy are not counted here.
     */
    public static long calculateInstalledSize(PackageParser.PackageLite pkg, boolean isForwardLocked,
            String abiOverride) throws IOException {
        // abiOverride and isForwardLocked go unused here, unlike in the platform.
        long size = 0;
        for (String codePath : pkg.getAllCodePaths()) {
            File file = new File(codePath);
            if (!file.isFile()) {
                throw new IOException("missing package file " + codePath);
            }
            size += file.length();
        }
        return size;
    }
}
