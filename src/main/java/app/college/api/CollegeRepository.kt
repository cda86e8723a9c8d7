package app.college.api

import android.support.v4.media.session.PlaybackStateCompatApi21
import com.valdanor.tormero.college.entity.CollegeArticleData
import com.valdanor.tormero.college.network.CollegeCatalogReq
import com.valdanor.tormero.network.config.RetrofitFactory
import com.valdanor.tormero.network.vo.Status

class CollegeRepository {

  /**
   * Built from the factory's default Retrofit when null is passed.
   */
  private val api: CollegeApi = RetrofitFactory
          .getRetrofit(null)
          .create(CollegeApi::class.java)

  /**
   * The catalogs of a successful answer; null when the call fails, the server reports no success or
   * sends no result.
   */
  suspend fun fetchArticleList(): List<CollegeArticleData>? {
    val resource = PlaybackStateCompatApi21.safeApiCall(TAG) {
      PlaybackStateCompatApi21.toResponseResult(api.fetchArticleList(CollegeCatalogReq()), TAG, true)
    }
    val body = resource.data
    return if (resource.status == Status.SUCCESS && body != null && body.success) body.result?.catalogs else null
  }

  private companion object {
    const val TAG = "CollegeRepository fetchArticleList"
  }
}
