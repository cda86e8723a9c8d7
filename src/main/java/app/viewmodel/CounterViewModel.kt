/*
 * Holds a count as LiveData, with no value until one is set.
 */
package app.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class CounterViewModel : ViewModel() {
    val count = MutableLiveData<Int>()
}
