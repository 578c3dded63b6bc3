package utils

import android.content.Context
import app.util.LocaleUtils

/** Whether the context lays out right to left. */
fun Context.isRtl(): Boolean = LocaleUtils.isRtlLayout(this)
