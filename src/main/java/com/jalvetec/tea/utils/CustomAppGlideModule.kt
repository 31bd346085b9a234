/*
 * Declares the app's Glide module for annotation processing, with no custom options.
 */
package com.jalvetec.tea.utils

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

@GlideModule
class CustomAppGlideModule : AppGlideModule()
