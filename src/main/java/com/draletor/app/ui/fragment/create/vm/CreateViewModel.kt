/*
 * Issues the creator-center network calls and hands each outcome to the UI through MutableLiveData
 * fields. Every public method builds a string map that always carries "source" set to "3" and the
 * device id from DeviceIdUtils, then passes it to an apiService call through request or
 * requestNoCheck. On success the result goes into that method's LiveData; on failure the LiveData
 * is set to null. With request, the success callback gets the unwrapped payload, so titleVm holds
 * the channel list itself. With requestNoCheck, it gets the whole ApiResponse or ApiListResponse,
 * so observers must read its fields themselves. The calls are independent, and only draft paging
 * keeps state between calls, in pageNo.
 */
package com.draletor.app.ui.fragment.create.vm

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.device.id.DeviceIdUtils
import com.draletor.app.app.App
import com.draletor.app.app.network.apiService
import com.draletor.app.channel.bean.Channel
import com.draletor.app.ui.fragment.create.model.FollowFeedEntity
import com.draletor.app.ui.fragment.create.model.FollowFeedUserInfo
import com.draletor.app.ui.fragment.me.model.TopicBean
import com.draletor.app.utils.StringUtils
import com.draletor.mvvm.base.viewmodel.BaseViewModel
import com.draletor.mvvm.ext.request
import com.draletor.mvvm.ext.requestNoCheck
import com.draletor.mvvm.ext.util.toJson
import com.draletor.mvvm.network.ApiListResponse
import com.draletor.mvvm.network.ApiResponse

class CreateViewModel : BaseViewModel() {

    /**
     * Counts successful draft loads since the last refresh: getMyDarft resets it on refresh and
     * increments it on success. The request itself pages by lastFileID and rowNumber instead.
     */
    private var pageNo = 0
    private var pageSize = 20

    /**
     * Null here, as in every LiveData below, means the last request feeding it failed.
     */
    var titleVm = MutableLiveData<ArrayList<Channel>>()

    var followResultData = MutableLiveData<FollowFeedUserInfo>()

    var followTopicResultData = MutableLiveData<TopicBean>()

    var darftResultData = MutableLiveData<ApiListResponse<Any>>()

    /**
     * Shared by changeCreativeStatus and deleteOffical, so an observer sees whichever result
     * arrived last and cannot tell from the value which call produced it.
     */
    var changecreativestatusData = MutableLiveData<ApiResponse<Any>>()

    val creativeInfoData = MutableLiveData<ApiResponse<FollowFeedEntity>>()

    var reportViewModel = MutableLiveData<ApiResponse<Any>>()


    //获取创作中心 频道
    fun getCreateTitleChannel( cid:String) {
        // The same device id lookup with consumerCache = true opens every request method, so each
        // map sent by this class carries it.
        var deviceId = DeviceIdUtils.getDeviceId(App.instance, consumerCache = true)
        val map = mutableMapOf("cid" to cid,
            "source" to "3",
            "deviceID" to deviceId
        )

        request(
            { apiService.getChannels(map) },
            {
                titleVm.value=it
            },
            {
                titleVm.value=null
            },
            true
        )
    }

    //关注或取消关注用户
    fun follow(followUid: String, status: Int) {
        var deviceId = DeviceIdUtils.getDeviceId(App.instance, consumerCache = true)
        val map = mutableMapOf("followUid" to followUid,
            "status" to status.toString(),
            "source" to "3",
            "deviceID" to deviceId
        )
        Log.e("follow ++ ",map.toJson())

        request(
            { apiService.follow("https://h5.creator.example/api/interaction/follow", map) },
            {
                // The result is built from the request's own arguments, not from the response
                // body. Status 1 stays 1 and any other value becomes 0. Several comma-joined uids
                // (one-key follow) give the first as uid and all of them as uids.
                var followFeedUserInfo=FollowFeedUserInfo("","",if(status == 1) 1 else 0,"",followUid.substringBefore(',').toLong(),0,followUid,0,0,0)
                Log.e("follow --  ",followFeedUserInfo.toJson())
                followResultData.value=followFeedUserInfo

            },
            { followResultData.value=null},
            true
        )
    }

    //关注或取消关注话题
    fun followTopic(topicID: String, type: Int) {
        var deviceId = DeviceIdUtils.getDeviceId(App.instance, consumerCache = true)
        val map = mutableMapOf(
            "topicID" to topicID,
            "type" to type.toString(),
            "source" to "3",
            "deviceID" to deviceId
        )
        Log.e("follow ++ ",map.toJson())

        request(
            { apiService.followTopic("https://h5.creator.example/api/topic/follow", map) },
            {
                // As in follow, the topic result is rebuilt from the arguments rather than the
                // response. topicID must parse as a Long ("42" gives 42), and type 1 stays 1 while
                // any other type becomes 0.
                var topicBean=TopicBean(topicID.toLong(),"","","","","",
                    "","","",if(type == 1) 1 else 0,"",false,false,false)
                Log.e("follow --  ",topicBean.toJson())

                followTopicResultData.value=topicBean
            },
            { followTopicResultData.value=null},
            true
        )
    }
    //获取草稿
    fun getMyDarft(isRefresh : Boolean,  isShowLoading: Boolean,lastFileID: Long, rowNumber:Long) {
        var deviceId = DeviceIdUtils.getDeviceId(App.instance, consumerCache = true)
        // Only a refresh clears the counter; a load-more call keeps counting from the previous
        // value, e.g. two successful loads then a refresh followed by one success leaves pageNo at
        // 1.
        if (isRefresh) {
            pageNo = 0
        }

        val map = mutableMapOf(
            "lastFileID" to lastFileID.toString(), "rowNumber" to rowNumber.toString(),
            "source" to "3",
            "deviceID" to deviceId
        )

        requestNoCheck(
            { apiService.getMyDarft("https://h5.creator.example/api/creative/getMyDarft", map) },
            {
                // The increment sits in the success callback, so a failed page leaves pageNo
                // unchanged and the observer just receives null.
                pageNo++
                darftResultData.value=it
            },
            {darftResultData.value=null}
        )
    }
    //设置草稿状态
    fun changeCreativeStatus(aid: Long, status: Int) {
        var deviceId = DeviceIdUtils.getDeviceId(App.instance, consumerCache = true)
        val map = mutableMapOf(
            "aid" to aid.toString(), "status" to status.toString(),
            "source" to "3",
            "deviceID" to deviceId
        )

        requestNoCheck(
            { apiService.changeCreativeStatus("https://h5.creator.example/api/creative/changeCreativeStatus", map) },
            {
                changecreativestatusData.value=it
            },
            {changecreativestatusData.value=null}
        )
    }
    //删除作品
    fun deleteOffical(aid: Long) {
        var deviceId = DeviceIdUtils.getDeviceId(App.instance, consumerCache = true)
        val map = mutableMapOf(
            "aid" to aid.toString(),
            "source" to "3",
            "deviceID" to deviceId
        )

        requestNoCheck(
            { apiService.deleteOffical("https://h5.creator.example/api/offical/deleteOffical", map) },
            {
                // Deletion reports through changecreativestatusData rather than a LiveData of its
                // own.
                changecreativestatusData.value=it
            },
            {changecreativestatusData.value=null}
        )
    }

    //查看草稿
    fun getCreativeInfo(aid: Long, darft: Int) {
        var deviceId = DeviceIdUtils.getDeviceId(App.instance, consumerCache = true)
        val map = mutableMapOf(
            "aid" to aid.toString(),
            "darft" to darft.toString(),
            "source" to "3",
            "deviceID" to deviceId
        )

        // The draft flag is sent as its decimal string, so the server receives, for example, "1"
        // for darft = 1, alongside the aid string.
        requestNoCheck(
            { apiService.getCreativeInfo("https://h5.creator.example/api/creative/getCreativeInfo", map) },
            {
                creativeInfoData.value=it

            },
            {creativeInfoData.value=null}
        )
    }

    //举报
    fun report(contentType: Int, causeType: Int, originID: Long, attach: String, content: String) {
        var deviceId = DeviceIdUtils.getDeviceId(App.instance, consumerCache = true)
        val map = mutableMapOf(
            "contentType" to contentType.toString(), "causeType" to causeType.toString(),
            "originID" to originID.toString(),
            "source" to "3",
            "deviceID" to deviceId
        )
        // attach and content are optional: each is put into the map only when
        // StringUtils.isNotNull accepts it, otherwise its key is left out of the request entirely
        // while the four required keys are always sent.
        if (StringUtils.isNotNull(attach)) {
            map.put("attach", attach)
        }
        if (StringUtils.isNotNull(content)) {
            map.put("content", content)
        }
        requestNoCheck(
            { apiService.report("https://h5.creator.example/api/interaction/report", map) },
            {
                reportViewModel.value=it

            },
            {reportViewModel.value=null}
        )
    }
}
