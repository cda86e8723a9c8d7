/*
 * Runs the login screen's four network calls. Each public method launches a coroutine in
 * viewModelScope, awaits a LoginRepository call, and wraps the result in an Event on its own
 * LiveData. Three methods hand the work to action objects, which read this class's repository and
 * write its result fields, so those members cannot be private. Each launch is independent, so
 * repeated calls may finish out of order.
 */
package com.valdanor.tormero.user.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.valdanor.tormero.network.protocol.auth.GetVerifyCodeResp
import com.valdanor.tormero.network.protocol.auth.LoginResp
import com.valdanor.tormero.network.protocol.auth.SetPasswordResp
import com.valdanor.tormero.user.repository.LoginRepository
import com.valdanor.pinduoduo.appcore.app.AppInfo

import app.common.Event
import app.resource.Resource

import kotlinx.coroutines.launch

class LoginViewModel : ViewModel() {
    val repository = LoginRepository()
    val getVerifyCodeResult = MutableLiveData<Event<Resource<GetVerifyCodeResp>>>()
    val doLoginResult = MutableLiveData<Event<Resource<LoginResp>>>()
    val setPasswordResult = MutableLiveData<Event<Resource<SetPasswordResp>>>()
    val loginByPasswordResult = MutableLiveData<Event<Resource<LoginResp>>>()


    fun getVerifyCode(mobile: String, antiContent: String, router: Int) {
        viewModelScope.launch {
            val result =
                repository.getVerifyCode(mobile, AppInfo.getVersionName(), antiContent, router)
            // Assigning value directly is allowed here because viewModelScope runs on the main
            // dispatcher, and the coroutine resumes there after the suspend call.
            getVerifyCodeResult.value = Event(result)
        }
    }

    fun doLogin(mobile: String, verifyCode: String, antiContent: String) {
        viewModelScope.launch { DoLoginAction(this@LoginViewModel, mobile, verifyCode, antiContent).run() }
    }

    fun loginByPassword(mobile: String, password: String, antiContent: String) {
        viewModelScope.launch { LoginByPasswordAction(this@LoginViewModel, mobile, password, antiContent).run() }
    }

    fun setPassword(mobile: String, verifyCode: String, password: String) {
        viewModelScope.launch { SetPasswordAction(this@LoginViewModel, mobile, verifyCode, password).run() }
    }
}
