/*
 * The application object that sets up process-wide services at startup and owns a ViewModelStore,
 * so app-scoped ViewModels outlive any single activity. onCreate first publishes the instance and
 * the mvvm app context. It then registers the LoadSir page states with loading as the default,
 * sets the default refresh footer and installs the crash screens. The companion's lazy provider
 * reads instance, so it only works after onCreate has run; an earlier call throws because instance
 * is lateinit.
 */
package com.draletor.app.app

import android.app.Application
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import cat.ereza.customactivityoncrash.CustomActivityOnCrash
import cat.ereza.customactivityoncrash.config.CaocConfig
import com.draletor.app.app.event.AppViewModel
import com.draletor.app.app.event.EventViewModel
import com.draletor.app.app.weight.loadCallBack.EmptyCallback
import com.draletor.app.app.weight.loadCallBack.ErrorCallback
import com.draletor.app.app.weight.loadCallBack.LoadingCallback
import com.draletor.app.ui.activity.ErrorActivity
import com.draletor.app.ui.activity.WelcomeActivity
import com.kingja.loadsir.core.LoadSir
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * Holds the app-wide ViewModels (AppViewModel, EventViewModel) in its own ViewModelStore.
 */
class App : Application(), ViewModelStoreOwner {

    /**
     * Backs getViewModelStore. Every caller of the companion getters gets its ViewModels from this
     * store.
     */
    private val appViewModelStore = ViewModelStore()

    override fun getViewModelStore(): ViewModelStore = appViewModelStore

    override fun onCreate() {
        super.onCreate()
        // Must come before anything that reads instance or appContext, such as the lazy provider
        // or a LoadSir callback.
        instance = this
        com.draletor.mvvm.base.appContext = this
        LoadSir.beginBuilder()
            .addCallback(LoadingCallback())
            .addCallback(EmptyCallback())
            .addCallback(ErrorCallback())
            .setDefaultCallback(LoadingCallback::class.java)
            .commit()
        // Lists paged by pulling up (initLoadMore) on a layout without a footer of its own get the classic one.
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, _ -> ClassicsFooter(context) }
        // After this, an uncaught crash opens ErrorActivity, and restarting from there goes to
        // WelcomeActivity.
        CustomActivityOnCrash.install(this)
        CaocConfig.Builder.create()
            .enabled(true)
            .restartActivity(WelcomeActivity::class.java)
            .errorActivity(ErrorActivity::class.java)
            .apply()
    }

    companion object {
        /**
         * The property's JVM getter would be getInstance and clash with the explicit function
         * below, so it is renamed to instanceValue.
         */
        @get:JvmName("instanceValue")
        lateinit var instance: App

        @JvmStatic
        fun getInstance(): App = instance

        /**
         * NewInstanceFactory calls each ViewModel's no-argument constructor. Because the provider
         * is keyed on App's store, get returns the same instance per class on every call.
         */
        private val provider by lazy {
            ViewModelProvider(instance, ViewModelProvider.NewInstanceFactory())
        }

        @JvmStatic
        fun getAppViewModelInstance(): AppViewModel = provider.get(AppViewModel::class.java)

        @JvmStatic
        fun getEventViewModelInstance(): EventViewModel = provider.get(EventViewModel::class.java)
    }
}
