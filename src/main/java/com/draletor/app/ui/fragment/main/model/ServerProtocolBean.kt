/*
 * Groups three ProtocolBean values; AppInfoBean keeps this as its policy field.
 */
package com.draletor.app.ui.fragment.main.model

data class ServerProtocolBean(
    var serverProtocol: ProtocolBean,
    var privacyPolicy: ProtocolBean,
    var logoutProtocol: ProtocolBean
)
