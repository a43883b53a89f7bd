/*
 * Fetches home-screen data through the shared request helpers and posts each result, or null on
 * failure, to a LiveData that the UI observes. Every call adds source "3" and a device id to its
 * parameters. getChannels is the involved path: it reconciles the locally stored channel selection
 * with the server's channel list, saves the selection when it changed, always saves the "more"
 * list, and then publishes the full list. The category LiveData lives in the companion object, so
 * all instances share it.
 */
package com.draletor.app.viewmodel.state

import androidx.lifecycle.MutableLiveData
import com.device.id.DeviceIdUtils
import com.draletor.app.app.App
import com.draletor.app.app.network.apiService
import com.draletor.app.channel.AppPreferencesManager
import com.draletor.app.channel.GsonUtils
import com.draletor.app.channel.bean.Channel
import com.draletor.app.ui.fragment.create.model.FollowFeedEntity
import com.draletor.mvvm.base.viewmodel.BaseViewModel
import com.draletor.mvvm.ext.request
import com.draletor.mvvm.ext.requestNoCheck
import com.draletor.mvvm.network.ApiResponse

class HomeViewModel : BaseViewModel() {
    /**
     * Returns the companion's instance, so every HomeViewModel observes one shared category list,
     * and the latest response from any instance replaces it.
     */
    val categoryViewModel: MutableLiveData<ArrayList<Channel>>
        get() = Companion.categoryViewModel
    var bannerViewModel: MutableLiveData<ArrayList<FollowFeedEntity>> = MutableLiveData()
    var RecomdOfficalModelModel: MutableLiveData<ArrayList<FollowFeedEntity>> = MutableLiveData()
    val logoutViewModel: MutableLiveData<ApiResponse<Any>> = MutableLiveData()

    companion object {
        var categoryViewModel: MutableLiveData<ArrayList<Channel>> = MutableLiveData()
    }

    /**
     * 请求首页分类
     */
    fun getChannels(cid: String) {

        var mdeviceId = DeviceIdUtils.getDeviceId(App.getInstance(), false, false, true);
        val params = mutableMapOf("cid" to cid, "source" to "3", "deviceID" to mdeviceId)
        request({ apiService.getChannels(params) }, {
            // An empty response leaves both stored lists and the LiveData unchanged, so observers
            // get nothing, whereas a failed request posts null.
            if (it.size > 0) {
                val datas: ArrayList<Channel> = ArrayList()
                datas.addAll(it)
                val rscids = ArrayList<Long>()
                val rcids = ArrayList<Channel>();
                for (i in datas) {
                    // Channels with viewPosition 1 are kept out of reconciliation and out of the
                    // "more" list, but they still appear in the published datas. Every other
                    // channel must have a non-null cid.
                    if (i.viewPosition == null || i.viewPosition != 1) {
                        rscids.add(i.cid!!);
                        rcids.add(i);
                    }
                }
                // The stored selection must parse to a non-null list, or the !! throws inside the
                // success callback.
                val selectedChannelList: MutableList<Channel> = GsonUtils.toChannelList(
                    AppPreferencesManager.getInstance(App.getInstance()).getSelectedChannelData()
                )!!
                val selectedChannelId = ArrayList<Long>()
                var needUpdate: Boolean = false;

                // iterate over a copy, stale channels are removed from the list itself
                for (item in ArrayList(selectedChannelList)) {
                    // Records the ids of the selection as it was before pruning, for the
                    // fixed-channel check below.
                    selectedChannelId.add(item.cid!!)
                    // Example: the server offers ids [1,2,3] and the stored selection is [2,4]. Id
                    // 2 stays and leaves rscids, which becomes [1,3]. Id 4 is pruned and
                    // needUpdate is set.
                    if (!rscids.contains(item.cid!!)) {
                        selectedChannelList.remove(item);
                        needUpdate = true;
                    }
                    rscids.remove(item.cid);
                }
                // A fixed channel (isFixed == 1) that is missing from the selection is appended at
                // its end. One already there takes the server's columnName.
                for (rcid in rcids) {
                    if (rcid.isFixed != null && rcid.isFixed == 1) {
                        if (!selectedChannelId.contains(rcid.cid)) {
                            //自动规划他的位置
                            selectedChannelList.add(rcid);
                            needUpdate = true;
                            rscids.remove(rcid.cid);
                        } else {
                            for (ix in selectedChannelList.indices){
                                var tempCd= selectedChannelList[ix].cid!!;
                                var tempName: String = selectedChannelList[ix].columnName;
                                if(rcid.cid!=null && rcid.cid==tempCd && rcid.columnName!=tempName){
                                    selectedChannelList[ix].columnName=rcid.columnName;
                                    needUpdate = true;
                                }
                            }
                        }
                    }
                }
                // Brings the names of all remaining server channels into the selection, so a
                // renamed channel marks the selection for saving.
                for (rcid in rcids) {
                    for (ix in selectedChannelList.indices){
                        var tempCd= selectedChannelList[ix].cid!!;
                        var tempName: String = selectedChannelList[ix].columnName;
                        if(rcid.cid!=null && rcid.cid==tempCd && rcid.columnName!=tempName){
                            selectedChannelList[ix].columnName=rcid.columnName;
                            needUpdate = true;
                        }
                    }
                }
                // A channel with isHotColmn == 0 and isFixed == 0 that is not in the selection keeps
                // its id in rscids. Every other channel is dropped from rscids, so only these
                // channels can reach the "more" list.
                for (rc in rcids) {
                    if (rc.isHotColmn!=null && rc.isHotColmn==0
                        && rc.isFixed !=null && rc.isFixed == 0
                    ) {
                        // Any such channel forces the selection to be saved, even when the
                        // selection itself did not change. Continuing the example, if 1 qualifies
                        // and 3 is a hot column, rscids ends as [1].
                        needUpdate = true;
                    } else {
                        rscids.remove(rc.cid);
                    }
                }
                if (needUpdate) {
                    AppPreferencesManager.getInstance(App.getInstance())
                        .setSelectedChannelData(GsonUtils.fromChannelList(selectedChannelList));
                }
                //更多
                val unselectedChannelList: ArrayList<Channel> = ArrayList()
                // Looks up full Channel objects from the raw response in rscids order. A cid that
                // appears twice in the response adds each copy.
                for (ujd in rscids) {
                    for (smg in it) {
                        if (smg.cid != null && ujd == smg.cid) {
                            unselectedChannelList.add(smg)
                        }
                    }
                }
                AppPreferencesManager.getInstance(App.getInstance())
                    .setUnSelectedChannelData(GsonUtils.fromChannelList(unselectedChannelList));
                // Published after both preference writes, so observers reading the stored lists
                // see the updated data.
                categoryViewModel.value = datas;
            }
        }, {
            // Posts null on failure, so observers must handle a null list.
            categoryViewModel.value = null
        }, false)
    }

    /**
     * 请求首页轮展
     */
    fun getBanners(cid: String) {
        var mdeviceId = DeviceIdUtils.getDeviceId(App.getInstance(), false, false, true);
        val paramscid = mutableMapOf("cid" to cid, "source" to "3", "deviceID" to mdeviceId)
        request({ apiService.getArticleList(paramscid) }, {
            // The banner list is posted as it arrives, without filtering.
            bannerViewModel.value = it
        }, {
            bannerViewModel.value = null
        }, false)
    }

    /**
     * 退出登录
     */
    fun logout() {
        var mdeviceId = DeviceIdUtils.getDeviceId(App.getInstance(), false, false, true);
        val params = mutableMapOf("source" to "3", "deviceID" to mdeviceId)
        // requestNoCheck hands the whole ApiResponse to the callback, so the observer must inspect
        // the result itself.
        requestNoCheck({ apiService.logout("https://h5.service.example/api/logout", params) }, {
            logoutViewModel.value = it
        }, {
            logoutViewModel.value = null
        })
    }


    /**
     * 请求推荐
     */
    fun getRecomdOffical() {
        var mdeviceId = DeviceIdUtils.getDeviceId(App.getInstance(), false, false, true);
        val paramscid = mutableMapOf("source" to "3", "deviceID" to mdeviceId)
        // Unlike the other requests, this one sends no cid.
        request({ apiService.getRecomdOffical(paramscid) }, {
            RecomdOfficalModelModel.value = it

        }, {
            RecomdOfficalModelModel.value = null
        }, false)
    }
}
