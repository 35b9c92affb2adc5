/*
 * Shows a screen where the user converts lucky points and sees a horizontal list of decorations.
 * onCreate builds the views, then subscribes to four LiveData streams on MineConvertViewModel,
 * then asks that view model to load the decoration config and the lucky points. Results come back
 * through the observers, which fill the text views and the adapter. The convert button starts an
 * exchange, and each exchange result reloads only the decoration config. The converting flag shows
 * or hides a loading dialog.
 */
package com.quavatro.cyvozo.business.user.account.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.galleza.common.ui.app.annotation.ActivityConfig
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.display.DensityUtil
import com.quavatro.cyvozo.base.ui.recycleview.SafeLinearLayoutManager
import com.quavatro.cyvozo.base.utils.android.ClickUtils
import com.quavatro.cyvozo.base.utils.ContextUtils
import com.quavatro.cyvozo.business.user.account.entity.DecorateConfigModel
import com.quavatro.cyvozo.business.user.account.entity.GiftExchangeResultModel
import com.quavatro.cyvozo.business.user.account.entity.MyLuckyPointModel
import com.quavatro.cyvozo.business.user.account.ui.adapter.MyConvertDecorateAdapter
import com.quavatro.cyvozo.business.user.account.ui.view.MyConvertViewDecoration
import com.quavatro.cyvozo.business.user.account.ui.viewmodel.MineConvertViewModel
import com.quavatro.cyvozo.common.widget.base.OnePageSwipebackActivity
import com.quavatro.cyvozo.common.widget.dialog.InkeLoadingDialog
import com.quavatro.cyvozo.common.widget.view.GlobalTitleBar

@ActivityConfig(translucentStatusBar = true, darkStatusBarFont = true, fitsSystemWindows = true)
class MineConvertActivity : OnePageSwipebackActivity() {


    /**
     * Assigned in initViewModels, so any access before that call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var activityViewModel: MineConvertViewModel

    /**
     * Built on the first converting emission and reused for every later one.
     */
    private var loadingDialog : InkeLoadingDialog? = null

    private var decorateAdapter : MyConvertDecorateAdapter? = null

    companion object {

        /**
         * Launches the screen with a plain Intent carrying no extras.
         */
        fun start(context: Context) {
            val intent = Intent(context, MineConvertActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Left empty because the layout and setup are done in onCreate.
     */
    override fun initContent() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mine_score)

        // initViewModels must run before the two load calls below, because they read the lateinit
        // field. The button click only reads that field when it fires, so setting up views first
        // is fine.
        initViews()
        initViewModels()



        activityViewModel.loadDecorateConfig()

        activityViewModel.loadLuckyPoint()

    }

    private fun initViews() {
        val leftBackBtn = this.findViewById<GlobalTitleBar>(R.id.toolbar)
        leftBackBtn.setTitle(ContextUtils.getString(R.string.convert))
        leftBackBtn.setOnClick(object : GlobalTitleBar.BackClickListener {
            override fun onBack() {
                finish()
            }
        })

        findViewById<TextView>(R.id.ivCovertHoe).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                // Drops taps that the shared fast-double-click check treats as repeats, so one
                // press cannot start two exchanges.
                if(ClickUtils.isFastDoubleClick(findViewById<TextView>(R.id.ivCovertHoe))){
                    return
                }

                // Nothing is updated directly here; the exchange result arrives through
                // exchangeResultLiveData, and its observer reloads the decoration list.
                activityViewModel.exchangeLuckyPoint()
            }
        })

        //我的装饰兑换
        val linearLayoutManager = SafeLinearLayoutManager(this)
        linearLayoutManager.orientation = SafeLinearLayoutManager.HORIZONTAL
        findViewById<RecyclerView>(R.id.decorateConvertRecycle).layoutManager = linearLayoutManager

        decorateAdapter = MyConvertDecorateAdapter(this)
        findViewById<RecyclerView>(R.id.decorateConvertRecycle).adapter = decorateAdapter
        findViewById<RecyclerView>(R.id.decorateConvertRecycle).addItemDecoration(MyConvertViewDecoration(DensityUtil.dip2px(this, 15f)))
        // Swipe-back is turned off while the horizontal list is being touched
        findViewById<RecyclerView>(R.id.decorateConvertRecycle).setOnTouchListener(object : View.OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                when(event.action){
                    MotionEvent.ACTION_DOWN -> {
                        setGestureEnabled(false)
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        setGestureEnabled(true)
                    }
                }

                // Returning false leaves the event unconsumed, so the RecyclerView still scrolls
                // normally.
                return false
            }
        })
    }



    private fun initViewModels() {

        activityViewModel = ViewModelProviders.of(this).get(MineConvertViewModel::class.java)

        activityViewModel.decorateConfigLiveData.observe(this, Observer {
            bindDecorateConfig(it)
        })

        activityViewModel.luckyPointLiveData.observe(this, Observer {
            bindLuckyPoints(it)
        })

        activityViewModel.exchangeResultLiveData.observe(this, Observer {
            reloadAfterExchange(it)
        })

        activityViewModel.convertingLiveData.observe(this, Observer {
            toggleLoading(it)
        })

    }


    /**
     * The result argument is ignored, and the lucky point texts are not reloaded here.
     */
    private fun reloadAfterExchange(it: GiftExchangeResultModel?) {
        activityViewModel.loadDecorateConfig()
    }

    private fun bindDecorateConfig(it: DecorateConfigModel?) {
        findViewById<TextView>(R.id.lookMoreScroll).visibility =  View.GONE
        // The elvis operator binds tighter than the comparison, so a null model or list counts as
        // 0 and keeps the hint hidden. With 3 items, 3 > 2 shows it, while 2 items keep it hidden.
        if(it?.data?.decorateInfoList?.size ?: 0 > 2){
            findViewById<TextView>(R.id.lookMoreScroll).visibility =  View.VISIBLE
        }

        findViewById<TextView>(R.id.tvGiftConvertDecorateInfo).text = it?.data?.decorateConvertDesc ?: ""

        // A null list is passed to the adapter as is, and the full refresh redraws every item.
        decorateAdapter?.setItems(it?.data?.decorateInfoList )
        decorateAdapter?.notifyDataSetChanged()
    }

    private fun bindLuckyPoints(it: MyLuckyPointModel?) {
        // Any missing level in the model chain shows an empty string rather than "null".
        findViewById<TextView>(R.id.tvLuckyCount).text = it?.data?.point?.toString() ?: ""
        findViewById<TextView>(R.id.tvMaxHoeCount).text = it?.data?.maxHoe?.toString() ?: ""
        findViewById<TextView>(R.id.tvLuckyConvertTips).text = it?.data?.description ?: ""
    }

    private fun toggleLoading(it: Boolean?) {
        if(loadingDialog == null){
            loadingDialog = InkeLoadingDialog.create(this, false)
        }

        // A null flag is handled like false and dismisses the dialog.
        if(it != null && it){
            loadingDialog?.showIfAlive()
        }else {
            loadingDialog?.dismissIfAlive()
        }

    }


}
