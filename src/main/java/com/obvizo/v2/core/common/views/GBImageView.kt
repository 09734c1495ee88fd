/*
 * Open base image view for the app; it adds no behaviour to AppCompatImageView.
 */
package com.obvizo.v2.core.common.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

open class GBImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        AppCompatImageView(context, attrs, defStyleAttr)
