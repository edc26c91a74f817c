// Stand-in for the huynguyen.hlibs library, written from the app's calls:
// a RecyclerView adapter that inflates one layout per row and lets the caller bind it.
package huynguyen.hlibs.android.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import huynguyen.hlibs.java.A2

class LazyCardViewAdapter<T>(
    val layoutId: Int,
    val fBindView: A2<View, Int, T>
) : RecyclerView.Adapter<LazyCardViewAdapter.ViewHolder>() {
    /**
     * The rows' items; callers change it and then call notifyDataSetChanged.
     */
    val mDataset: MutableList<T> = ArrayList()

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        fBindView.a(holder.itemView, position, mDataset[position])
    }

    override fun getItemCount(): Int {
        return mDataset.size
    }
}
