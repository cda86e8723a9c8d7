/*
 * Models a label-info query response: status and error fields around a nullable Result holding
 * banner and label lists, which share the Info shape, plus one capsule image.
 */
package com.valdanor.tormero.network.protocol.home

data class QueryLabelInfoResp(
    val success: Boolean,
    val errorCode: Int,
    val errorMsg: String?,
    val result: Result?
) {
    data class Result(
        val bannerList: List<Info>?,
        val labelList: List<Info>?,
        val capsuleInfo: CapsuleInfo?
    ){
        data class Info(
            val title: String?,
            val imgUrl: String?,
            val router: String?,
            val index: Int,
            val isValid: Boolean,
            val extraMsg: String?,
            val mark: String?
        )

        /**
         * Unlike Info, this carries image width, height and a GIF flag, plus a trackInfo string.
         */
        data class CapsuleInfo(
            val imgUrl: String?,
            val isGIF: Boolean,
            val imgWidth: Int,
            val imgHeight: Int,
            val router: String?,
            val trackInfo: String?
        )
    }

}
