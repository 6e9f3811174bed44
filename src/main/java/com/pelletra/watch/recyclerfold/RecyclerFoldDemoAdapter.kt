/*
 * Binds a fixed list of RecyclerFoldDemoCard values to card views inflated from
 * item_recycler_fold_card. Each view holder looks up its root card and three text views once, when
 * it is created. bind then sets the view height from heightDp, tints the card with accentColor and
 * fills in the tag, title and body. The list is never changed after construction, so the item
 * count stays the same.
 */
package com.pelletra.watch.recyclerfold

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.RecyclerView
import com.pelletra.watch.R
import com.google.android.material.card.MaterialCardView

class RecyclerFoldDemoAdapter(
    private val items: List<RecyclerFoldDemoCard>
) : RecyclerView.Adapter<RecyclerFoldDemoAdapter.FoldCardViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FoldCardViewHolder {
        // Inflating against parent without attaching gives the root RecyclerView.LayoutParams, a
        // MarginLayoutParams subclass, which the cast in bind depends on.
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_recycler_fold_card, parent, false)
        return FoldCardViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: FoldCardViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size

    class FoldCardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The layout's root view must be a MaterialCardView, or this cast throws
         * ClassCastException.
         */
        private val cardView: MaterialCardView = itemView as MaterialCardView
        private val tagView: TextView = itemView.findViewById(R.id.foldCardTag)
        private val titleView: TextView = itemView.findViewById(R.id.foldCardTitle)
        private val bodyView: TextView = itemView.findViewById(R.id.foldCardBody)

        fun bind(item: RecyclerFoldDemoCard) {
            itemView.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                // The height is set on every bind because holders are reused for cards of
                // different heights. For example, 236 dp at density 2.0 gives 472 px.
                height = itemView.context.dp(item.heightDp)
            }
            cardView.backgroundTintList = ColorStateList.valueOf(item.accentColor)
            tagView.text = item.tag
            titleView.text = item.title
            bodyView.text = item.body
        }
    }
}

/**
 * The result is truncated toward zero. For example, 194 dp at density 1.75 is 339.5, which becomes
 * 339 px.
 */
private fun Context.dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()
