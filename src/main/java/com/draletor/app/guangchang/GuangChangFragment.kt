/*
 * Shows feed entries as a swipeable card deck and fetches them from the view model one page at a
 * time. Swiping a card reports it to the view model, clicking a card opens a web page for it, and
 * when three cards are left the next page is requested from offset rowNumber. The observer in
 * createObserver appends each page to InnerAdapter and switches the LoadSir layer between its
 * empty and success states. A result from GuangChangAddActivity rebuilds the adapter with the new
 * entry at the front. The helpers at the end pick a font size that fits a height and cut a string
 * into fixed-length pieces.
 */
package com.draletor.app.guangchang

import android.app.Activity
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.google.gson.Gson
import com.kingja.loadsir.core.LoadService
import com.draletor.app.R
import com.draletor.app.app.ext.dismissLoadingExt
import com.draletor.app.app.ext.loadServiceInit
import com.draletor.app.app.ext.showLoading
import com.draletor.app.app.ext.showLoadingExt
import com.draletor.app.app.weight.loadCallBack.EmptyCallback
import com.draletor.app.guangchang.flingswipe.SwipeFlingAdapterView
import com.draletor.app.guangchang.flingswipe.SwipeFlingAdapterView.OnItemClickListener
import com.draletor.app.guangchang.flingswipe.SwipeFlingAdapterView.onFlingListener
import com.draletor.app.ui.fragment.create.model.FollowFeedEntity
import com.draletor.app.ui.fragment.me.EventEntity
import com.draletor.app.utils.StringUtils
import com.draletor.mvvm.base.fragment.BaseVmFragment
import com.draletor.mvvm.ext.nav
import com.draletor.mvvm.ext.navigateAction
import com.draletor.mvvm.ext.view.AddClickScale
import com.draletor.mvvm.util.CacheUtil
import com.draletor.mvvm.util.TimeUtils
import com.shehuan.niv.NiceImageView

/**
 * Acts as the deck's fling listener and item-click listener, and as the click listener for the two
 * bottom swipe buttons.
 */
class GuangChangFragment : BaseVmFragment<GuangChangViewModel>(),
    onFlingListener,
    OnItemClickListener,
    View.OnClickListener {
    var bean: FollowFeedEntity? = null
    private var adapter: InnerAdapter? = null
    /**
     * Both are set in initView from the display size, so they are zero until then; getView applies
     * cardWidth to every card.
     */
    private var cardWidth = 0
    private var cardHeight = 0

    /**
     * Assigned in initView; the observer in createObserver reads it, so initView must run before
     * the first page arrives.
     */
    private lateinit var loadsir: LoadService<Any>


    override fun onScroll(progress: Float, scrollXProgress: Float) {
    }

    /**
     * The cast throws ClassCastException if the deck passes anything but a FollowFeedEntity.
     * Entries with status 0 get an extra isPrev=1 query parameter on the same page path; any other
     * status gets the bare path.
     */
    override fun onItemClicked(event: MotionEvent, v: View, dataObject: Any) {
        dataObject as FollowFeedEntity
        nav().navigateAction(
            R.id.action_to_webFragment,
            Bundle().apply {
                putParcelable("info", dataObject)
                putString(
                    "EXTRA_URL",
                    if (dataObject.status == 0)"https://h5.shop.example/site/detailOffical/" + dataObject.fileID + "?isPrev=1"  else "https://h5.shop.example/site/detailOffical/" + dataObject.fileID
                )
                putString("EXTRA_TYPE", "1")
            },
        )
    }

    /**
     * Index 0 is the top card, and remove ignores out-of-range indexes, so on an empty deck this
     * does nothing.
     */
    override fun removeFirstObjectInAdapter() {
        adapter!!.remove(0)
    }

    /**
     * A left exit passes 0 and a right exit passes 6 as the second argument of checkLike, together
     * with the card's fileID.
     */
    override fun onLeftCardExit(dataObject: Any) {
        dataObject as FollowFeedEntity
        mViewModel.checkLike(dataObject.fileID, 0)

    }

    override fun onRightCardExit(dataObject: Any) {
        dataObject as FollowFeedEntity
        mViewModel.checkLike(dataObject.fileID, 6)

    }

    /**
     * The prefetch runs only when exactly 3 cards remain. It passes false, so no loading dialog is
     * shown while the user keeps swiping.
     */
    override fun onAdapterAboutToEmpty(itemsInAdapter: Int) {
        if (itemsInAdapter == 3) {
            loadData(false)
        }
    }

    private var swipeView: SwipeFlingAdapterView? = null
    override fun layoutId(): Int {
        return R.layout.activity_guangchang
    }

    /**
     * The bottom buttons move the top card off in code instead of waiting for a drag.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.swipeLeft ->
                swipeView!!.swipeLeft()

            R.id.swipeRight ->
                swipeView!!.swipeRight()

        }
    }

    /** Cards fetched into this deck so far; the next fetch starts after them. */
    private var rowNumber = 0L

    /**
     * Only the loading flag differs between the first load and a prefetch.
     */
    private fun loadData(loading: Boolean) {
        // rowNumber is the offset, so each request continues after the cards already received.
        mViewModel.getOfficalList(false, loading, rowNumber)
    }

    override fun initView(savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(R.id.tv_bar_title).text = "文案广场"
        requireView().findViewById<ImageView>(R.id.img_bar_right).run {
            this.setImageResource(R.mipmap.guangchang_top_add)
            visibility = View.VISIBLE
            setOnClickListener {
                // Only a user cached by CacheUtil can open the add screen. Without one the
                // fragment goes to login and passes an EventEntity carrying this class's simple
                // name as its origin.
                CacheUtil.getUser()?.let {
                    startActivity.launch(
                        Intent(
                            requireActivity(),
                            GuangChangAddActivity::class.java
                        )
                    )
                } ?: run {
                    nav().navigate(
                        R.id.action_to_loginFragment,
                        Bundle().also { it.putSerializable(
                            "event_entity",
                            EventEntity().apply { this.from = GuangChangFragment::class.java.simpleName }
                        ) })
                }
            }
        }
        requireView().findViewById<ImageView>(R.id.img_bar_back).run {
            setOnClickListener {
                nav().navigateUp()
            }
        }
        val mdispaly = resources.displayMetrics
        val dispayScale = mdispaly.density
        // Both sizes are px minus a dp amount scaled by density. At 1080x2340 px with density 3,
        // the width is 1080 - 108 = 972 and the height is 2340 - 1014 = 1326.
        cardWidth = (mdispaly.widthPixels - 36 * dispayScale).toInt()
        cardHeight = (mdispaly.heightPixels -338 * dispayScale).toInt()

        swipeView = requireView().findViewById<View>(R.id.swipe_view) as SwipeFlingAdapterView
        if (swipeView != null) {
            swipeView!!.setIsNeedSwipe(true)
            swipeView!!.setFlingListener(this)
            swipeView!!.setOnItemClickListener(this)
            adapter = InnerAdapter()
            // Resetting the offset makes a newly created view load from the first entry again.
            rowNumber = 0
            swipeView!!.setAdapter(adapter)
        }
        requireView().findViewById<LinearLayout>(R.id.swipeLeft)?.setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.swipeRight)?.setOnClickListener(this)
        // LoadSir wraps the deck view; its retry callback shows the loading state and reloads with
        // the dialog.
        loadsir = loadServiceInit(requireView().findViewById<View>(R.id.swipe_view)) {
            loadsir.showLoading()
            loadData(true)
        }
        requireView().findViewById<View>(R.id.swipeLeft).AddClickScale()
        requireView().findViewById<View>(R.id.swipeRight).AddClickScale()

    }

    /**
     * Registered as a field initializer because registerForActivityResult must be called while the
     * fragment is being created, before it starts.
     */
    private val startActivity: ActivityResultLauncher<Intent> = this.registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        if (it.data != null && it.resultCode == Activity.RESULT_OK) {
            // The JSON falls back to an empty string when the extra is missing or fails
            // StringUtils.isNotNull.
            var info = if (it.data?.hasExtra("json") !=null) it.data!!.getStringExtra("json").takeIf {  StringUtils.isNotNull(it) }?:"" as String else ""
            CacheUtil.getUser()?.let {
                // Any exception from parsing or rebuilding the deck is caught and dropped, so a
                // bad result never crashes the screen.
                try {
                val infoBean: FollowFeedEntity = Gson().fromJson(info,FollowFeedEntity::class.java)
                // The current cards are copied first and the new entry goes to index 0, so it
                // shows as the top card of the rebuilt deck.
                val list: ArrayList<FollowFeedEntity> = ArrayList()
                list.addAll(adapter!!.objs)
                    list.add(0,infoBean)
                swipeView = requireView().findViewById<View>(R.id.swipe_view) as SwipeFlingAdapterView
                if (swipeView != null) {
                    swipeView!!.setIsNeedSwipe(true)
                    swipeView!!.setFlingListener(this)
                    swipeView!!.setOnItemClickListener(this)
                    // A new adapter replaces the old one, but rowNumber is kept, so the next
                    // prefetch still continues after the entries already fetched.
                    adapter = InnerAdapter()
                    swipeView!!.setAdapter(adapter)
                }
                adapter!!.addAll(list)
                adapter!!.notifyDataSetChanged()
                    swipeView!!.invalidate()
                    swipeView!!.requestLayout()
                    swipeView!!.changeindex()
                }catch (e:Exception){
                }

            }

        }
    }

    override fun createObserver() {
        mViewModel.articleViewModel.observe(viewLifecycleOwner) {
            val list = it.listData
            // The empty state and hidden buttons appear only when both the page and the deck are
            // empty. A page that is empty while cards remain still shows the deck.
            if (list.isNullOrEmpty() && adapter!!.isEmpty()) {
                loadsir.showCallback(EmptyCallback::class.java)
                requireView().findViewById<LinearLayout>(R.id.layout_bottom).visibility =
                    View.GONE
            } else {
                loadsir.showSuccess()
                requireView().findViewById<LinearLayout>(R.id.layout_bottom).visibility =
                    View.VISIBLE
            }
            // listData must be non-null here, or the !! throws. For example, rowNumber 0 plus a
            // page of 10 gives 10, so the next request starts after those 10.
            adapter!!.addAll(list!!)
            rowNumber += list.size
            adapter!!.notifyDataSetChanged()
        }
    }

    override fun showLoading(message: String) {
        showLoadingExt(message)
    }

    override fun dismissLoading() {
        dismissLoadingExt()
    }

    /**
     * The first load shows the loading dialog, unlike the prefetch in onAdapterAboutToEmpty.
     */
    override fun lazyLoadData() {
        loadData(true)
    }

    /**
     * Holds the deck's entries in objs in display order; position 0 is the card on top.
     */
    private inner class InnerAdapter : BaseAdapter() {
        var objs = ArrayList<FollowFeedEntity>()
        fun addAll(newObject: Collection<FollowFeedEntity>) {
            // It notifies only when the list was empty before. Callers that add to a non-empty
            // list, such as createObserver and the result callback, call notifyDataSetChanged
            // themselves.
            if (isEmpty()) {
                objs.addAll(newObject)
                notifyDataSetChanged()
            } else objs.addAll(newObject)
        }

        fun clear() {
            objs.clear()
            notifyDataSetChanged()
        }

        override fun isEmpty(): Boolean {
            return objs.isEmpty()
        }

        fun remove(index: Int) {
            if (index > -1 && index < objs.size) {
                objs.removeAt(index)
                notifyDataSetChanged()
            }
        }

        override fun getCount(): Int {
            return objs.size
        }

        override fun getItem(position: Int): FollowFeedEntity? {
            // Returns null only for an empty list; an out-of-range position on a non-empty list
            // throws IndexOutOfBoundsException.
            return if (objs.size != 0) objs[position] else null
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * Inflates a new view on every call and ignores convertView. The layout depends on whether
         * the entry has a non-empty poster.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            val item = getItem(position)
            val viewHolder: ViewHolder
            viewHolder = ViewHolder()
            if (item?.poster != null && item.poster!!.isNotEmpty()) {
                convertView = LayoutInflater.from(parent.context).inflate(
                    R.layout.card_new_item,
                    parent,
                    false
                )
                viewHolder.portraitView = convertView.findViewById<View>(R.id.portrait) as NiceImageView
                if (item != null && item.poster != null) {
                    // Glide is tied to the fragment's lifecycle, shows a placeholder image, and
                    // fades the poster in over 500 ms.
                    Glide.with(this@GuangChangFragment)
                        .load(item.poster)
                        .placeholder(R.mipmap.ic_image_default_wenan)
                        .transition(DrawableTransitionOptions.withCrossFade(500))
                        .into(viewHolder.portraitView!!)
                }
            } else {
                convertView = LayoutInflater.from(parent.context).inflate(
                    R.layout.card_new_item_normal,
                    parent,
                    false
                )
            }
            viewHolder.cardnewitem_parent = convertView.findViewById<View>(R.id.cardnewitem_parent) as LinearLayout
            viewHolder.nameView = convertView.findViewById<View>(R.id.name_s) as TextView
            viewHolder.iv_state = convertView.findViewById(R.id.iv_state)
            convertView.tag = viewHolder
            // Because inflate got the parent, the view has parent-generated layout params, and
            // their width is forced to cardWidth.
            val layoutParams = convertView.layoutParams
            layoutParams.width = cardWidth
            viewHolder.eduView = convertView.findViewById<View>(R.id.education) as TextView

            TimeUtils.ToDBC(item?.content)
            viewHolder.nameView!!.text = TimeUtils.ToDBC(item?.content)
            // The status 0 marker matches the preview flag that onItemClicked adds to the URL.
            if (item!!.status == 0) {
                viewHolder.iv_state!!.visibility = View.VISIBLE
            } else {
                viewHolder.iv_state!!.visibility = View.GONE
            }
            // Shows source when it is non-empty, otherwise author.
            viewHolder.eduView!!.text =if (!TextUtils.isEmpty(item.source)) item!!.source else item.author
            return convertView
        }


    }

    /**
     * Holds the views found for one card and is stored as that card's tag.
     */
    private class ViewHolder {
        var portraitView: NiceImageView? = null
        var nameView: TextView? = null
        var eduView: TextView? = null
        var cardnewitem_parent: LinearLayout? = null
        var iv_state:ImageView? =null
    }


    /**
     * Here fontsize is a pixel height that getpaintfontsize turns into a text size, not a text
     * size itself.
     */
    private fun getPaint(
        content: String,
        fontsize: Int
    ): Paint {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.textSize = getpaintfontsize(content, fontsize).toFloat()
        paint.isSubpixelText = true //设置该项为true，将有助于文本在LCD屏幕上的显示效果
        paint.textAlign = Paint.Align.LEFT //设置从坐标原点左边开始
        return paint
    }

    /**
     * Tries sizes upward from 1 until descent minus ascent exceeds height, and returns the last
     * size that fit. For example, if sizes 1 to 40 fit and 41 does not, the loop stops after
     * testing 41 and returns 40. If even size 1 is too tall, it returns 1. The str argument does
     * not affect the result.
     */
    fun getpaintfontsize(
        str: String,
        height: Int
    ): Int {
        var fontHeight = 0f
        var fontsize = 1
        var ret = fontsize
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        while (fontHeight <= height.toFloat()) {
            paint.textSize = fontsize.toFloat()
            paint.isSubpixelText = true //设置该项为true，将有助于文本在LCD屏幕上的显示效果
            paint.textAlign = Paint.Align.LEFT
            val fontMetrics = paint.fontMetrics
            fontHeight = fontMetrics.descent - fontMetrics.ascent
            val bottom = fontMetrics.bottom
            val top = fontMetrics.top
            val leading = fontMetrics.leading
            if (fontHeight <= height.toFloat()) {
                ret = fontsize
            }
            fontsize++
        }
        return ret
    }

    /**
     * Copies the pieces from getStrList into a new list.
     */
    private fun getLines(
        content: String,
        linewords: Int
    ): List<String> {
        val lines: ArrayList<String> = ArrayList()
        lines.addAll(getStrList(content, linewords))
        return lines
    }

    /**
     * The piece count is length of input divided by length, rounded up. For example, 10 characters
     * with length 4 give 2 full pieces plus a remainder, so 3 pieces: 0-4, 4-8 and 8-10. An empty
     * string gives an empty list, and length 0 throws ArithmeticException.
     */
    fun getStrList(
        inputString: String,
        length: Int
    ): List<String> {
        val size = inputString.length / length
        val size1 = if (inputString.length % length != 0) size + 1 else size

        return getStrList(inputString, length, size1)
    }

    private fun getStrList(
        inputString: String,
        length: Int,
        size: Int
    ): List<String> {
        val list: MutableList<String> = ArrayList()
        // A zero or negative size returns an empty list without calling substring.
        if (size > 0) {
            var index = 0
            while (index < size) {
                val childStr: String = substring(inputString, index * length, index * length + length)
                list.add(childStr)
                index++
            }
        }
        return list
    }

    /**
     * Clamps the end to the string length so the last piece can be shorter. A start past the end
     * gives an empty string instead of throwing.
     */
    private fun substring(
        str: String,
        f: Int,
        t: Int
    ): String {
        if (f > str.length) return ""
        return if (t > str.length) {
            str.substring(f, str.length)
        } else {
            str.substring(f, t)
        }
    }
}
