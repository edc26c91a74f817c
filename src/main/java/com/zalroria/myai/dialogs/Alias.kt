/*
 * Shows the saved aliases from ConfigManage.alias as a list in a bottom sheet that opens fully
 * expanded. onCreateView builds the adapter and fills it through updateRecycleView. Tapping a row
 * passes that row's text to callback and then closes the sheet.
 */
package com.zalroria.myai.dialogs

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zalroria.myai.ConfigManage
import com.zalroria.myai.R
import com.zalroria.myai.databinding.DialogAliasBinding
import huynguyen.hlibs.android.list.LazyCardViewAdapter
import huynguyen.hlibs.java.A
import huynguyen.hlibs.java.A2

class Alias(val callback : A<String>) : BottomSheetDialogFragment() {
    // The fragment manager recreates a restored sheet through this constructor; a pick there
    // only closes it.
    constructor() : this(A<String> { })

    /**
     * Set only inside onCreateView when a context exists, so calling updateRecycleView before that
     * throws UninitializedPropertyAccessException.
     */
    lateinit var binding: DialogAliasBinding
    lateinit var aliasAdaptor : LazyCardViewAdapter<String>
    lateinit var configManage : ConfigManage

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DialogAliasBinding.inflate(inflater, container, false)
        if (context != null){
            configManage = ConfigManage(requireContext())
            // Runs on every bind, replacing the text, tag and click listener, so a recycled row
            // always reports the alias it currently shows.
            aliasAdaptor = LazyCardViewAdapter(R.layout.item_shotcuts, A2 { view, position, alias ->
                view.findViewById<TextView>(R.id.textView).text = alias
                view.tag = alias
                view.setOnClickListener {
                    callback.a(it.tag.toString())
                    dismiss()
                }
            })
            binding.recyclerView.adapter = aliasAdaptor
            updateRecycleView()
        }
        // Keeps this instance across configuration changes, so the callback given to the
        // constructor is still the one used after a rotation.
        retainInstance = true
        return binding.root
    }

    fun updateRecycleView(){
        // Clears the list before refilling, so repeated calls replace the rows instead of
        // appending; a stored array of two strings yields exactly two rows.
        aliasAdaptor.mDataset.clear()
        val jsonArray = configManage.alias
        for (i in 0 until jsonArray.length()) {
            // toString turns entries that are not strings into text, so a stored number 5 appears
            // as "5".
            aliasAdaptor.mDataset.add(jsonArray.get(i).toString())
        }
        aliasAdaptor.notifyDataSetChanged()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val bottomSheetDialog = dialog as BottomSheetDialog
        // Opening expanded shows a long list without the user having to drag the sheet up first.
        bottomSheetDialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
        return bottomSheetDialog
    }
}
