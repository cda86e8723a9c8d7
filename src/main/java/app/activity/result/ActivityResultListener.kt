/*
 * Callback contract that receives an activity's request code, result code and optional result
 * intent.
 */
package app.activity.result

import android.content.Intent

interface ActivityResultListener {
    
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    
}
