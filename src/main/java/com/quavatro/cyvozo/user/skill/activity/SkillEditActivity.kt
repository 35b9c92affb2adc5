/*
 * Shows an editor for one skill card: a description field, a list of skill properties and an album
 * of up to six photos. The card arrives serialized in the intent extras through the companion
 * start method. The view model supplies the property list, single-row refreshes, uploaded photo
 * URLs and an error signal, and it receives the edited card on submit. EventBus events replace or
 * delete album photos by index. The album list keeps a trailing empty string as an "add" slot,
 * which getAlbumPhotos strips before the photos are used. The submit button is enabled only when
 * every property has options, the trimmed description is non-empty and at least one real photo
 * exists.
 */
package com.quavatro.cyvozo.user.skill.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.galleza.common.ui.app.annotation.ActivityConfig
import com.quavatro.cyvozo.R
import com.quavatro.cyvozo.base.ui.recycleview.SafeGridLayoutManager
import com.quavatro.cyvozo.base.ui.recycleview.helper.OnItemClickListener
import com.quavatro.cyvozo.base.utils.ContextUtils
import com.quavatro.cyvozo.base.utils.permission.InkePermission
import com.quavatro.cyvozo.business.user.account.ui.audit.PhotoActionChooseDialog
import com.quavatro.cyvozo.common.plugin.model.CardInfo
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity
import com.quavatro.cyvozo.logger.AppLogger
import com.quavatro.cyvozo.mechanism.launcher.ActivityLauncher
import com.quavatro.cyvozo.mechanism.permission.PermissionHelper
import com.quavatro.cyvozo.mechanism.track.codegen.TrackSkillCardCompleteClick
import com.quavatro.cyvozo.photoselector.album.PhotoInfo
import com.quavatro.cyvozo.tracker.Trackers
import com.quavatro.cyvozo.user.skill.adapter.AlbumItemDecoration
import com.quavatro.cyvozo.user.skill.adapter.SkillAlbumAdapter
import com.quavatro.cyvozo.user.skill.adapter.SkillPropertyAdapter
import com.quavatro.cyvozo.user.skill.model.entity.SkillPropertyPair
import com.quavatro.cyvozo.user.skill.model.value.IdNamePair
import com.quavatro.cyvozo.user.skill.model.value.IdWrapper
import com.quavatro.cyvozo.user.skill.viewmodel.SkillEditViewModel
import com.quavatro.cyvozo.user.skill.widget.ImagePreviewDialog
import de.greenrobot.event.EventBus
import kotlinx.android.synthetic.main.activity_skill_edit.*

@ActivityConfig(immersive = true, fitsSystemWindows = true, lightStatusBar = true)
class SkillEditActivity : CyvoZoBaseActivity(), InkePermission.PermissionCallbacks {
    // Created in observeViewModel; until then it is null and every safe call on it does nothing.
    private var viewModel: SkillEditViewModel? = null
    private var propertyAdapter: SkillPropertyAdapter? = null
    private var albumAdapter: SkillAlbumAdapter? = null
    // Read from the intent in initViews and changed in place on submit before being passed to
    // saveCard.
    var cardInfo: CardInfo? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        // Pans the window instead of resizing it when the keyboard opens.
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_skill_edit)

        // Order matters: initViews calls viewModel.loadCardSettings and fills the adapters, so the
        // view model and adapters must already exist or those safe calls silently do nothing.
        observeViewModel()
        initRecyclerViews()
        initViews()

        // The isRegistered check keeps this subscriber from being registered twice; onDestroy
        // unregisters it.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)

        // Passes this activity as the callback target; InkePermission receives the system result
        // in onRequestPermissionsResult below.
        if (!InkePermission.hasPermissions(*PermissionHelper.cameraStoragePermissions)) {
            val rationale: String = ContextUtils.getString(R.string.apply_for_permission)
            InkePermission.requestPermissions(this, rationale, 100, *PermissionHelper.cameraStoragePermissions)
        }
    }

    private fun initRecyclerViews() {
        val propertyLayoutManager = LinearLayoutManager(this)
        propertyLayoutManager.orientation = LinearLayoutManager.VERTICAL
        this.propertyAdapter = SkillPropertyAdapter(this)
        rlSkillProperty.layoutManager = propertyLayoutManager
        rlSkillProperty.adapter = this.propertyAdapter

        // Album grid with four columns.
        val albumLayoutManager = SafeGridLayoutManager(this, 4)
        this.albumAdapter = SkillAlbumAdapter(this)
        this.albumAdapter?.setOnItemClick(OnItemClickListener<String> { view, holder, position ->
            if (position >= 0 && position < this@SkillEditActivity.albumAdapter?.getItems()?.size ?: 0) {
                val model = this@SkillEditActivity.albumAdapter?.getItems()?.getOrNull(position)
                if (model.isNullOrEmpty() || getAlbumPhotos().isEmpty()) {
                    openPhotoChooser()
                } else {
                    SkillAlbumPreviewActivity.start(this@SkillEditActivity, getAlbumPhotos(), position, "type_edit")
                }
            }
        })
        rlAlbum.layoutManager = albumLayoutManager
        rlAlbum.adapter = this.albumAdapter
        rlAlbum.addItemDecoration(AlbumItemDecoration())
    }

    private fun initViews() {
        // Null when there are no extras or the key is missing; the code below tolerates null
        // through safe calls.
        cardInfo = intent?.takeIf { it.extras != null }?.extras?.getSerializable("card_info") as CardInfo?
        titleBar.setTitle(cardInfo?.name)
        titleBar.setNavListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        viewModel?.loadCardSettings(cardInfo)
        // Puts the cursor after the preloaded text.
        cardInfo?.desc?.let { desc ->
            edDesc.setText(desc)
            edDesc?.setSelection(desc.length)
        }
        // 初始化相册
        var albums = cardInfo?.uploadImage
        // padAlbumList turns a null photo list into a single empty slot, so the album always shows
        // an add cell.
        this.albumAdapter?.items?.addAll(padAlbumList(albums))
        this.albumAdapter?.notifyDataSetChanged()
        updateAlbumNum()
        // Confirm only sends a tracking event carrying the card name and closes; it saves nothing.
        btnConfirm.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val event = TrackSkillCardCompleteClick()
                event.card_name = cardInfo?.name

                Trackers.getInstance().sendTrackData(event)
                finish()
            }
        })
        // Computed from the album and description loaded above; property changes re-run it through
        // refreshPropertyItem.
        updateSubmitState()
        btnSubmit?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Copies the description, the real photos without the empty slot and the property
                // items into the card; if the card is null, saveCard receives null.
                cardInfo?.let {
                    it.desc = edDesc?.text?.toString()
                }
                cardInfo?.let {
                    it.setUploadImage(getAlbumPhotos())
                }
                cardInfo?.let {
                    it.setItems(propertyAdapter?.getPropertyItems())
                }
                viewModel?.saveCard(cardInfo)
            }

        })
        // Only afterTextChanged is used, so the submit state follows every edit of the
        // description.
        edDesc.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                updateSubmitState()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        tvPhotoExample.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var demoUrl = viewModel?.demoImage
                // Nothing is shown when the view model has no demo image.
                if (demoUrl.isNullOrEmpty()) return

                ImagePreviewDialog.instance.show(this@SkillEditActivity, listOf(viewModel?.demoImage))
            }
        })
    }


    private fun observeViewModel() {

        viewModel = ViewModelProviders.of(this).get(SkillEditViewModel::class.java)
        // cardItems replaces the whole property list.
        viewModel?.cardItems?.observe(this, object : Observer<List<SkillPropertyPair>?> {
            override fun onChanged(pairs: List<SkillPropertyPair>?) {
                setPropertyItems(pairs)
            }

        })
        // selectedId refreshes one property row and re-evaluates submit.
        viewModel?.selectedId?.observe(this, object : Observer<Int?> {
            override fun onChanged(pos: Int?) {
                refreshPropertyItem(pos)
            }

        })
        // uploadedUrl delivers the photo uploaded from openPhotoChooser.
        viewModel?.uploadedUrl?.observe(this, object : Observer<String?> {
            override fun onChanged(photoPath: String?) {
                addAlbumPhoto(photoPath)
            }

        })
        // Any error value hides the editor and submit button and shows the verify layout instead.
        viewModel?.dmError?.observe(this, object : Observer<Int?> {
            override fun onChanged(errno: Int?) {
                svSkillEdit?.visibility = View.GONE
                btnSubmit?.visibility = View.GONE
                llSkillEditVerify?.visibility = View.VISIBLE
            }

        })
    }

    private fun updateAlbumNum() {
        tvAlbumNum.text = ContextUtils.getString(R.string.skill_edit_album_num, getAlbumCount()
                ?: 0)
    }

    // Leaves out the trailing empty slot: ["a","b",""] gives 2, six photos with no slot give 6. A
    // null adapter gives null, which updateAlbumNum shows as 0.
    private fun getAlbumCount() = if (this.albumAdapter?.getItems()?.lastOrNull()?.isEmpty() == true) {
        this.albumAdapter?.getItems()?.size?.minus(1)
    } else {
        this.albumAdapter?.getItems()?.size
    }

    private fun refreshPropertyItem(pos: Int?) {
        // Ignores null or out-of-range positions.
        if (pos != null && pos >= 0 && pos < (propertyAdapter?.getItems()?.size ?: 0)) {
            this.propertyAdapter?.notifyItemChanged(pos)
            updateSubmitState()
        }
    }

    private fun setPropertyItems(pairs: List<SkillPropertyPair>?) {
        // A null list leaves the current rows untouched.
        pairs?.let {
            this.propertyAdapter?.clearAll()
            this.propertyAdapter?.addItems(it)
            this.propertyAdapter?.notifyDataSetChanged()
        }

    }

    // Keeps at most 6 photos; appends an empty placeholder slot while there is room
    private fun padAlbumList(photos: MutableList<String>?): MutableList<String> {

        // Examples: null gives [""]; ["a",""] is returned unchanged; ["a","b"] becomes
        // ["a","b",""] by adding to the list passed in; seven photos give a subList view of the
        // first six.
        if (photos == null) {
            return mutableListOf("")
        }

        if (photos.lastOrNull()?.isEmpty() == true) {
            return photos
        } else if (photos.size >= 6) {
            return photos.subList(0, 6)
        } else {
            photos.add("")
            return photos
        }

    }

    // Builds a new list, so callers cannot change the adapter's items; only the last entry is
    // checked for the empty slot.
    private fun getAlbumPhotos() = arrayListOf<String>().apply {
        albumAdapter?.getItems()?.forEach {
            add(it)
        }

        if (this.lastOrNull()?.isEmpty() == true) {
            this.removeAt(this.lastIndex)
        }
    }

    private fun addAlbumPhoto(photoPath: String?) {
        if (photoPath.isNullOrEmpty()) {
            return
        }
        // Worked case: items ["a",""] has size 2, so the empty last slot is replaced, giving
        // ["a","p"], and padding then gives ["a","p",""].
        val size = this.albumAdapter?.getItems()?.size ?: 0

        if (size > 6) {
            return
        }
        if (this.albumAdapter?.getItems()?.lastOrNull()?.isEmpty() == true) {
            this.albumAdapter?.getItems()?.set(this.albumAdapter?.getItems()?.lastIndex ?: 0, photoPath)
        } else {
            this.albumAdapter?.getItems()?.add(photoPath)

        }

        // Re-padding restores the add slot while there is room.
        this.albumAdapter?.setItems(padAlbumList(this.albumAdapter?.getItems()))
        this.albumAdapter?.notifyDataSetChanged()
        updateAlbumNum()
        updateSubmitState()
    }

    private fun openPhotoChooser() {
        val chooseDialog = PhotoActionChooseDialog(this)
        chooseDialog.configure(true, true, 4)
        chooseDialog.setOnActionListener(object : PhotoActionChooseDialog.OnActionListener {
            // Only the first selected photo is uploaded; its URL comes back through the
            // uploadedUrl observer into addAlbumPhoto.
            override fun onPhotosSelected(listPhotos: List<PhotoInfo>?) {
                if (!listPhotos.isNullOrEmpty()) {
                    AppLogger.log("" + listPhotos[0].path)
                    viewModel?.uploadImage(listPhotos[0].path)
                }

            }
        })
        chooseDialog.show()
    }

    private fun updateSubmitState() {

        var hasEmptyOptions = false
        // A null adapter yields an empty loop, so hasEmptyOptions stays false.
        for (pair in this.propertyAdapter?.getItems() ?: listOf()) {
            if (pair?.first?.options.isNullOrEmpty()) {
                hasEmptyOptions = true
                break
            }
        }
        var enabled = if (hasEmptyOptions) {
            false
        } else {
            val desc = edDesc.text?.toString()?.trim()
            // Both a trimmed, non-empty description and at least one real photo are required.
            !desc.isNullOrEmpty() && getAlbumPhotos().isNotEmpty()
        }
        btnSubmit?.isEnabled = enabled
        // ARGB color ints, converted with toInt, give one text color when enabled and another when
        // disabled.
        btnSubmit?.setTextColor((if (enabled) 0xffffffff else 0x80666666).toInt())
    }

    // Replaces the photo at index id with name. Events with a null pair, an empty name, a null id
    // or an out-of-range index are dropped.
    fun onEventMainThread(idNamePair: IdNamePair?) {
        if (idNamePair == null || idNamePair.name.isNullOrEmpty() || idNamePair.id == null) return

        var index = idNamePair.id ?: 0
        if (index < 0 || index >= this.albumAdapter?.getItems()?.size ?: 0) return

        this.albumAdapter?.getItems()?.set(index, idNamePair.name)
        this.albumAdapter?.setItems(padAlbumList(this.albumAdapter?.getItems()))
        this.albumAdapter?.notifyDataSetChanged()
    }

    // Removes the photo at index id, then re-pads: removing one of six photos leaves five plus a
    // new empty slot.
    fun onEventMainThread(idWrapper: IdWrapper?) {
        if (idWrapper?.id == null) return

        var index = idWrapper?.id ?: 0
        if (index < 0 || index >= this.albumAdapter?.getItems()?.size ?: 0) return
        this.albumAdapter?.getItems()?.removeAt(index)
        this.albumAdapter?.setItems(padAlbumList(this.albumAdapter?.getItems()))
        this.albumAdapter?.notifyDataSetChanged()
        updateAlbumNum()
        updateSubmitState()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the guarded registration in onCreate.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>?) {
        // Any denial shows the photo permission dialog, whatever the request code.
        PermissionHelper.showPermissionDialog(this, ContextUtils.getString(R.string.apply_for_photo_permission), "", true)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>?) {
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Hands the system result to InkePermission, which then calls the granted or denied
        // callbacks.
        InkePermission.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    companion object {

        /**
         * Stores the card under the "card_info" key that initViews reads; nothing is launched when
         * context is null.
         */
        fun start(context: Context?, cardInfo: CardInfo?) {
            val intent = Intent(context, SkillEditActivity::class.java)
            intent.putExtras(Bundle().apply {
                putSerializable("card_info", cardInfo)
            })
            context?.let {
                ActivityLauncher.startActivity(context, intent)
            }
        }
    }
}
