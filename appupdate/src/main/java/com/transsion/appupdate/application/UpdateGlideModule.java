/*
 * Empty AppGlideModule marked with @GlideModule, which lets Glide's annotation processor generate
 * the app's Glide API.
 */
package com.transsion.appupdate.application;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public class UpdateGlideModule extends AppGlideModule {

}
