// Stand-in for the huynguyen.hlibs library, written from the app's calls:
// the settings fragment's base, listening to preference changes while resumed.
package huynguyen.hlibs.android.activity

import android.content.SharedPreferences
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat

abstract class HPreferenceFragment : PreferenceFragmentCompat(),
    SharedPreferences.OnSharedPreferenceChangeListener {

    override fun onResume() {
        super.onResume()
        preferenceManager.sharedPreferences?.registerOnSharedPreferenceChangeListener(this)
    }

    override fun onPause() {
        super.onPause()
        preferenceManager.sharedPreferences?.unregisterOnSharedPreferenceChangeListener(this)
    }

    /**
     * Runs callback when the preference with this key is clicked.
     */
    fun registerButton(key: String, callback: Runnable) {
        findPreference<Preference>(key)?.setOnPreferenceClickListener {
            callback.run()
            true
        }
    }

    /**
     * Goes back by closing the activity that holds the settings.
     */
    fun pressBack() {
        activity?.finish()
    }
}
