/*
 * Hosts the settings fragment under a collapsing app bar and routes both the toolbar's back arrow
 * and the system back key to that fragment's pressBack.
 */
package com.zalroria.myai.ui

import android.content.res.Resources
import android.os.Bundle

import com.zalroria.myai.R
import com.zalroria.myai.databinding.ActivitySettingsBinding
import com.zalroria.myai.fragments.FragmentSettings

import huynguyen.hlibs.android.activity.HActivity

class ActivityOptions : HActivity() {
    private lateinit var bindingLayout: ActivitySettingsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bindingLayout = ActivitySettingsBinding.inflate(layoutInflater)
        setContentView(bindingLayout.root)
        notificationPadding(bindingLayout.fragmentSettings)
        bindingLayout.toolbar.setNavigationOnClickListener {
            pressBack()
        }
        bindingLayout.appbar.setExpanded(false, true)
        bindingLayout.collapsingLayout.layoutParams.let { params ->
            if (isEnableOneUI()) {
                // Same header sizing as the alias screen: 260 dp when isEnableOneUI is true,
                // otherwise 52 dp, converted with the system density.
                params.height = (260 * Resources.getSystem().displayMetrics.density).toInt()
            } else {
                params.height = (52 * Resources.getSystem().displayMetrics.density).toInt()
            }
            bindingLayout.collapsingLayout.layoutParams = params
        }
    }

    fun pressBack() {
        (supportFragmentManager.findFragmentById(R.id.fragment_settings) as FragmentSettings).pressBack()
    }

    /**
     * super is not called, so the activity does not close here; what back does is left to
     * FragmentSettings.pressBack.
     */
    override fun onBackPressed() {
        pressBack()
    }
}
