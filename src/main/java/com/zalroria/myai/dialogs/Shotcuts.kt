/*
 * Shows the saved shortcuts from ConfigManage.shortcuts in a bottom sheet that opens fully
 * expanded. onCreateView creates the adapter and loads the rows through updateRecycleView.
 * Selecting a row sends that row's text to callback and dismisses the sheet.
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
import com.zalroria.myai.databinding.DialogShotcutsBinding
import huynguyen.hlibs.android.list.LazyCardViewAdapter
import huynguyen.hlibs.java.A
import huynguyen.hlibs.java.A2

class Shotcuts(val callback : A<String>) : BottomSheetDialogFragment() {
    // The fragment manager recreates a restored sheet through this constructor; a pick there
    // only closes it.
    constructor() : this(A<String> { })

    /**
     * These are only assigned in onCreateView when context is non-null; using updateRecycleView
     * earlier fails with UninitializedPropertyAccessException.
     */
    lateinit var binding: DialogShotcutsBinding
    lateinit var shotcutsAdaptor : LazyCardViewAdapter<String>
    lateinit var configManage : ConfigManage

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DialogShotcutsBinding.inflate(inflater, container, false)
        if (context != null){
            configManage = ConfigManage(requireContext())
            // Called for each bound row; the text, tag and listener are replaced on every bind, so
            // a reused view reports the shortcut it is showing now.
            shotcutsAdaptor = LazyCardViewAdapter(R.layout.item_shotcuts, A2 { view, position, shortcut ->
                view.findViewById<TextView>(R.id.textView).text = shortcut
                view.tag = shortcut
                view.setOnClickListener {
                    callback.a(it.tag.toString())
                    dismiss()
                }
            })
            binding.recyclerView.adapter = shotcutsAdaptor
            updateRecycleView()
        }
        // Retaining the instance across configuration changes keeps the constructor's callback in
        // use after the activity is recreated.
        retainInstance = true
        return binding.root
    }

    fun updateRecycleView(){
        // Emptying the dataset first makes each call a full reload from preferences; a stored
        // array of three entries gives three rows, never duplicates.
        shotcutsAdaptor.mDataset.clear()
        val jsonArray = configManage.shortcuts
        for (i in 0 until jsonArray.length()) {
            // Entries that are not strings become text through toString, so a stored true shows as
            // "true".
            shotcutsAdaptor.mDataset.add(jsonArray.get(i).toString())
        }
        shotcutsAdaptor.notifyDataSetChanged()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val bottomSheetDialog = dialog as BottomSheetDialog
        // Setting the state before returning makes the sheet open at full height rather than
        // peeking.
        bottomSheetDialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
        return bottomSheetDialog
    }
}
