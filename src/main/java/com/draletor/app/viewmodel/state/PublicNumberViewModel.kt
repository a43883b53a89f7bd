/*
 * Declares a view model that adds nothing to BaseViewModel.
 */
package com.draletor.app.viewmodel.state

import com.draletor.mvvm.base.viewmodel.BaseViewModel

class PublicNumberViewModel : BaseViewModel() {

}
