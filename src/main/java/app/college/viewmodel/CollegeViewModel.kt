package app.college.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import app.college.api.CollegeRepository

import com.valdanor.tormero.college.entity.CollegeArticleData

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

}
