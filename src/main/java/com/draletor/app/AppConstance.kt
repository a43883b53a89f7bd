/*
 * Holds string keys, grouped under BUNDLE, for values passed in bundles.
 */
package com.draletor.app

object AppConstance {

    interface BUNDLE{
        companion object{
            const val EVENT_ENTITY = "event_entity"
            const val CODE = "bundle_code"
        }
    }
}
