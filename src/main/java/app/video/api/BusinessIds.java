/*
 * Holds the business id string for the comment-browser play context.
 */
package app.video.api;

import com.valdanor.pdd_av_foundation.playcontrol.data.PlayConstant;

public interface BusinessIds {

    String commentBrowserBusinessId = PlayConstant.BUSINESS_ID.BUSINESS_INFO_COMMENT_BROWSER.value;
}
