/*
 * A no-argument action that uploads the fragment's imagePath through putfile with the given
 * response, then posts the result to the fragment's callback handler as a Message with what =
 * 1111.
 */
package com.draletor.app.ui.fragment.edit

import android.os.Message
import com.draletor.app.guangchang.model.ObsResponse
import com.draletor.mvvm.network.ApiResponse

internal class CreateObserverAction (private val fragment: EditFragment2, private val response:ApiResponse<ObsResponse>) : Function0<Unit> {
    override fun invoke() {
        // imagePath must be set before invoke runs, because !! throws on null.
        val createOBS = fragment.requestAriticleViewModel.putfile(this.response,fragment.imagePath!!)
        val message = Message()
        message.what=1111
        message.obj= createOBS
        fragment.callback.sendMessage(message)
    }
}
