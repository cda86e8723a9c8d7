/*
 * Retrofit service that posts a catalog request body to the questions endpoint and returns the
 * full response, suspending the calling coroutine.
 */
package app.college.api

import com.valdanor.tormero.college.entity.CollegeArticleListApi
import com.valdanor.tormero.college.network.CollegeCatalogReq

import retrofit2.Response

import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Api service of the college articles.
 */
interface CollegeApi {

  @POST("/network_h5/weak_auth/questions")
  suspend fun fetchArticleList(@Body req: CollegeCatalogReq): Response<CollegeArticleListApi>

}
