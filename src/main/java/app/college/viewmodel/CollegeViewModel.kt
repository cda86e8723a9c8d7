package app.college.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.college.api.CollegeRepository

import com.valdanor.tormero.college.entity.CollegeArticleData

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * View model of the college articles.
 */
class CollegeViewModel : ViewModel() {

  /**
   * The repository is created per view model and shares the Retrofit instance from the factory.
   */
  private val repository: CollegeRepository = CollegeRepository()

  private val articlesData = MutableLiveData<List<CollegeArticleData>>()

  /**
   * The mutable live data itself is exposed, so callers can post values into it.
   */
  val articlesLiveData: MutableLiveData<List<CollegeArticleData>> get() = articlesData

  /**
   * Fetches the catalogs off the main thread and posts them; a failure posts null, which the page
   * shows as its error view.
   */
  fun loadArticles() = viewModelScope.launch {
    articlesData.value = withContext(Dispatchers.IO) { repository.fetchArticleList() }
  }

}
