/*
 * Holds no state or methods beyond what BaseViewModel provides.
 */
package com.draletor.app.viewmodel.state

import com.draletor.mvvm.base.viewmodel.BaseViewModel

class DemoViewModel : BaseViewModel() {
}
