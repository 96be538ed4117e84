package com.transsion.appupdate.utils;

import android.support.v4.content.FileProvider;

/**
 * A dedicated subclass lets this module declare its own provider entry and authority apart from
 * any other FileProvider in the app.
 */
public class TmsFileProvider extends FileProvider {

}
