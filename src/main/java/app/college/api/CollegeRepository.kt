package app.college.api

import com.valdanor.tormero.network.config.RetrofitFactory

class CollegeRepository {

  /**
   * Built from the factory's default Retrofit when null is passed.
   */
  private val api: CollegeApi = RetrofitFactory.getInstance()
          .getRetrofit(null)
          .create(CollegeApi::class.java)

}
