/*
 * Shows feed entries as a swipeable stack of cards and turns swipes and taps into view-model calls
 * and navigation. Data flows from loadData through the view model's getOfficalList into the
 * articleViewModel observer, which appends each batch to InnerAdapter for SwipeFlingAdapterView to
 * display. The fling callbacks drop the top card, report the swipe direction with checkLike, and
 * prefetch when few cards remain. The adapter and loadsir are created in initView, and the
 * observer and retry callback use them through !! and lateinit, so neither may fire before
 * initView has run.
 */
package com.draletor.app.guangchang

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.kingja.loadsir.core.LoadService
import com.draletor.app.R
import com.draletor.app.app.ext.dismissLoadingExt
import com.draletor.app.app.ext.loadServiceInit
import com.draletor.app.app.ext.showLoading
import com.draletor.app.app.ext.showLoadingExt
import com.draletor.app.guangchang.flingswipe.SwipeFlingAdapterView
import com.draletor.app.ui.fragment.create.model.FollowFeedEntity
import com.draletor.app.utils.StringUtils
import com.draletor.mvvm.base.fragment.BaseVmFragment
import com.draletor.mvvm.ext.nav
import com.draletor.mvvm.ext.navigateAction
import com.draletor.mvvm.ext.view.AddClickScale
import com.draletor.mvvm.util.TimeUtils
import com.shehuan.niv.NiceImageView

class GuangChangFragment2 : BaseVmFragment<GuangChangViewModel>(),
    SwipeFlingAdapterView.onFlingListener, SwipeFlingAdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Created in initView; every callback dereferences it with !!, so it is null only before
     * initView runs.
     */
    private var adapter: InnerAdapter? = null
    var bean: FollowFeedEntity? = null
    /**
     * Set in initView and applied as the width of each inflated card in getView.
     */
    private var cardWidth = 0
    private var cardHeight = 0

    private lateinit var loadsir: LoadService<Any>

    override fun layoutId(): Int = R.layout.activity_guangchang

    private var swipeView: SwipeFlingAdapterView? = null

    /**
     * Passes the tapped entity as the "info" parcelable and builds the detail address by appending
     * its fileID, then navigates to the web fragment with both.
     */
    override fun onItemClicked(event: MotionEvent, v: View, dataObject: Any) {
        val bean = dataObject as FollowFeedEntity
        val bundle = Bundle()
        bundle.putParcelable("info", bean)
        bundle.putString("EXTRA_URL", "https://h5.app.example/site/detailOffical/" + bean.fileID)
        nav().navigateAction(R.id.action_to_webFragment, bundle)
    }

    /**
     * The top card is index 0, so removing it after an exit brings the next entry to the top;
     * remove ignores indexes outside the list.
     */
    override fun removeFirstObjectInAdapter() {
        adapter!!.remove(0)
    }



    /**
     * A left exit sends the card's fileID with 0, and a right exit sends it with 6.
     */
    override fun onLeftCardExit(dataObject: Any) {
        mViewModel.checkLike((dataObject as FollowFeedEntity).fileID, 0)
    }

    override fun onRightCardExit(dataObject: Any) {
        mViewModel.checkLike((dataObject as FollowFeedEntity).fileID, 6)
    }

    /**
     * This fires only when the remaining count equals 3, and the fetch runs without the loading
     * dialog.
     */
    override fun onAdapterAboutToEmpty(itemsInAdapter: Int) {
        // 剩余卡片不多时提前从远程加载数据
        if (itemsInAdapter == 3) {
            loadData(false)
        }
    }

    override fun onScroll(progress: Float, scrollXProgress: Float) {

    }

    /**
     * The on-screen buttons trigger the same left or right swipe on the stack as a gesture would.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.swipeLeft -> {
                swipeView!!.swipeLeft()
            }
            R.id.swipeRight -> {
                swipeView!!.swipeRight()
            }
        }
    }

    /**
     * Only the showLoading flag varies between callers; false and 0L are always forwarded
     * unchanged.
     */
    private fun loadData(showLoading: Boolean) {
        mViewModel.getOfficalList(false, showLoading, 0L)
    }

    /**
     * Each emission appends its listData rather than replacing the list, so cards from earlier
     * pages stay queued. showSuccess switches loadsir out of its loading or error state. addAll
     * notifies only when the list was empty, so the explicit notify covers batches added to a
     * non-empty list.
     */
    override fun createObserver() {
        mViewModel.articleViewModel.observe(viewLifecycleOwner) {
            val data = it.listData
            loadsir.showSuccess()
            adapter!!.addAll(data)
            adapter!!.notifyDataSetChanged()
        }
    }

    /**
     * The card width is the screen width minus 36dp; for example, 1080 px at density 3 gives 1080
     * − 108 = 972 px.
     */
    override fun initView(savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(R.id.tv_bar_title).text = "文案广场"
        requireView().findViewById<ImageView>(R.id.img_bar_right).setImageResource(R.mipmap.guangchang_top_add)
        requireView().findViewById<ImageView>(R.id.img_bar_right).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.img_bar_right).setOnClickListener {
        }
        requireView().findViewById<ImageView>(R.id.img_bar_back).setOnClickListener {
            nav().navigateUp()
        }


        //屏幕宽度
        val screenWidth = resources.displayMetrics.let {
            (it.widthPixels - 36 * it.density).toInt()
        }
        val screenHeight = resources.displayMetrics.let {
            (it.heightPixels - 338 * it.density).toInt()
        }

        this.cardWidth = screenWidth
        this.cardHeight = screenHeight

        // The fling listener and item click listener both point at this fragment, so the overrides
        // above receive every swipe and tap.
        swipeView = requireView().findViewById(R.id.swipe_view)
        swipeView!!.setIsNeedSwipe(true)
        swipeView!!.setFlingListener(this)
        swipeView!!.setOnItemClickListener(this)

        adapter = InnerAdapter()
        swipeView!!.setAdapter(adapter)

        requireView().findViewById<LinearLayout>(R.id.swipeLeft)?.setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.swipeRight)?.setOnClickListener(this)

        // The retry lambda refers to loadsir, which this same statement assigns; it runs only on a
        // later retry, by which time the field is initialised. The retry reloads with the dialog
        // shown.
        loadsir = loadServiceInit(requireView().findViewById(R.id.swipe_view)) {
            loadsir.showLoading()
            loadData(true)
        }

        requireView().findViewById<View>(R.id.swipeLeft).AddClickScale()
        requireView().findViewById<View>(R.id.swipeRight).AddClickScale()
    }

    override fun showLoading(message: String) {
        showLoadingExt(message)
    }

    override fun dismissLoading() {
        dismissLoadingExt()
    }

    override fun lazyLoadData() {
        loadData(true)
    }

    /**
     * Backs the card stack with a mutable list. The front of the list is the visible top card, new
     * pages go on the end, and removal happens only at the front.
     */
    private inner class InnerAdapter : BaseAdapter() {
        var objs: ArrayList<FollowFeedEntity>? = ArrayList()
        /**
         * A null collection throws through !!.
         */
        fun addAll(collection: Collection<FollowFeedEntity>?) {
            if (isEmpty()) {
                objs!!.addAll(collection!!)
                notifyDataSetChanged()
            } else {
                objs!!.addAll(collection!!)
            }
        }

        fun clear() {
            objs!!.clear()
            notifyDataSetChanged()
        }

        override fun isEmpty(): Boolean {
            return objs!!.isEmpty()
        }

        fun remove(index: Int) {
            if (index > -1 && index < objs!!.size) {
                objs!!.removeAt(index)
                notifyDataSetChanged()
            }
        }

        override fun getCount(): Int {
            return objs!!.size
        }

        /**
         * Returns null only when the list is empty; an out-of-range position on a non-empty list
         * throws.
         */
        override fun getItem(position: Int): FollowFeedEntity? {
            if (objs != null && objs!!.size != 0) {
                return objs!![position]
            }
            return null
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * The layout is chosen only when a new view is inflated: a card_new_item with a
         * Glide-loaded portrait if the entry has a poster, otherwise card_new_item_normal. A
         * recycled view keeps its layout and the holder stored in its tag, and only its texts are
         * rebound.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var view: View? = convertView
            val holder: ViewHolder
            val item = getItem(position)
            if (view == null) {
                holder = ViewHolder()
                if (!item?.poster.isNullOrEmpty()) {
                    view = LayoutInflater.from(parent.context).inflate(R.layout.card_new_item, parent, false)
                    holder.portraitView = view.findViewById<View>(R.id.portrait) as NiceImageView

                    item?.poster?.let {
                        Glide.with(this@GuangChangFragment2).load(it).placeholder(
                            R.drawable.img_placeholder_item
                        ).transition(
                            DrawableTransitionOptions.withCrossFade(500)
                        ).into(holder.portraitView!!)
                    }

                } else {
                    view = LayoutInflater.from(parent.context).inflate(R.layout.card_new_item_normal, parent, false)
                }
                holder.nameView = view.findViewById<View>(R.id.name_s) as TextView
                view.tag = holder
                // Only the width is forced; the height comes from the inflated layout.
                view.layoutParams.width = cardWidth
                holder.eduView = view.findViewById<View>(R.id.education) as TextView

            } else {
                holder = view.tag as ViewHolder

            }
            holder.nameView!!.text = TimeUtils.ToDBC(item?.content)
            // Line count is known only after layout, so a one-shot pre-draw listener removes
            // itself, sizes the text by line count, and returns false to cancel this frame so the
            // next one draws with the new size. For example, 2 lines gives 20sp centred, 3 gives
            // 18sp, 5 gives 16sp, and 7 gives 14sp left-aligned. The line count is not rechecked
            // after the size changes.
            holder.nameView!!.viewTreeObserver.addOnPreDrawListener(object :
                ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    holder.nameView!!.viewTreeObserver.removeOnPreDrawListener(this)
                    val lineCount = holder.nameView!!.lineCount
                    holder.nameView!!.gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL
                    if (lineCount <=2) {
                        holder.nameView!!.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
                        holder.nameView!!.gravity = Gravity.CENTER
                    } else if (2<lineCount &&lineCount <=4) {
                        holder.nameView!!.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
                    } else if (4<lineCount &&lineCount <=6) {
                        holder.nameView!!.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                    }else{
                        holder.nameView!!.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                    }
                    return false
                }
            })
            // Shows the source when it is non-empty and falls back to the author otherwise.
            holder.eduView!!.text = if (TextUtils.isEmpty(item?.source)) item?.author else item?.source
            return view!!
        }
    }

    /**
     * portraitView is set only for cards inflated from the poster layout.
     */
    private class ViewHolder {
        var eduView: TextView? = null
        var nameView: TextView? = null
        var portraitView: NiceImageView? = null
    }

    /**
     * Registered as a property initialiser, because the Activity Result API requires registration
     * before the fragment is created. The callback reads the "json" extra only for an OK result
     * that carries data.
     */
    private val startActivity: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.data != null && result.resultCode == Activity.RESULT_OK) {
                if (result.data?.hasExtra("json") != null && StringUtils.isNotNull(result.data?.getStringExtra("json"))
                ) {
                    val json = result.data?.getStringExtra("json")
                }
            }
        }



}
