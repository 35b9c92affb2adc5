// Stand-in for Paging 3's PagingDataAdapter (androidx.paging:paging-runtime, which no registry
// here serves): a RecyclerView adapter over paged items, compared with the given DiffUtil
// callback. The code never submits paged data, so the stand-in holds no way to do so: it starts
// and stays empty. Kotlin, because its caller passes the constructor argument by name.
package androidx.paging

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

abstract class PagingDataAdapter<T : Any, VH : RecyclerView.ViewHolder>(
    private val diffCallback: DiffUtil.ItemCallback<T>
) : RecyclerView.Adapter<VH>() {

    private val items: List<T> = emptyList()

    /** The item at position, or null when there is none. */
    protected fun getItem(position: Int): T? = items.getOrNull(position)

    override fun getItemCount(): Int = items.size
}
