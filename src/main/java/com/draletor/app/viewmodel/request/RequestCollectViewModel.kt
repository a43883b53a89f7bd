/*
 * Connects the UI to the collect, follow, comment, topic and score endpoints of apiService. Each
 * public method builds its request, runs it through request or requestNoCheck, and posts the
 * outcome into one of the LiveData fields that observers watch. Paged lists are wrapped in
 * ListDataUiState with refresh, empty and has-more flags, while single results are posted raw,
 * with null standing for failure. Every call that goes to a full URL sends the device id and the
 * same source value. The paged methods share one pageNo counter, so loading one list moves the
 * counter that the others see.
 */
package com.draletor.app.viewmodel.request

import androidx.lifecycle.MutableLiveData
import com.device.id.DeviceIdUtils
import com.draletor.app.app.App
import com.draletor.app.app.network.apiService
import com.draletor.app.app.network.stateCallback.CollectUiState
import com.draletor.app.app.network.stateCallback.ListDataUiState
import com.draletor.app.data.model.bean.CollectResponse
import com.draletor.app.data.model.bean.CollectUrlResponse
import com.draletor.app.ui.fragment.create.model.FollowFeedEntity
import com.draletor.app.ui.fragment.create.model.FollowFeedUserInfo
import com.draletor.app.ui.fragment.main.model.ScoreInfoBean
import com.draletor.app.ui.fragment.me.model.TopicBean
import com.draletor.app.ui.fragment.message.model.FollowerBean
import com.draletor.app.ui.fragment.web.model.jsbridge.CommentListInfo
import com.draletor.mvvm.base.viewmodel.BaseViewModel
import com.draletor.mvvm.ext.request
import com.draletor.mvvm.ext.requestNoCheck
import com.draletor.mvvm.network.ApiResponse

class RequestCollectViewModel : BaseViewModel() {
    /**
     * Used by collect and uncollect for in-site articles; collectUrlUiState is the matching state
     * for outside links, so observers can tell which kind of item changed.
     */
    val collectUiState = MutableLiveData<CollectUiState>()
    val collectUrlUiState = MutableLiveData<CollectUiState>()
    var ariticleDataState = MutableLiveData<ListDataUiState<CollectResponse>>()
    var urlDataState = MutableLiveData<ListDataUiState<CollectUrlResponse>>()
    var followerDataState = MutableLiveData<ListDataUiState<FollowerBean>>()
    var collectDataState = MutableLiveData<ListDataUiState<FollowFeedEntity>>()
    var mycommentlistDataState = MutableLiveData<ListDataUiState<FollowFeedEntity>>()
    var deletecommentViewModel = MutableLiveData<ApiResponse<Any>>()
    val commentListModel = MutableLiveData<ApiResponse<CommentListInfo>>()
    var followlistDataState = MutableLiveData<ListDataUiState<FollowFeedUserInfo>>()
    /**
     * One counter for every paged list here: a refresh call sets it to 0 and a successful page
     * adds one, whichever list made the call.
     */
    private var pageNo = 0
    /**
     * Page-size threshold for hasMore in the interaction lists; getMyCommentList also sends it to
     * the server as pageSize.
     */
    private var pageSize = 20

    var followtopicDataState = MutableLiveData<ListDataUiState<TopicBean>>()
    var scoreEventViewModel = MutableLiveData<ScoreInfoBean>()



    //收藏站内文章
    fun collect(id: Int) {
        request(
            { apiService.collect(id) },
            {
                // The second argument is the collected flag the item should now show: true after a
                // successful collect.
                collectUiState.value = CollectUiState(isSuccess = true, true, id)
            },
            {
                // On failure the flag is false, the value the article had before the collect
                // attempt, and the server message is passed on.
                collectUiState.value = CollectUiState(isSuccess = false, false, id,errorMsg = it.errorMsg)
            })
    }

    //取消收藏站内文章
    fun uncollect(id: Int) {
        request(
            { apiService.uncollect(id) },
            {
                // A successful uncollect reports the article as not collected.
                collectUiState.value = CollectUiState(isSuccess = true, false, id)
            },
            {
                // A failed uncollect reports true, so the item stays shown as collected.
                collectUiState.value = CollectUiState(isSuccess = false, true, id,errorMsg = it.errorMsg)
            })
    }

    //收藏站外文章
    fun collectUrl(name: String, link: String) {
        request(
            { apiService.collectUrl(name, link) },
            {
                // The id comes from the server response, because a newly collected link has no id
                // before this call.
                collectUrlUiState.value = CollectUiState(isSuccess = true, true,it.id)
            },
            {
                // No id exists when collecting fails, so 0 is reported with the error message.
                collectUrlUiState.value = CollectUiState(isSuccess = false, false,0, it.errorMsg)
            })
    }

    //取消站外文章
    fun uncollectUrl(id:Int){
        // Uses the same uncollect endpoint as in-site articles but posts into collectUrlUiState,
        // so only link observers are told.
        request({apiService.uncollect(id)},
            {
                collectUrlUiState.value = CollectUiState(isSuccess = true, false,id)
            },
            {
                collectUrlUiState.value = CollectUiState(isSuccess = false, true,id, it.errorMsg)
            })
    }

    //获取站内收藏文章数据
    fun getCollectAriticleData(isRefresh:Boolean) {
        // A refresh restarts from page 0, which is the value sent to getCollectData below.
        if(isRefresh){ pageNo = 0 }

        request ({apiService.getCollectData(pageNo)}, {
            var listdata: ArrayList<CollectResponse> = arrayListOf()
            for (i in 0 until 30) {
                listdata.add(CollectResponse(1, "2","2",4, "2","2",6, "2","2","2",6, 6.toLong(), "2",6,6,6))
            }
            // The counter moves only after a response, so the next non-refresh call asks for the
            // following page.
            pageNo++

            var listDataUiState=ListDataUiState(
                isSuccess = true,
                isRefresh = isRefresh,
                isEmpty = false,
                hasMore=  it.hasMore(),
                isFirstEmpty = isRefresh&&it.isEmpty(),
                listData = listdata
            )
            // hasMore comes from the server page object, and isFirstEmpty is set only when a
            // refresh returns an empty page.
            ariticleDataState.value = listDataUiState

        }, {

            var listdata: ArrayList<CollectResponse> = arrayListOf()
            for (i in 0 until 30) {
                listdata.add(CollectResponse(1, "2","2",4, "2","2",6, "2","2","2",6, 6.toLong(), "2",6,6,6))
            }
            pageNo++

            var listDataUiState=ListDataUiState(
                isSuccess = true,
                isRefresh = isRefresh,
                isEmpty = false,
                listData = listdata
            )
            ariticleDataState.value = listDataUiState
        })
    }

    //获取站外收藏文章数据
    fun getCollectUrlData() {
        request ({apiService.getCollectUrlData()}, {
            //order为0时改为1
            it.forEach(){ if(it.order==0){it.order=1} }
            // The whole list arrives in one response, so it is always marked as a refresh with no
            // further page.
            var listDataUiState=ListDataUiState(
                isSuccess = true,
                isRefresh = true,
                isEmpty = it.isEmpty(),
                hasMore = false,
                listData = it
            )
            urlDataState.value = listDataUiState
        }, {
            // The failure state carries an empty list, so observers still get a non-null listData
            // along with the error message.
            var listDataUiState=ListDataUiState(
                isSuccess = false,
                errMessage =it.errorMsg,
                listData = arrayListOf<CollectUrlResponse>()
            )
            urlDataState.value = listDataUiState
        })
    }


    //获取关注列表
    fun getFollowers(
    ) {

        // The same device id lookup is repeated in each interaction request and sent as the
        // deviceID parameter.
        val deviceId = DeviceIdUtils.getDeviceId(App.instance, false, false, true)

        val  params: MutableMap<String, String> = mutableMapOf(
            "source" to "3",
            "deviceID" to deviceId
        )

        // The endpoint is given as a full URL together with the parameter map, not through a fixed
        // path on apiService.
        request ({apiService.getFollowers("https://h5.app.example/api/interaction/getFollowers",params)}, {

            var listDataUiState=ListDataUiState(
                isSuccess = true,
                isRefresh = true,
                isEmpty = it.isEmpty(),
                hasMore = false,
                listData = it
            )
            followerDataState.value = listDataUiState
        }, {
            var listDataUiState=ListDataUiState(
                isSuccess = false,
                errMessage =it.errorMsg,
                listData = arrayListOf<FollowerBean>()
            )
            followerDataState.value = listDataUiState
        })
    }

    //获取关注的用户列表
    fun myFollowList(isRefresh:Boolean,lastFileID:Long,rowNumber:Long
    ) {

        val deviceId = DeviceIdUtils.getDeviceId(App.instance, false, false, true)


        // Resets the shared counter. The server request itself is positioned by lastFileID and
        // rowNumber, not by pageNo.
        if(isRefresh){ pageNo = 0 }


        // All values go as strings, so the Long arguments are converted here, for example
        // lastFileID 0 becomes "0".
        val  params: MutableMap<String, String> = mutableMapOf(
            "lastFileID" to lastFileID.toString(),
            "rowNumber" to rowNumber.toString(),
            "source" to "3",
            "deviceID" to deviceId
        )

        request ({apiService.myFollowList("https://h5.app.example/api/interaction/myFollowList",params)}, {

            // The counter moves only on success, so failed loads leave pageNo where it was.
            pageNo++
            var listDataUiState=ListDataUiState(
                isSuccess = true,
                isRefresh = isRefresh,
                isEmpty = it.isEmpty(),
                isFirstEmpty = isRefresh && it.isEmpty(),
                hasMore = it.size >= pageSize,
                listData = it
            )
            followlistDataState.value = listDataUiState
        }, {
            // isRefresh is kept on failure so the observer knows whether a refresh or a load-more
            // failed.
            var listDataUiState=ListDataUiState(
                isSuccess = false,
                errMessage =it.errorMsg,
                isRefresh = isRefresh,
                listData = arrayListOf<FollowFeedUserInfo>()
            )
            followlistDataState.value = listDataUiState
        })
    }

    /**
     * Loads one page of the interaction feed selected by type and interactType into
     * collectDataState, using the same refresh, counter and hasMore rules as myFollowList.
     */
    fun getInteractList(
        isRefresh: Boolean,
        isShowLoading: Boolean,
        type: Long,
        lastFileID: Long,
        rowNumber: Long,
        interactType: Long
    ) {


        val deviceId = DeviceIdUtils.getDeviceId(App.instance, false, false, true)


        if(isRefresh){ pageNo = 0 }

        val  params: MutableMap<String, String> = mutableMapOf(
            "type" to type.toString(),
            "lastFileID" to lastFileID.toString(),
            "rowNumber" to rowNumber.toString(),
            "interactType" to interactType.toString(),
            "source" to "3",
            "deviceID" to deviceId
        )

        // isShowLoading is passed as the last argument of request, unlike the calls that use
        // request's default.
        request ({apiService.interactList("https://h5.app.example/api/interaction/interactList",params) }, {
            pageNo++
            var listDataUiState=ListDataUiState(
                isSuccess = true,
                isRefresh = isRefresh,
                isEmpty = it.isEmpty(),
                isFirstEmpty = isRefresh && it.isEmpty(),
                hasMore = it.size >= pageSize,
                listData = it
            )
            // This feed is published into collectDataState, the field whose element type is
            // FollowFeedEntity.
            collectDataState.value = listDataUiState
        }, {
            var listDataUiState=ListDataUiState(
                isSuccess = false,
                errMessage =it.errorMsg,
                isRefresh = isRefresh,
                listData = arrayListOf<FollowFeedEntity>()
            )
            collectDataState.value = listDataUiState
        }, isShowLoading)

    }

    //交互-我的评论列表
    fun getMyCommentList( isRefresh:Boolean,isShowLoading:Boolean,lastFileID:Long,rowNumber:Long) {

        val deviceId = DeviceIdUtils.getDeviceId(App.instance, false, false, true)

        if(isRefresh){ pageNo = 0 }

        // Unlike the other interaction lists, pageSize is also sent, so the server's page length
        // matches the hasMore check below.
        val  params: MutableMap<String, String> = mutableMapOf(
            "lastFileID" to lastFileID.toString(),
            "rowNumber" to rowNumber.toString(),
            "pageSize" to pageSize.toString(),
            "source" to "3",
            "deviceID" to deviceId
        )

        request ({apiService.getMyCommentList("https://h5.app.example/api/comment/getMyCommentList",params)}, {

            pageNo++
            var listDataUiState=ListDataUiState(
                isSuccess = true,
                isRefresh = isRefresh,
                isEmpty = it.isEmpty(),
                isFirstEmpty = isRefresh && it.isEmpty(),
                hasMore = it.size >= pageSize,
                listData = it
            )
            // Uses the same hasMore rule as the other interaction lists, but posts into
            // mycommentlistDataState.
            mycommentlistDataState.value = listDataUiState
        }, {
            var listDataUiState=ListDataUiState(
                isSuccess = false,
                errMessage =it.errorMsg,
                isRefresh = isRefresh,
                listData = arrayListOf<FollowFeedEntity>()
            )
            mycommentlistDataState.value = listDataUiState
        }, isShowLoading)
    }

    //删除评论
    fun deleteComment(commentID: Long){
        val deviceId = DeviceIdUtils.getDeviceId(App.instance, false, false, true)

        val  params:MutableMap<String, String> = mutableMapOf(
            "commentID" to commentID.toString(),
            "source" to "3",
            "deviceID" to deviceId
        )

        // requestNoCheck hands the whole ApiResponse to the success block, so observers read the
        // server status from it themselves.
        requestNoCheck({apiService.deleteComment("https://h5.app.example/api/comment/deleteComment",params)},
            {
                deletecommentViewModel.value = it
            },
            {
                // Failure is posted as null, so observers of deletecommentViewModel must handle a
                // null value.
                deletecommentViewModel.value = null
            }
        )
    }

    /**
     * Fetches one batch of comments for aid, filtered by parentID, type and sortType and
     * positioned by lastFileID and rowNumber. The raw ApiResponse goes into commentListModel, and
     * null is posted on failure.
     */
    fun getCommentList(
        aid:Long,
        parentID:Long,
        type:Int,
        sortType: Int,
        rowNumber: Long,
        lastFileID: Long,
    ) {

        val deviceId = DeviceIdUtils.getDeviceId(App.instance, false, false, true)


        val  params: MutableMap<String, String> = mutableMapOf(
            "aid" to aid.toString(),
            "parentID" to parentID.toString(),
            "type" to type.toString(),
            "sortType" to sortType.toString(),
            "lastFileID" to lastFileID.toString(),
            "rowNumber" to rowNumber.toString(),
            "source" to "3",
            "deviceID" to deviceId
        )

        requestNoCheck(
            { apiService.getCommentList("https://h5.app.example/api/comment/getCommentList",params) },

            {
                commentListModel.value = it

            },
            {

                // As with deleteComment, a null value tells observers that the request failed.
                commentListModel.value = null
            },
        )
    }

    /**
     * Loads followed topics into followtopicDataState, using the same refresh reset, counter step
     * and hasMore threshold as myFollowList.
     */
    fun getMyTopicFollow( isRefresh:Boolean,lastFileID:Long,rowNumber:Long) {

        val deviceId = DeviceIdUtils.getDeviceId(App.instance, false, false, true)

        if(isRefresh){ pageNo = 0 }

        val  params: MutableMap<String, String> = mutableMapOf(
            "lastFileID" to lastFileID.toString(),
            "rowNumber" to rowNumber.toString(),
            "source" to "3",
            "deviceID" to deviceId
        )

        request ({apiService.getMyTopicFollow("https://h5.app.example/api/interaction/getMyTopicFollow",params)}, {

            pageNo++
            var listDataUiState=ListDataUiState(
                isSuccess = true,
                isRefresh = isRefresh,
                isEmpty = it.isEmpty(),
                isFirstEmpty = isRefresh && it.isEmpty(),
                hasMore = it.size >= pageSize,
                listData = it
            )
            followtopicDataState.value = listDataUiState
        }, {
            var listDataUiState=ListDataUiState(
                isSuccess = false,
                errMessage =it.errorMsg,
                isRefresh = isRefresh,
                listData = arrayListOf<TopicBean>()
            )
            followtopicDataState.value = listDataUiState
        })
    }

    //获取用户积分
    fun scoreEvent(type:Int){
        val deviceId = DeviceIdUtils.getDeviceId(App.instance, false, false, true)

        val  params:MutableMap<String, String> = mutableMapOf(
            "type" to type.toString(),
            "source" to "3",
            "deviceID" to deviceId
        )

        // request passes on only the unwrapped ScoreInfoBean, so observers get the bean on success
        // and null on failure.
        request({apiService.scoreEvent("https://h5.app.example/api/interaction/scoreEvent",params)},
            {
                scoreEventViewModel.value = it
            },{
                scoreEventViewModel.value = null
            }
        )


    }


}
