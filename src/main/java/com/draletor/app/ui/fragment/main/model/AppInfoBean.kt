/*
 * Bundles the basic, policy and version beans into one mutable data holder.
 */
package com.draletor.app.ui.fragment.main.model

data class AppInfoBean(var basic: BasicBean, var policy: ServerProtocolBean, var version: VersionBean)
