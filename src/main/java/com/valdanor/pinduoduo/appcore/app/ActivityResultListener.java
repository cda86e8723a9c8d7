package com.valdanor.pinduoduo.appcore.app;

import android.content.Intent;

public interface ActivityResultListener {
    /**
     * 通知startActivityForResult的结果。
     *
     * @param requestCode 发起时的请求码。
     *
     * @param resultCode
     *         <ul>
     *         <li>{@link android.app.Activity#RESULT_OK}: 操作成功。</li>
     *         <li>{@link android.app.Activity#RESULT_CANCELED}: 操作取消。</li>
     *         <li>{@link android.app.Activity#RESULT_FIRST_USER}: 自定义结果值的起始值。</li>
     *         </ul>
     *
     * @param data 返回的数据。
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
