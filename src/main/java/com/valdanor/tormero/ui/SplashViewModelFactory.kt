/*
 * Builds a new SplashViewModel for any requested class, whatever modelClass is, using an unchecked
 * cast.
 */
package com.valdanor.tormero.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.valdanor.tormero.viewmodel.SplashViewModel

class SplashViewModelFactory : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return SplashViewModel() as T
    }
}
