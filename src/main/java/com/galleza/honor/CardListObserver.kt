/*
 * Applies each card-list value from the view model to the HonorCardView. It sets the visibility of
 * the header and change controls, and reports the view's visibility through showStateListener. It
 * then stores the result as the view's personalCard and creates or refreshes the list adapter. A
 * value whose result is null leaves the view untouched.
 */
package com.galleza.honor

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.galleza.honor.viewmodel.CardLiveData
import com.quavatro.cyvozo.R

internal class CardListObserver(private val cardView: HonorCardView) : Observer<CardLiveData?> {
    override fun onChanged(card: CardLiveData?) {
        handleCardState(card)
    }

    fun handleCardState(card: CardLiveData?) {
        // The value itself is assumed non-null, so a null value throws here.
        val result = card!!.result
        if (result != null) {
            // For the user's own cards, bindCard handles the header, and it also takes the current
            // edit state and the red point into account.
            if (card.isSelf) {
                cardView.bindCard(result)
                cardView.showStateListener?.invoke(View.VISIBLE)
            } else {
                // For another user, an empty list hides the whole header and tells the listener
                // GONE. Otherwise the count is shown, but the change controls stay INVISIBLE,
                // which keeps their space without offering them.
                if (result.cardData.isEmpty()) {
                    cardView.findViewById<Group>(R.id.card_change_group).visibility = View.GONE
                    cardView.findViewById<TextView>(R.id.honor_card_title).visibility = View.GONE
                    cardView.findViewById<TextView>(R.id.honor_card_owned_size).visibility = View.GONE
                    cardView.showStateListener?.invoke(View.GONE)
                } else {
                    cardView.findViewById<Group>(R.id.card_change_group).visibility = View.INVISIBLE
                    cardView.findViewById<TextView>(R.id.honor_card_title).visibility = View.VISIBLE
                    cardView.findViewById<TextView>(R.id.honor_card_owned_size).visibility = View.VISIBLE
                    cardView.findViewById<TextView>(R.id.honor_card_owned_size).text =
                        "(共点亮${result.ownedCardSize}张荣誉卡)"
                    cardView.showStateListener?.invoke(View.VISIBLE)
                }
                cardView.findViewById<TextView>(R.id.card_change_finish_tv).visibility = View.GONE
            }

            // This must be assigned before the adapter is created or notified, because CardAdapter
            // reads personalCard for its item count and items.
            cardView.personalCard = result

            val recyclerView = cardView.findViewById<RecyclerView>(R.id.card_list)
            val adapter = recyclerView.adapter
            // The first result creates the adapter, and later results reuse it with a full
            // refresh.
            if (adapter != null) {
                adapter.notifyDataSetChanged()
            } else {
                recyclerView.adapter = cardView.CardAdapter()
            }
        }
    }
}
