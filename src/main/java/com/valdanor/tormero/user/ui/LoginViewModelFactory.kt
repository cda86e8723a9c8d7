/*
 * Supplies a LoginViewModel for whatever class is asked for, cast unchecked to T, so callers must
 * request LoginViewModel.
 */
package com.valdanor.tormero.user.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.valdanor.tormero.user.viewmodel.LoginViewModel

class LoginViewModelFactory : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return LoginViewModel() as T
    }
}
