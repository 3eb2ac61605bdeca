/*
 * Builds a home screen from loaded data: a row of tab images made from config entries, a course
 * list for the selected tab, and, for tabs without an entityId, a section with featured pieces, a
 * daily saying and short essays. onNetWork receives loaded results and routes each by runtime type
 * into a list or view. The lists are created once in initView and refilled in place, so the
 * adapters bound there only need a notify. Tab clicks go through setTitleType, and course clicks
 * open an essay panel or a long-picture panel depending on the current tab title. Most nested
 * listeners hold the fragment in a WeakReference and do nothing once it is collected, and one
 * MediaPlayer plus the isPlay flag hold the read-aloud state that removeMediaPlayer tears down.
 */
package com.priritro.appstore.phone.ui.fragment

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.priritro.appstore.phone.R
import com.priritro.appstore.phone.adapter.HomeCourseAdapter_v2
import com.priritro.appstore.phone.adapter.HomeEssayAdapter
import com.priritro.appstore.phone.adapter.HomeFeaturedAdapter
import com.priritro.appstore.phone.base.BaseMvpFragment
import com.priritro.appstore.phone.bean.ConfigBean
import com.priritro.appstore.phone.bean.QuestionBean
import com.priritro.appstore.phone.bean.SelectedMasterpiecesBean
import com.priritro.appstore.phone.bean.SentenceBean
import com.priritro.appstore.phone.bean.TopicsCourseBean
import com.priritro.appstore.phone.callback.IView
import com.priritro.appstore.phone.presenter.HomeFragmentPresenter_v2
import com.priritro.appstore.phone.ui.PolicyActivity
import com.priritro.appstore.phone.ui.SelectedMasterpiecesActivity
import com.priritro.appstore.phone.utils.DeviceUtils
import com.priritro.appstore.phone.utils.ImageLoader
import com.priritro.appstore.phone.utils.SpUtils
import com.priritro.appstore.phone.utils.StringUtil

import java.io.IOException
import java.lang.ref.WeakReference
import kotlin.math.roundToInt

class HomeFragment_v2 : BaseMvpFragment<IView<Any>, HomeFragmentPresenter_v2>(), IView<Any>,
    View.OnClickListener {
    /**
     * Tab configs appended by onNetWork. The list order is the tab order, and setTitleType and
     * TitleClickListener address it with 1-based positions.
     */
    private var configList: MutableList<ConfigBean>? = null
    private var topicsCourseBean: TopicsCourseBean? = null
    /**
     * Backing list for the course adapter. It is created once in initView and refilled with clear
     * and addAll, so onNetWork can notify the adapter without rebinding it. Positions from course
     * clicks index into this list.
     */
    private var topicsCourseBeanList: MutableList<TopicsCourseBean.ResultDTO>? = null
    /**
     * Backing list for the featured grid. FeaturedItemChildClickListener and
     * FeaturedCopyClickListener read the piece at the clicked position from it.
     */
    private var selectedMasterpiecesBeanList: MutableList<SelectedMasterpiecesBean.DataDTO>? = null
    /**
     * Backing list for the essay list. initEssayContent, EssayCopyClickListener and playAudio read
     * title, content and content_audio from it by position.
     */
    private var questionBeanList: MutableList<QuestionBean.DataDTO>? = null
    private var homeCourseAdapter_v2: HomeCourseAdapter_v2? = null
    private var homeFeaturedAdapter: HomeFeaturedAdapter? = null
    private var homeEssayAdapter: HomeEssayAdapter? = null
    /**
     * apkType, channelType and cookie are read from SpUtils with a non-null default, so after
     * initView they are non-null even when nothing was stored.
     */
    private var apkType: String? = null
    private var channelType: String? = null
    /**
     * Grade category. It is the note argument when that is non-empty, otherwise the stored
     * categorykind. It picks the background in glideHomeBg and is sent with loadHomeData.
     */
    private var categorykind: String? = null
    private var linearLayoutManager: LinearLayoutManager? = null
    private var gridLayoutManager: GridLayoutManager? = null
    private var linearLayoutManager_essay: LinearLayoutManager? = null
    private var version: String? = null
    /**
     * Read from the JSESSIONID preference and passed with cookie to loadEssay. cookie itself comes
     * from the sessionId preference.
     */
    private var strJSESSIONID: String? = null
    private var cookie: String? = null
    /**
     * The note argument, kept so the more button can forward it to SelectedMasterpiecesActivity.
     */
    private var note: String? = null
    /**
     * Last featured result, kept whole so the more button can pass it in the
     * selected_masterpieces_serializable extra. It is null until one arrives.
     */
    private var selectedMasterpiecesBean: SelectedMasterpiecesBean? = null

    //课程题目 作品ID（entityId）
    private var title: String? = null
    /**
     * initTitle sets entityId and title for the first tab, and setTitleType sets them on each tab
     * click. The course click listeners compare title to choose between the essay view and the
     * long picture.
     */
    private var entityId: String? = null

    //音频播放器
    private var mMediaPlayer: MediaPlayer? = null

    //播放状态
    private var isPlay = false

    /**
     * Holds the fragment weakly and does nothing once it is gone. After completion the player is
     * reset, released and nulled and isPlay is cleared, so the next playAudio call builds a fresh
     * player.
     */
    class MediaCompletionListener(homeFragment: HomeFragment_v2) : MediaPlayer.OnCompletionListener {
        private val mRef: WeakReference<HomeFragment_v2>
        override fun onCompletion(mp: MediaPlayer?) {
            if (mRef.get() != null) {
                // Deselects the read button, whose selected state is the playback indicator set in
                // playAudio.
                mRef.get()!!.requireView()
                    .findViewById<ImageView>(R.id.include_essay_list_item_content_iv_read_btn).isSelected = false
                mRef.get()!!.isPlay = false
                mRef.get()!!.mMediaPlayer!!.reset()
                mRef.get()!!.mMediaPlayer!!.release()
                mRef.get()!!.mMediaPlayer = null
            }
        }

        init {
            mRef = WeakReference(homeFragment)
        }
    }

    /**
     * Each if runs independently against the same value. A list counts as tab config only when its
     * first element is a ConfigBean, and an empty list is ignored.
     */
    override fun onNetWork(any: Any?) {
        if (any is List<*>) {
            if (any.size > 0) {
                if (any[0] is ConfigBean) {
                    // Only the first element is type-checked before the whole list is cast.
                    // Entries are appended, and initTitle then builds a tab view for every entry
                    // now in configList.
                    configList?.addAll(any as MutableList<ConfigBean>)
                    initTitle()
                }
            }
        }
        // A TopicsCourseBean replaces the course list for the current tab.
        if (any is TopicsCourseBean) {
            topicsCourseBean = any
            // The list is emptied first, so a result with a null result field leaves the course
            // list empty after the notify.
            topicsCourseBeanList?.clear()
            if (topicsCourseBean != null) {
                if (topicsCourseBean!!.result != null) {
                    topicsCourseBeanList?.addAll(topicsCourseBean!!.result!!)
                }
            }
            homeCourseAdapter_v2?.notifyDataSetChanged()
        }
        if (any is SentenceBean) {
            initSentence(any)
        }
        // 精选名篇
        if (any is SelectedMasterpiecesBean) {
            // Also kept whole for the extra sent by the more button.
            selectedMasterpiecesBean = any
            selectedMasterpiecesBeanList?.clear()
            selectedMasterpiecesBeanList?.addAll(selectedMasterpiecesBean!!.data)
            homeFeaturedAdapter?.notifyDataSetChanged()
        }
        // 小作文
        if (any is QuestionBean) {
            questionBeanList?.clear()
            questionBeanList?.addAll(any.data)
            homeEssayAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Errors are ignored: the views keep whatever they last showed and no retry is made.
     */
    override fun onError(error: String?) {

    }

    override fun initBeforeData() {
        // presenter is nullable here, so both calls are skipped when it does not exist.
        presenter?.initView()
        // loadHomeData runs only when all five values are non-null. They are assigned in initView,
        // so a call that comes before initView sends no request.
        if (apkType != null && version != null && channelType != null && cookie != null && categorykind != null) {
            presenter?.loadHomeData(categorykind!!, apkType!!, version!!, channelType!!, cookie!!)
        }
    }

    override fun setMainLayout(): Int {
        return R.layout.common_fragment_home_v2
    }

    /**
     * Reads the grade and session values, sets the background and wires the buttons. It then
     * builds the three lists with their layout managers and adapters. initClickListener must come
     * last because it dereferences the adapters with !!.
     */
    override fun initView() {
        // 首页标题数据
        configList = ArrayList()
        // 课程列表数据
        topicsCourseBeanList = ArrayList()
        selectedMasterpiecesBeanList = ArrayList()
        questionBeanList = ArrayList()
        // Without arguments, note stays null and the stored category is used.
        if (arguments != null) {
            note = arguments!!.getString("note")
        }
        if (!TextUtils.isEmpty(note)) {
            categorykind = note!!
        } else {
            // SpUtils is indexed with a key and a default. The cast assumes the stored value is a
            // String.
            categorykind = SpUtils[mActivity, "categorykind", ""] as String
        }
        apkType = SpUtils[mActivity, "apk_type", ""] as String
        channelType = SpUtils[mActivity, "channel_type", ""] as String
        cookie = SpUtils[mActivity, "sessionId", ""] as String
        version = DeviceUtils.getAppVersionName(mActivity)
        strJSESSIONID = SpUtils[mActivity, "JSESSIONID", ""] as String
        // categorykind is non-null here in both branches above. A category with no grade tag gets
        // an empty URL from glideHomeBg.
        loadImage(
            requireView().findViewById(R.id.home_iv_bg_v2),
            glideHomeBg(categorykind!!)
        )
        requireView().findViewById<ImageView>(R.id.home_iv_registration_agreement_btn_v2)
            .setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.home_iv_privacy_policy_btn_v2)
            .setOnClickListener(this)
        //精选名篇查看更多
        requireView().findViewById<ImageView>(R.id.include_iv_home_featured_more)
            .setOnClickListener(this)

        // 课程列表
        linearLayoutManager = LinearLayoutManager(mActivity)
        linearLayoutManager!!.setOrientation(RecyclerView.VERTICAL)
        homeCourseAdapter_v2 = HomeCourseAdapter_v2(R.layout.common_home_item_course_v2,
            topicsCourseBeanList
        )
        requireView().findViewById<RecyclerView>(R.id.home_rv_list_v2)
            .setLayoutManager(linearLayoutManager)
        requireView().findViewById<RecyclerView>(R.id.home_rv_list_v2)
            .setAdapter(homeCourseAdapter_v2)

        // 精选名篇 列表
        gridLayoutManager = GridLayoutManager(mActivity, 3)
        gridLayoutManager!!.setSmoothScrollbarEnabled(true)
        homeFeaturedAdapter = HomeFeaturedAdapter(
            R.layout.common_home_featured_item_list,
            selectedMasterpiecesBeanList
        )
        requireView().findViewById<RecyclerView>(R.id.include_rv_home_featured_list)
            .setLayoutManager(gridLayoutManager)
        // Fixed size lets the grid skip re-measuring itself on content changes. Disabling nested
        // scrolling leaves scroll gestures to any scrolling parent.
        requireView().findViewById<RecyclerView>(R.id.include_rv_home_featured_list)
            .setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.include_rv_home_featured_list)
            .setNestedScrollingEnabled(false)
        requireView().findViewById<RecyclerView>(R.id.include_rv_home_featured_list)
            .setAdapter(homeFeaturedAdapter)
        // 小作文 列表
        linearLayoutManager_essay = LinearLayoutManager(mActivity)
        linearLayoutManager_essay!!.setOrientation(RecyclerView.VERTICAL)
        homeEssayAdapter = HomeEssayAdapter(
            R.layout.common_home_item_essay,
            questionBeanList
        )
        requireView().findViewById<RecyclerView>(R.id.include_essay_home_rv_list_v2)
            .setLayoutManager(linearLayoutManager_essay)
        requireView().findViewById<RecyclerView>(R.id.include_essay_home_rv_list_v2)
            .setAdapter(homeEssayAdapter)
        initClickListener()
    }

    /**
     * The two policy buttons open the same PolicyActivity and differ only in the policy_type
     * extra, 0 or 1. The more button forwards note and the last featured result, which may still
     * be null if none has arrived.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.home_iv_registration_agreement_btn_v2 -> startActivity(
                Intent(
                    mActivity,
                    PolicyActivity::class.java
                ).putExtra("policy_type", 0)
            )
            R.id.home_iv_privacy_policy_btn_v2 -> startActivity(
                Intent(
                    mActivity,
                    PolicyActivity::class.java
                ).putExtra("policy_type", 1)
            )
            R.id.include_iv_home_featured_more -> startActivity(
                Intent(
                    mActivity, SelectedMasterpiecesActivity::class.java
                ).putExtra("note", note).putExtra(
                    "selected_masterpieces_serializable",
                    selectedMasterpiecesBean
                )
            )
        }
    }

    // 根据年级选择首页背景图，三年级使用默认图，其他情况为空
    private fun glideHomeBg(categoryKind: String): String {
        // Default background URL. Only its name part is varied per grade.
        var res_url = "https://static.example/upload/pics/ott_v2/mfzw/bg/mfzw_main_bg.png"
        // type is the text after the last dot, that is, the file extension.
        val type = res_url.substring(res_url.lastIndexOf(".") + 1, res_url.length)
        // Removing "." plus type gives the base. With a URL ending in bg.png, type is png and a
        // _G2 category yields bg_2.png.
        val res_url_file = res_url.replace("." + type, "")
        // Checks run in this order and the first match wins. Grade 3 keeps the default URL, and
        // any other category returns an empty URL.
        if (categoryKind.contains("_G1")) {
            res_url = "${res_url_file}_1.$type"
        } else if (categoryKind.contains("_G2")) {
            res_url = "${res_url_file}_2.$type"
        } else if (categoryKind.contains("_G3")) {
            // 保留默认背景图
        } else if (categoryKind.contains("_G4")) {
            res_url = "${res_url_file}_4.$type"
        } else if (categoryKind.contains("_G5")) {
            res_url = "${res_url_file}_5.$type"
        } else if (categoryKind.contains("_G6")) {
            res_url = "${res_url_file}_6.$type"
        } else {
            res_url = ""
        }
        return res_url
    }

    /**
     * Builds one ImageView per config entry into home_ll_title_v2, shows entry 0 as focused, loads
     * its courses and gives each view a TitleClickListener.
     */
    private fun initTitle() {
        // Sized from configList, which onNetWork appends to, so the array covers every entry
        // received so far.
        titleViews = arrayOfNulls(configList!!.size)
        // getDimension gives pixels as a float, and roundToInt makes an int height: for example,
        // 94.5 becomes 95.
        val height = resources.getDimension(R.dimen.dp_36).roundToInt()
        val linearLayoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            height
        )
        linearLayoutParams.setMargins(0, 0, 0, 0)
        // One LayoutParams object is shared by all tab views. Weight 1 on each gives them equal
        // shares of the parent's extra space.
        linearLayoutParams.weight = 1f
        var index = 0
        while (index < configList!!.size) {
            titleViews!![index] = ImageView(context)
            loadImage(
                titleViews!![index],
                configList!![index].btn_default
            )
            if (titleViews!![index] != null) {
                titleViews!![index]!!.layoutParams = linearLayoutParams
            }
            // The first tab starts selected. Its focused image replaces the default one, its
            // courses are requested, and its entityId and title become current, as setTitleType
            // does for a clicked tab.
            if (index == 0) {
                loadImage(
                    titleViews!![index],
                    configList!![index].btn_focused
                )
                // 加载课程列表
                if (apkType != null && cookie != null) {
                    presenter?.loadCourseList(
                        configList!![index].entityId,
                        "1",
                        "200",
                        "video",
                        apkType!!,
                        cookie!!
                    )
                }
                entityId = configList!![index].entityId
                title = configList!![index].title
            }
            if (titleViews!![index] != null) {
                // 标题位置从1开始计数
                titleViews!![index]!!.setOnClickListener(
                    TitleClickListener(this, index + 1)
                )
            }
            requireView().findViewById<LinearLayout>(R.id.home_ll_title_v2)
                .addView(titleViews!![index])
            index++
        }
    }

    //标题Listener
    class TitleClickListener(homeFragment: HomeFragment_v2, position: Int) : View.OnClickListener {
        private val mRef: WeakReference<HomeFragment_v2>
        /**
         * 1-based, as setTitleType expects: view index 0 gets position 1.
         */
        private val position: Int
        override fun onClick(v: View?) {
            if (mRef.get() != null) {
                mRef.get()!!.setTitleType(position)
            }
        }

        init {
            mRef = WeakReference(homeFragment)
            this.position = position
        }
    }

    /**
     * Tab views indexed like configList and filled by initTitle.
     */
    private var titleViews: Array<ImageView?>? = null
    /**
     * position is 1-based. The loop walks every tab: the matching one gets its focused image and
     * becomes current, and all others get their default image. Example: with three tabs, position
     * 2 focuses index 1 and resets indexes 0 and 2. The selected tab also stops and releases the
     * player.
     */
    private fun setTitleType(position: Int) {
        var i = 1
        val titleCount = configList!!.size
        while (i <= titleCount) {
            if (i == position) {
                val entityId = configList!![i - 1].entityId
                // A tab without an entityId shows the featured section instead of courses and
                // loads featured pieces and question page 1. A tab with one shows the course list
                // and reloads its courses.
                if (TextUtils.isEmpty(entityId)) {
                    requireView().findViewById<View>(R.id.include_home_fragment_selected_masterpieces)
                        .visibility = View.VISIBLE
                    requireView().findViewById<RecyclerView>(R.id.home_rv_list_v2).visibility =
                        View.GONE
                    // When the long picture panel is visible, only it is hidden on this call. The
                    // essay panel is checked only when the long picture is not visible.
                    if (requireView().findViewById<View>(R.id.include_fragment_home_v2_long_picture).visibility == View.VISIBLE) {
                        requireView().findViewById<View>(R.id.include_fragment_home_v2_long_picture).visibility =
                            View.GONE
                    } else if (requireView().findViewById<View>(R.id.include_fragment_home_v2_essay).visibility == View.VISIBLE) {
                        requireView().findViewById<View>(R.id.include_fragment_home_v2_essay).visibility =
                            View.GONE
                    }
                    presenter?.loadSelectedMasterpieces()
                    presenter?.loadQuestions(1)
                } else {
                    requireView().findViewById<View>(R.id.include_home_fragment_selected_masterpieces)
                        .visibility = View.GONE
                    requireView().findViewById<RecyclerView>(R.id.home_rv_list_v2).visibility =
                        View.VISIBLE
                    if (requireView().findViewById<View>(R.id.include_fragment_home_v2_long_picture).visibility == View.VISIBLE) {
                        requireView().findViewById<View>(R.id.include_fragment_home_v2_long_picture).visibility =
                            View.GONE
                    } else if (requireView().findViewById<View>(R.id.include_fragment_home_v2_essay).visibility == View.VISIBLE) {
                        requireView().findViewById<View>(R.id.include_fragment_home_v2_essay).visibility =
                            View.GONE
                    }
                    // 加载课程列表
                    if (apkType != null && cookie != null) {
                        presenter?.loadCourseList(
                            configList!![i - 1].entityId,
                            "1",
                            "200",
                            "video",
                            apkType!!,
                            cookie!!
                        )
                    }
                }
                loadImage(
                    titleViews!![position - 1],
                    configList!![position - 1].btn_focused
                )
                // this. is needed because the local entityId declared in this block shadows the
                // field.
                this.entityId = configList!![position - 1].entityId
                title = configList!![position - 1].title
                // 移除播放器
                removeMediaPlayer()
            } else {
                loadImage(
                    titleViews!![i - 1],
                    configList!![i - 1].btn_default
                )
            }
            i++
        }
    }

    // 课程列表监听器
    class CourseItemClickListener(homeFragment: HomeFragment_v2) :
        BaseQuickAdapter.OnItemClickListener {
        private val mRef: WeakReference<HomeFragment_v2>
        /**
         * The current tab title chooses the detail view. 智能题库 opens the essay panel for the
         * clicked course, 精彩美文 or 范文筛选 open its long picture, and any other or null title does
         * nothing.
         */
        override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            if (mRef.get() != null) {
                if (mRef.get()!!.title != null) {
                    if (mRef.get()!!.title == "智能题库") {
                        mRef.get()!!.initEssayView(position)
                    } else if (mRef.get()!!.title == "精彩美文" || mRef.get()!!.title == "范文筛选") {
                        mRef.get()!!.loadLongImage(position)
                    }
                }
            }
        }

        init {
            mRef = WeakReference(homeFragment)
        }
    }

    /**
     * 移除播放器
     */
    private fun removeMediaPlayer() {
        // Does nothing when no player exists, so callers can use it on every navigation. stop runs
        // only while playing. reset and release run either way, and the field is nulled so the
        // next playAudio builds a new player.
        if (mMediaPlayer != null) {
            if (mMediaPlayer!!.isPlaying) {
                mMediaPlayer!!.stop()
            }
            mMediaPlayer!!.reset()
            mMediaPlayer!!.release()
            mMediaPlayer = null
            isPlay = false
        }
    }

    //课程列表item里图片的点击
    class CourseItemChildClickListener(homeFragment: HomeFragment_v2) :
        BaseQuickAdapter.OnItemChildClickListener {
        private val mRef: WeakReference<HomeFragment_v2>
        override fun onItemChildClick(
            adapter: BaseQuickAdapter<*, *>,
            view: View,
            position: Int
        ) {
            // Only taps on the course background image act, using the same title rule as
            // CourseItemClickListener.
            if (mRef.get() != null) {
                when (view.id) {
                    R.id.include_home_item_course_iv_bg_v2 -> if ("智能题库" == mRef.get()!!.title) {
                        mRef.get()!!.initEssayView(position)
                    } else if ("精彩美文" == mRef.get()!!.title || "范文筛选" == mRef.get()!!.title) {
                        mRef.get()!!.loadLongImage(position)
                    }
                    else -> {}
                }
            }
        }

        init {
            mRef = WeakReference(homeFragment)
        }
    }

    //精选名篇的 title 和 recycleview
    class FeaturedItemChildClickListener(homeFragment: HomeFragment_v2) :
        BaseQuickAdapter.OnItemChildClickListener {
        private val mRef: WeakReference<HomeFragment_v2>
        override fun onItemChildClick(
            adapter: BaseQuickAdapter<*, *>,
            view: View,
            position: Int
        ) {
            // Reuses the essay container for a featured piece. The featured section and course
            // list hide, and the essay panel shows with its list hidden and its content panel
            // filled from selectedMasterpiecesBeanList at position. Back and copy are rebound on
            // every open, so they act on whichever piece was opened last from either list. Here,
            // back returns to the featured section.
            if (mRef.get() != null) {
                mRef.get()!!.requireView()
                    .findViewById<View>(R.id.include_home_fragment_selected_masterpieces)
                    .visibility = View.GONE
                mRef.get()!!.requireView().findViewById<RecyclerView>(R.id.home_rv_list_v2).visibility =
                    View.GONE
                mRef.get()!!.requireView()
                    .findViewById<View>(R.id.include_fragment_home_v2_essay).visibility =
                    View.VISIBLE
                mRef.get()!!.requireView()
                    .findViewById<RecyclerView>(R.id.include_essay_home_rv_list_v2).visibility =
                    View.GONE
                mRef.get()!!.requireView()
                    .findViewById<View>(R.id.include_fragment_home_v2_essay_list_item_content).visibility =
                    View.VISIBLE
                mRef.get()!!.requireView()
                    .findViewById<TextView>(R.id.include_essay_list_item_content_tv_title).text =
                    mRef.get()!!.selectedMasterpiecesBeanList!![position].title
                // Html.fromHtml renders the piece's HTML content as styled text.
                mRef.get()!!.requireView()
                    .findViewById<TextView>(R.id.include_essay_list_item_content_tv_content).text =
                    Html.fromHtml(mRef.get()!!.selectedMasterpiecesBeanList!![position].content)

                //点击“返回”
                mRef.get()!!.requireView()
                    .findViewById<ImageView>(R.id.include_essay_list_item_content_iv_back_btn)
                    .setOnClickListener(FeaturedBackClickListener(mRef.get()))

                //点击“复制”
                mRef.get()!!.requireView()
                    .findViewById<ImageView>(R.id.include_essay_list_item_content_iv_copy_btn)
                    .setOnClickListener(FeaturedCopyClickListener(mRef.get()!!, position))
            }
        }

        init {
            mRef = WeakReference(homeFragment)
        }
    }

    /**
     * Opens the essay panel for the course at position. It requests that course's essays, shows
     * the panel and list, hides the long picture, and closes any open essay text together with its
     * player. It then fills the panel header from the course and rebinds the header buttons.
     */
    private fun initEssayView(position: Int) {
        // The essay request is skipped when either session value is null, but the panel still
        // opens.
        if (strJSESSIONID != null && cookie != null) {
            // 加载小作文列表
            presenter?.loadEssay(strJSESSIONID!!, topicsCourseBeanList!![position].item_id, cookie!!)
        }
        requireView().findViewById<RecyclerView>(R.id.home_rv_list_v2).visibility = View.GONE
        requireView().findViewById<View>(R.id.include_fragment_home_v2_essay).visibility =
            View.VISIBLE
        if (requireView().findViewById<RecyclerView>(R.id.include_essay_home_rv_list_v2).visibility == View.GONE) {
            requireView().findViewById<RecyclerView>(R.id.include_essay_home_rv_list_v2).visibility =
                View.VISIBLE
        }
        if (requireView().findViewById<View>(R.id.include_fragment_home_v2_long_picture).visibility == View.VISIBLE) {
            requireView().findViewById<View>(R.id.include_fragment_home_v2_long_picture).visibility =
                View.GONE
        }
        // The player is released here only when an essay text was open, since the read button
        // lives in that panel.
        if (requireView().findViewById<View>(R.id.include_fragment_home_v2_essay_list_item_content).visibility == View.VISIBLE) {
            requireView().findViewById<View>(R.id.include_fragment_home_v2_essay_list_item_content).visibility =
                View.GONE
            // 移除播放器
            removeMediaPlayer()
        }
        // The course title is split at its first space. For "Unit 3 Letters", title2 gets "Unit"
        // and title1 keeps " 3 Letters" with its leading space.
        var essayCourseTitle1 = topicsCourseBeanList!![position].title
        val essayCourseTitle2 = essayCourseTitle1.substring(
            0, essayCourseTitle1.indexOf(" ")
        )
        essayCourseTitle1 = essayCourseTitle1.substring(essayCourseTitle1.indexOf(" "))
        // kindname is read from coursekind, which is asserted non-null.
        requireView().findViewById<TextView>(R.id.include_essay_home_item_course_tv_title1_v2).text = topicsCourseBeanList!![position].coursekind!!.kindname
        requireView().findViewById<TextView>(R.id.include_essay_home_item_course_tv_title2_v2).text = essayCourseTitle2
        requireView().findViewById<TextView>(R.id.include_essay_home_item_course_tv_title3_v2).text = essayCourseTitle1
        requireView().findViewById<ImageView>(R.id.include_essay_home_item_course_iv_bg_v2).setBackgroundResource(R.drawable.home_list_item_bg_v2)
        // Icons alternate by position parity: 0 gets icon1 and 1 gets icon2.
        if (position % 2 == 0) {
            requireView().findViewById<ImageView>(R.id.include_essay_home_item_course_iv_icon_v2).setImageResource(R.drawable.home_list_item_icon1)
        } else {
            requireView().findViewById<ImageView>(R.id.include_essay_home_item_course_iv_icon_v2).setImageResource(R.drawable.home_list_item_icon2)
        }
        loadImage(
            requireView().findViewById(R.id.include_essay_home_item_course_iv_explain_v2),
            R.drawable.home_list_item_explain_btn
        )
        // The essay button uses its _true drawable here, while loadLongImage puts the _false one
        // in the matching slot.
        loadImage(
            requireView().findViewById(R.id.include_essay_home_item_course_iv_essay_v2),
            R.drawable.home_list_item_essay_btn_true
        )

        // Listeners are replaced on each call, so they carry the latest position.
        requireView().findViewById<ImageView>(R.id.include_essay_home_item_course_iv_bg_v2).setOnClickListener(EssayCourseBgClickListener(this, position))
        requireView().findViewById<ImageView>(R.id.include_essay_home_item_course_iv_explain_v2).setOnClickListener(EssayCourseExplainClickListener(this, position))
        requireView().findViewById<ImageView>(R.id.include_essay_home_item_course_iv_essay_v2).setOnClickListener(EssayCourseEssayClickListener(this))


        //点击小作文列表item
        homeEssayAdapter!!.setOnItemClickListener(EssayItemClickListener(this))
    }

    /**
     * Holds the fragment directly rather than weakly. Tapping the header repeats the course click
     * for the same position under the current title rule.
     */
    class EssayCourseBgClickListener(private val homeFragment: HomeFragment_v2?, private val position: Int) : View.OnClickListener {
        override fun onClick(v: View) {
            if (homeFragment!!.title != null) {
                if (homeFragment.title == "智能题库") {
                    homeFragment.initEssayView(position)
                } else if (homeFragment.title == "精彩美文" || homeFragment.title == "范文筛选") {
                    homeFragment.loadLongImage(position)
                }
            }
        }

    }

    /**
     * Opens PolicyActivity with policy_type 1, the same target as home_iv_privacy_policy_btn_v2.
     */
    class EssayCourseExplainClickListener(private val homeFragment: HomeFragment_v2?, private val position: Int) : View.OnClickListener {
        override fun onClick(v: View) {
            homeFragment!!.startActivity(
                Intent(
                    homeFragment.mActivity,
                    PolicyActivity::class.java
                ).putExtra("policy_type", 1)
            )
        }

    }

    /**
     * Returns from an open essay text to the essay list and stops playback, the same steps as
     * EssayBackClickListener.
     */
    class EssayCourseEssayClickListener(private val homeFragment: HomeFragment_v2?) : View.OnClickListener {
        override fun onClick(v: View) {
            if (homeFragment != null) {
                homeFragment.requireView().findViewById<View>(R.id.include_fragment_home_v2_essay_list_item_content).visibility =
                    View.GONE
                homeFragment.requireView().findViewById<RecyclerView>(R.id.include_essay_home_rv_list_v2).visibility =
                    View.VISIBLE
                // 移除播放器
                homeFragment.removeMediaPlayer()
            }
        }

    }

    //小作文Listener---精彩美文（复制）
    class FeaturedCopyClickListener(homeFragment: HomeFragment_v2, position: Int) :
        View.OnClickListener {
        private val mRef: WeakReference<HomeFragment_v2>
        private val position: Int
        override fun onClick(v: View) {
            if (mRef.get() != null) {
                // The piece's HTML content is rendered through Html.fromHtml and copied as plain
                // text under the label "fw".
                val cmb = v.context
                    .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                //将文本框中的内容复制到剪切板
                cmb.setPrimaryClip(
                    ClipData.newPlainText(
                        "fw",
                        Html.fromHtml(mRef.get()!!.selectedMasterpiecesBeanList!![position].content)
                    )
                )
                Toast.makeText(v.context, "复制成功", Toast.LENGTH_SHORT).show()
            }
        }

        init {
            mRef = WeakReference(homeFragment)
            this.position = position
        }
    }

    /**
     * There are three cases. When isPlay is false, a new player is built for pos, prepared in the
     * background and started once ready. When audio is playing, the old player is torn down and
     * rebuilt for pos. When isPlay is true but the player is paused, it resumes without changing
     * source, even if pos differs. A source that can't be opened leaves the button and player idle.
     */
    private fun playAudio(pos: Int) {
        // setDataSource is the call here that declares IOException.
        try {
            if (!isPlay) {
                // The read button's selected state shows that audio is active.
                // MediaCompletionListener and the catch below clear it.
                requireView().findViewById<ImageView>(R.id.include_essay_list_item_content_iv_read_btn)
                    .setSelected(true)
                mMediaPlayer = MediaPlayer()
                // The source is the content_audio field of questionBeanList at pos.
                mMediaPlayer!!.setDataSource(questionBeanList!![pos].content_audio)
                // prepareAsync returns before the player is ready, so start is deferred to the
                // prepared callback.
                mMediaPlayer!!.setOnPreparedListener { it.start() }
                mMediaPlayer!!.prepareAsync()
                // isPlay turns true as soon as preparation begins, before any sound plays.
                isPlay = true
            } else {
                if (mMediaPlayer!!.isPlaying) {
                    //切换音频的话
                    mMediaPlayer!!.stop()
                    mMediaPlayer!!.reset()
                    mMediaPlayer!!.release()
                    mMediaPlayer = MediaPlayer()
                    mMediaPlayer!!.setDataSource(questionBeanList!![pos].content_audio)
                    mMediaPlayer!!.setOnPreparedListener { it.start() }
                    mMediaPlayer!!.prepareAsync()
                } else {
                    mMediaPlayer!!.start()
                }
            }
        } catch (e: IOException) {
            // Releases the half-built player and clears isPlay, so the next tap starts fresh.
            // Returning here skips attaching a completion listener to the nulled field.
            removeMediaPlayer()
            requireView().findViewById<ImageView>(R.id.include_essay_list_item_content_iv_read_btn).isSelected = false
            return
        }
        // Attached after every branch that did not throw, replacing any earlier listener on that
        // player.
        mMediaPlayer!!.setOnCompletionListener(MediaCompletionListener(this))
    }

    //小作文 title 和 recycleview
    class EssayItemClickListener(homeFragment: HomeFragment_v2) :
        BaseQuickAdapter.OnItemClickListener {
        private val mRef: WeakReference<HomeFragment_v2>
        /**
         * Opens the essay text for the tapped row of the essay list.
         */
        override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            if (mRef.get() != null) {
                mRef.get()!!.initEssayContent(position)
            }
        }

        init {
            mRef = WeakReference(homeFragment)
        }
    }

    //小作文，查看范文
    private fun initEssayContent(position: Int) {
        // Swaps the essay list for the content panel and fills it from questionBeanList at
        // position, with HTML content rendered by Html.fromHtml. Back, copy and read are rebound
        // here, so they act on this essay.
        requireView().findViewById<View>(R.id.include_fragment_home_v2_essay_list_item_content).visibility =
            View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.include_essay_home_rv_list_v2).visibility =
            View.GONE
        requireView().findViewById<TextView>(R.id.include_essay_list_item_content_tv_title).text =
            questionBeanList!![position].title
        requireView().findViewById<TextView>(R.id.include_essay_list_item_content_tv_content).text =
            Html.fromHtml(questionBeanList!![position].content)

        //点击“返回”
        requireView().findViewById<ImageView>(R.id.include_essay_list_item_content_iv_back_btn)
            .setOnClickListener(EssayBackClickListener(this))

        //点击“复制”
        requireView().findViewById<ImageView>(R.id.include_essay_list_item_content_iv_copy_btn)
            .setOnClickListener(EssayCopyClickListener(this, position))

        //点击“朗读”
        requireView().findViewById<ImageView>(R.id.include_essay_list_item_content_iv_read_btn)
            .setOnClickListener(EssayReadClickListener(this, position))
    }

    //加载长图范文
    private fun loadLongImage(position: Int) {
        // Shows the long picture panel for the course at position in place of the course list and
        // hides the essay panel. The header is filled as in initEssayView, and pictureHd is drawn
        // into the zoomable SubsamplingScaleImageView.
        requireView().findViewById<RecyclerView>(R.id.home_rv_list_v2).visibility = View.GONE
        requireView().findViewById<View>(R.id.include_fragment_home_v2_long_picture).visibility =
            View.VISIBLE
        if (requireView().findViewById<View>(R.id.include_fragment_home_v2_essay).visibility == View.VISIBLE) {
            requireView().findViewById<View>(R.id.include_fragment_home_v2_essay).visibility =
                View.GONE
        }

        var courseTitle1 = topicsCourseBeanList!![position].title
        // Same split at the first space as in initEssayView.
        val courseTitle2 = courseTitle1.substring(0, courseTitle1.indexOf(" "))
        courseTitle1 = courseTitle1.substring(courseTitle1.indexOf(" "))
        requireView().findViewById<TextView>(R.id.include_long_picture_home_item_course_tv_title1_v2).text = topicsCourseBeanList!![position].coursekind!!.kindname
        requireView().findViewById<TextView>(R.id.include_long_picture_home_item_course_tv_title2_v2).text = courseTitle2
        requireView().findViewById<TextView>(R.id.include_long_picture_home_item_course_tv_title3_v2).text = courseTitle1
        requireView().findViewById<ImageView>(R.id.include_long_picture_home_item_course_iv_bg_v2).setBackgroundResource(R.drawable.home_list_item_bg_v2)
        if (position % 2 == 0) {
            requireView().findViewById<ImageView>(R.id.include_long_picture_home_item_course_iv_icon_v2).setImageResource(R.drawable.home_list_item_icon1)
        } else {
            requireView().findViewById<ImageView>(R.id.include_long_picture_home_item_course_iv_icon_v2).setImageResource(R.drawable.home_list_item_icon2)
        }
        // The image loads only while mActivity is non-null. The header is set either way.
        mActivity?.let {
            ImageLoader.load(
                it,
                topicsCourseBeanList!![position].pictureHd,
                requireView().findViewById<SubsamplingScaleImageView>(R.id.include_long_picture_imageView)
            )
        }
        loadImage(
            requireView().findViewById(R.id.include_long_picture_home_item_course_iv_explain_v2),
            R.drawable.home_list_item_explain_btn
        )
        loadImage(
            requireView().findViewById(R.id.include_long_picture_home_item_course_iv_essay_v2),
            R.drawable.home_list_item_essay_btn_false
        )

        requireView().findViewById<ImageView>(R.id.include_long_picture_home_item_course_iv_bg_v2).setOnClickListener(LongPictureBgClickListener(this))
        requireView().findViewById<ImageView>(R.id.include_long_picture_home_item_course_iv_explain_v2)
            .setOnClickListener(LongPictureExplainClickListener(this, position))
        // The essay button switches from the long picture to the essay panel for the same course.
        requireView().findViewById<ImageView>(R.id.include_long_picture_home_item_course_iv_essay_v2)
            .setOnClickListener(LongPictureEssayClickListener(this, position))
    }

    class LongPictureBgClickListener(homeFragment: HomeFragment_v2) : View.OnClickListener {
        private val mRef: WeakReference<HomeFragment_v2>
        override fun onClick(v: View) {
            if (mRef.get() != null) {
                mRef.get()!!.loadImage(mRef.get()!!.requireView().findViewById(R.id.include_long_picture_home_item_course_iv_bg_v2), R.drawable.home_list_item_second_bg_v2)
            }
        }

        init {
            mRef = WeakReference(homeFragment)
        }
    }

    class LongPictureExplainClickListener(homeFragment: HomeFragment_v2, position: Int) :
        View.OnClickListener {
        private val mRef: WeakReference<HomeFragment_v2>
        private val position: Int
        override fun onClick(v: View) {
            if (mRef.get() != null) {
                mRef.get()!!.startActivity(
                    Intent(
                        mRef.get()!!.mActivity,
                        PolicyActivity::class.java
                    ).putExtra("policy_type", 1)
                )
            }
        }

        init {
            mRef = WeakReference(homeFragment)
            this.position = position
        }
    }

    class LongPictureEssayClickListener(homeFragment: HomeFragment_v2, position: Int) :
        View.OnClickListener {
        private val mRef: WeakReference<HomeFragment_v2>
        private val position: Int
        override fun onClick(v: View) {
            if (mRef.get() != null) {
                mRef.get()!!.initEssayView(position)
            }
        }

        init {
            mRef = WeakReference(homeFragment)
            this.position = position
        }
    }

    //小作文Listener---智能题库、精彩美文（返回）
    class EssayBackClickListener(homeFragment: HomeFragment_v2) : View.OnClickListener {

        private val mRef: WeakReference<HomeFragment_v2>
        override fun onClick(v: View) {
            // Closes the content panel back to the essay list and releases the player.
            if (mRef.get() != null) {
                mRef.get()!!.requireView().findViewById<View>(R.id.include_fragment_home_v2_essay_list_item_content).visibility =
                    View.GONE
                mRef.get()!!.requireView().findViewById<RecyclerView>(R.id.include_essay_home_rv_list_v2).visibility =
                    View.VISIBLE

                // 移除播放器
                mRef.get()!!.removeMediaPlayer()
            }
        }

        init {
            mRef = WeakReference(homeFragment)
        }
    }

    private fun initClickListener() {
        // Course rows and their background image both go through the title rule. Featured items
        // get only a child-click listener.
        homeCourseAdapter_v2!!.setOnItemClickListener(
            CourseItemClickListener(
                this
            )
        )
        homeCourseAdapter_v2!!.setOnItemChildClickListener(
            CourseItemChildClickListener(
                this
            )
        )
        homeFeaturedAdapter!!.setOnItemChildClickListener(
            FeaturedItemChildClickListener(
                this
            )
        )
    }

    //小作文Listener---朗读
    class EssayReadClickListener(homeFragment: HomeFragment_v2, position: Int) :
        View.OnClickListener {
        private val mRef: WeakReference<HomeFragment_v2>
        private val position: Int
        override fun onClick(v: View?) {
            if (mRef.get() != null) {
                // Each tap goes to playAudio, which starts, restarts or resumes depending on
                // isPlay and the player state.
                mRef.get()!!.playAudio(position)
            }
        }

        init {
            mRef = WeakReference(homeFragment)
            this.position = position
        }
    }

    //复制
    class EssayCopyClickListener(homeFragment: HomeFragment_v2, position: Int) :
        View.OnClickListener {
        private val mRef: WeakReference<HomeFragment_v2>
        private val position: Int
        override fun onClick(v: View) {
            if (mRef.get() != null) {
                // Works like FeaturedCopyClickListener, but copies the essay content from
                // questionBeanList.
                val cmb = v.context
                    .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                //将文本框中的内容复制到剪切板
                cmb.setPrimaryClip(
                    ClipData.newPlainText(
                        "fw",
                        Html.fromHtml(mRef.get()!!.questionBeanList!![position].content)
                    )
                )
                Toast.makeText(v.context, "复制成功", Toast.LENGTH_SHORT).show()
            }
        }

        init {
            mRef = WeakReference(homeFragment)
            this.position = position
        }
    }

    class FeaturedBackClickListener(homeFragment: HomeFragment_v2?) : View.OnClickListener {
        private val mRef: WeakReference<HomeFragment_v2?>
        override fun onClick(v: View) {
            // Restores the featured section: the featured section is shown, and the course list
            // and essay panel are hidden. The essay panel is also set back to list mode, with its
            // list shown and its content panel hidden. The player is left as it is.
            if (mRef.get() != null) {
                mRef.get()!!.requireView().findViewById<View>(R.id.include_home_fragment_selected_masterpieces)
                    .visibility = View.VISIBLE
                mRef.get()!!.requireView()
                    .findViewById<RecyclerView>(R.id.home_rv_list_v2).visibility =
                    View.GONE
                mRef.get()!!.requireView()
                    .findViewById<View>(R.id.include_fragment_home_v2_essay).visibility =
                    View.GONE
                mRef.get()!!.requireView()
                    .findViewById<RecyclerView>(R.id.include_essay_home_rv_list_v2).visibility =
                    View.VISIBLE
                mRef.get()!!.requireView()
                    .findViewById<View>(R.id.include_fragment_home_v2_essay_list_item_content).visibility =
                    View.GONE
            }
        }

        init {
            mRef = WeakReference(homeFragment)
        }
    }

    //初始化每日一句
    private fun initSentence(sentenceBean: SentenceBean) {
        // Only the first sentence in data is used, and data is asserted non-null.
        if (!TextUtils.isEmpty(sentenceBean.data!!.get(0).content)) {
            // The content is passed through StringUtil.cleanHtml and prefixed with a full-width
            // space. An empty content blanks the field so an earlier saying is not left showing.
            requireView().findViewById<TextView>(R.id.include_tv_home_featured_saying_content).setText(
                "　" + StringUtil.cleanHtml(sentenceBean.data!!.get(0).content)
            )
        } else {
            requireView().findViewById<TextView>(R.id.include_tv_home_featured_saying_content).text =
                ""
        }
        // The book name gets the "一" prefix when present. Otherwise the field is cleared.
        if (!TextUtils.isEmpty(sentenceBean.data!!.get(0).book_name)) {
            requireView().findViewById<TextView>(R.id.include_tv_home_featured_saying_book_name)
                .setText("一" + sentenceBean.data!!.get(0).book_name)
        } else {
            requireView().findViewById<TextView>(R.id.include_tv_home_featured_saying_book_name).text =
                ""
        }
    }

    // The player goes with the view: its completion handler reads the view.
    override fun onDestroyView() {
        removeMediaPlayer()
        super.onDestroyView()
    }

    /**
     * Contributor load callbacks have empty bodies in this fragment.
     */
    override fun onLoadContributorStart() {}
    override fun onLoadContribtorComplete() {}

    /**
     * Builds a fresh presenter each time it is called.
     */
    override fun createPresenter(): HomeFragmentPresenter_v2  {
        return HomeFragmentPresenter_v2()
    }
}
