/*
 * Decides how the splash screen ends from the popup window query. If a successful result enables
 * the popup and its first entry has both an image URL and a jump URL, Glide loads the image into
 * mIvSplash with a SplashImageLoadListener carrying the jump URL. Every other non-null outcome
 * calls navigateAfterSplash(null).
 */
package app.splash.ui

import androidx.lifecycle.Observer
import app.resource.Resource
import com.bumptech.glide.Glide
import com.valdanor.tormero.network.protocol.auth.QueryPopWindowInfoResp
import com.valdanor.tormero.network.vo.Status
import com.valdanor.tormero.ui.SplashActivity

internal class SplashPopupObserver<T>(private val activity: SplashActivity) :
    Observer<Resource<QueryPopWindowInfoResp?>?> {
    override fun onChanged(resource: Resource<QueryPopWindowInfoResp?>?) {
        // A null resource neither loads an image nor navigates.
        if (resource == null) {
            return
        }

        if (resource.status === Status.SUCCESS) {
            val result = resource.data?.result
            if (result != null && result.popupWindow) {
                val popupsContentList = resource.data?.result?.popupsContentVOList
                val popupContentVO = popupsContentList?.getOrNull(0)
                val url = popupContentVO?.imgUrl
                val jumpUrl = popupContentVO?.jumpUrl

                // A missing list, an empty list, or a blank or null URL counts as having no usable
                // ad, and the splash continues without a jump URL.
                if (!url.isNullOrBlank() && !jumpUrl.isNullOrBlank()) {
                    Glide.with(activity).load(url)
                        .listener(SplashImageLoadListener(activity, jumpUrl))
                        .into(activity.mIvSplash)
                    return
                }

                // 后台没有配置可用的广告
                activity.navigateAfterSplash(null)
                return
            }
        }

        activity.navigateAfterSplash(null)
    }
}
