/*
 * Checks the alias list screen under Robolectric by reading the stored JSON list from ConfigManage
 * after each step. One test adds an alias through the input dialog and then deletes the first row
 * through its context menu. The other checks that entering empty text stores nothing and leaves no
 * dialog showing.
 */
package com.zalroria.myai

import android.view.View
import com.zalroria.myai.ui.ActivityAlias
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AliasTest {
    private val app = SettingsUi.app

    @Test
    fun addAndDeleteAlias() {
        // The list is stored before the screen opens, so "Boss" is row 0 and the new alias is
        // appended after it.
        ConfigManage(app).alias = JSONArray(listOf("Boss"))
        // The screen is reached through the settings entry's intent, the way a user opens it from
        // the settings.
        val a = Robolectric.buildActivity(ActivityAlias::class.java, SettingsUi.entry("conf.edit.aialias")).setup().get()
        a.findViewById<View>(R.id.button_add).performClick()
        SettingsUi.enter("Chief")
        assertEquals("[\"Boss\",\"Chief\"]", ConfigManage(app).alias.toString())
        // Deleting row 0 removes "Boss", which leaves only the alias added above.
        SettingsUi.context(a, SettingsUi.row(a, 0), R.menu.context_alias, R.id.context_delete)
        assertEquals("[\"Chief\"]", ConfigManage(app).alias.toString())
    }

    @Test
    fun emptyAliasIsIgnored() {
        val a = Robolectric.buildActivity(ActivityAlias::class.java).setup().get()
        a.findViewById<View>(R.id.button_add).performClick()
        SettingsUi.enter("")
        // The stored list stays empty, and the check below shows the dialog was closed rather than
        // kept open.
        assertEquals("[]", ConfigManage(app).alias.toString())
        assertFalse(SettingsUi.dialog().isShowing)
    }
}
