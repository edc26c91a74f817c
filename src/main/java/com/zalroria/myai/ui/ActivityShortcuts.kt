/*
 * Keeps a user-edited list of text snippets in `configManage.shortcuts` as a JSON array and shows
 * them as cards. A long press opens a context menu that either pins the snippet as a dynamic
 * launcher shortcut or deletes it. Every edit reads the whole array, changes it, assigns it back,
 * then calls `updateRecycleView`, which rebuilds the adapter from storage. The long-click listener
 * must store the item's text in `mSelectedItemData` before the menu handler runs, since the
 * handler reads only that field.
 */
package com.zalroria.myai.ui

import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.view.ContextMenu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import com.zalroria.myai.ConfigManage
import com.zalroria.myai.MainActivity
import com.zalroria.myai.R
import com.zalroria.myai.databinding.ActivityShortcutsBinding
import huynguyen.hlibs.android.activity.HActivity
import huynguyen.hlibs.android.dialog.InputDialog
import huynguyen.hlibs.android.helper.Ui
import huynguyen.hlibs.android.list.LazyCardViewAdapter
import org.json.JSONArray

class ActivityShortcuts : HActivity() {
    /**
     * Text of the last long-pressed card, read by `onContextItemSelected`; the empty string means
     * nothing has been selected yet.
     */
    var mSelectedItemData:String = ""
    lateinit var configManage: ConfigManage
    private lateinit var bindingLayout: ActivityShortcutsBinding
    lateinit var shotcutsAdaptor: LazyCardViewAdapter<String>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        configManage = ConfigManage(this)
        bindingLayout = ActivityShortcutsBinding.inflate(layoutInflater)
        // The bind callback keeps the snippet in the view tag so the long-click listener can read
        // it back; returning false leaves the long click unconsumed, so the context menu
        // registered on the same view still opens.
        shotcutsAdaptor = LazyCardViewAdapter(R.layout.item_shotcuts, {element, position, data ->
            element.tag = data
            element.findViewById<TextView>(R.id.textView).text = data
            element.setOnCreateContextMenuListener(this)
            element.setOnLongClickListener {
                mSelectedItemData = it.tag.toString()
                false
            }
        })
        setContentView(bindingLayout.root)
        bindingLayout.toolbar.setNavigationOnClickListener {
            finish()
        }
        bindingLayout.appbar.setExpanded(false, true)
        val layoutParams = bindingLayout.collapsingLayout.layoutParams
        if (isEnableOneUI) {
            // Collapsing area height is 260 dp with One UI and 52 dp otherwise, in pixels; at
            // density 2.75 that is 715 px or 143 px.
            layoutParams.height = (260 * Resources.getSystem().displayMetrics.density).toInt()
        } else {
            layoutParams.height = (52 * Resources.getSystem().displayMetrics.density).toInt()
        }
        bindingLayout.collapsingLayout.layoutParams = layoutParams

        bindingLayout.buttonAdd.setOnClickListener {
            InputDialog.showGetStringInput(this, getString(R.string.enter_shortcut_content), "", {
                // Empty input is ignored, but duplicates are not checked, so the same text can be
                // stored more than once.
                if (it != "") {
                    val shotcuts = configManage.shortcuts
                    shotcuts.put(it)
                    configManage.shortcuts = shotcuts
                    updateRecycleView()
                }
                true
            })
        }
        bindingLayout.toolbar.setOnMenuItemClickListener {
            true
        }
        bindingLayout.recyclerView.adapter = shotcutsAdaptor
        updateRecycleView()
    }
    override fun onCreateContextMenu(menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo?) {
        menuInflater.inflate(R.menu.context_shortcuts, menu)
    }
    override fun onContextItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.context_add_context -> {
                if (mSelectedItemData != "") {
                    val id = mSelectedItemData
                    val shortcutIntent = Intent(this, MainActivity::class.java)
                    shortcutIntent.setPackage(packageName)
                    shortcutIntent.action = "dynamic-shortcuts"
                    shortcutIntent.putExtra(Intent.EXTRA_TEXT, id)
                    // The snippet doubles as the shortcut id and both labels, so pushing the same
                    // text again reuses that id; `MainActivity` receives the text as EXTRA_TEXT
                    // with action "dynamic-shortcuts".
                    val shortcut: ShortcutInfoCompat = ShortcutInfoCompat.Builder(this,id)
                        .setShortLabel(id)
                        .setLongLabel(id)
                        .setIntent(shortcutIntent)
                        .setIcon(IconCompat.createWithResource(this, R.mipmap.ic_launcher))
                        .build()

                    ShortcutManagerCompat.pushDynamicShortcut(this, shortcut)
                    Ui.Toast(this, getString(R.string.dynamic_shortcut_added))
                }
            }
            R.id.context_delete -> {
                if (mSelectedItemData != "") {
                    val shotcuts = configManage.shortcuts
                    // Builds a new array from every entry not equal to the selection, so all
                    // copies of a duplicated snippet are removed at once.
                    val filteredArray = JSONArray()
                    for (i in 0 until shotcuts.length()) {
                        if (shotcuts.get(i) != mSelectedItemData) {
                            filteredArray.put(shotcuts.get(i))
                        }
                    }
                    configManage.shortcuts = filteredArray
                    updateRecycleView()
                }
            }
        }
        // Reports every menu item as handled, including ids not matched above.
        return true
    }
    /**
     * Replaces the adapter contents with the stored entries as strings and redraws the whole list;
     * calling it with an empty array clears the list.
     */
    fun updateRecycleView() {
        shotcutsAdaptor.mDataset.clear()
        val shotcuts = configManage.shortcuts
        for (i in 0 until shotcuts.length()) {
            shotcutsAdaptor.mDataset.add(shotcuts.get(i).toString())
        }
        shotcutsAdaptor.notifyDataSetChanged()
    }
}
