/*
 * Empty subclass of Glide's AppGlideModule that adds no options or components.
 */
package com.zenberen.wageplus.others;

import com.bumptech.glide.module.AppGlideModule;

public class MyGlideModule extends AppGlideModule {
}
