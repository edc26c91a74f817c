package com.zalroria.myai.helper

import android.content.Context
import android.os.BatteryManager

/**
 * Phone state that the answer commands send back to the page.
 */
class PhoneHelper(val context: Context) {
    /**
     * Battery level in percent.
     */
    val bat: Int
        get() = (context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager)
            .getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
}
