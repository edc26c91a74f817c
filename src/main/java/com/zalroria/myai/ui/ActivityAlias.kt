/*
 * Shows a list of alias strings kept in ConfigManage.alias as a JSONArray and lets the user add or
 * delete entries. Each change reads the whole array, edits it, assigns it back through the
 * property, then calls updateRecycleView, which rebuilds the adapter's dataset from that same
 * property. Deleting takes two steps: a long press stores the row's text in mSelectedItemData, and
 * the context menu that follows acts on that stored value.
 */
package com.zalroria.myai.ui

import android.content.res.Resources
import android.os.Bundle
import android.view.ContextMenu
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import com.zalroria.myai.ConfigManage
import com.zalroria.myai.R
import com.zalroria.myai.databinding.ActivityAliasBinding

import huynguyen.hlibs.android.activity.HActivity
import huynguyen.hlibs.android.dialog.InputDialog
import huynguyen.hlibs.android.list.LazyCardViewAdapter
import huynguyen.hlibs.java.F1

import org.json.JSONArray

class ActivityAlias : HActivity() {
    private lateinit var bindingLayout: ActivityAliasBinding
    lateinit var configManage: ConfigManage
    lateinit var aliasAdaptor: LazyCardViewAdapter<String>
    /**
     * Text of the row last long-pressed; it stays empty until the first long press, and the delete
     * action does nothing while it is empty.
     */
    var mSelectedItemData = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        configManage = ConfigManage(this)
        bindingLayout = ActivityAliasBinding.inflate(layoutInflater)
        aliasAdaptor =
            LazyCardViewAdapter(
                R.layout.item_shotcuts,
                fBindView = { holder, position, alias ->
                    holder.tag = alias
                    holder.findViewById<TextView>(R.id.textView).text = alias
                    holder.setOnCreateContextMenuListener(this)
                    // Remember which alias was long-pressed for the context menu
                    holder.setOnLongClickListener {
                        mSelectedItemData = it.tag.toString()
                        // Returning false leaves the long press unhandled, so the view goes on to
                        // open its context menu after the value is stored.
                        return@setOnLongClickListener false
                    }
                }
            )
        setContentView(bindingLayout.root)
        bindingLayout.toolbar.setNavigationOnClickListener {
            finish()
        }
        bindingLayout.appbar.setExpanded(false, true)
        bindingLayout.collapsingLayout.layoutParams.let { params ->
            if (isEnableOneUI()) {
                // Heights are given in dp and scaled by the system density: at density 2.0 the
                // tall header is 520 px and the flat one 104 px.
                params.height = (260 * Resources.getSystem().displayMetrics.density).toInt()
            } else {
                params.height = (52 * Resources.getSystem().displayMetrics.density).toInt()
            }
            bindingLayout.collapsingLayout.layoutParams = params
        }
        bindingLayout.buttonAdd.setOnClickListener {
            InputDialog.showGetStringInput(this, getString(R.string.enter_alia_content), "", F1<Boolean, String> {
                // An empty entry is dropped; a repeated one is appended again, so the same alias
                // can appear more than once.
                if (it != "") {
                    val existAlia = configManage.alias
                    existAlia.put(it)
                    configManage.alias = existAlia
                    updateRecycleView()
                }
                return@F1 true
            })
        }
        bindingLayout.toolbar.setOnMenuItemClickListener {

            return@setOnMenuItemClickListener true
        }
        bindingLayout.recyclerView.adapter = aliasAdaptor
        updateRecycleView()
    }

    override fun onCreateContextMenu(menu: ContextMenu?, v: View?, menuInfo: ContextMenu.ContextMenuInfo?) {
        this.menuInflater.inflate(R.menu.context_alias, menu)
    }

    override fun onContextItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.context_delete -> {
                if (mSelectedItemData != "") {
                    val existAlia = configManage.alias
                    val newAlia = JSONArray()
                    for (i in 0 until existAlia.length()) {
                        // Every entry equal to the selected text is skipped, so deleting "a" from
                        // [a, b, a] leaves [b].
                        if (existAlia[i] != mSelectedItemData) {
                            newAlia.put(existAlia[i])
                        }
                    }
                    configManage.alias = newAlia
                    updateRecycleView()
                }
            }
        }
        return true
    }

    fun updateRecycleView() {
        // Clearing first makes each call a full rebuild in array order rather than an append to
        // the old rows.
        aliasAdaptor.mDataset.clear()
        val existAlia = configManage.alias
        for (i in 0 until existAlia.length()) {
            aliasAdaptor.mDataset.add(existAlia[i].toString())
        }
        aliasAdaptor.notifyDataSetChanged()
    }
}
