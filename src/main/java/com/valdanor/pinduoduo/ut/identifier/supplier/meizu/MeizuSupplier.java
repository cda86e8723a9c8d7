/*
 * Reads the device OAID from a Flyme content provider, keeps it in the inherited oaid field and
 * reports it through updateOaid. loadOaid queries the provider, and parseCursor turns the first
 * row's value, code and expired columns into an OaidResult. If no value comes back and the code is
 * not 1000, one receiver is registered for the open-ID change broadcast. When a broadcast passes
 * shouldUpdateId and has type "oaid", the receiver calls loadOaid again. finished is set after
 * each load attempt, whether or not a value was found.
 */
package com.valdanor.pinduoduo.ut.identifier.supplier.meizu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import base.lib.common.device.identifier.supplier.BaseOaidSupplier;
import base.lib.common.device.identifier.supplier.OaidSupplier;
import base.lib.common.device.identifier.supplier.model.OaidResult;

import java.util.List;

/**
 * oaid provider for Meizu/Mblu phone with Flyme OS
 *
 */

public class MeizuSupplier extends BaseOaidSupplier implements OaidSupplier {

    /**
     * Stays null until the first registration, and the null check in loadOaid stops later reloads
     * from registering a second receiver.
     */
    public BroadcastReceiver oaidReceiver;

    private static final String TAG = "Identifier";

    /**
     * URI: content://com.meizu.flyme.openidsdk/
     */
    private static final String CONTENT_URI = "content://com.meizu.flyme.openidsdk/";

    // for cursor
    private static final String CURSOR_PROJECTION_KEY = "oaid";
    private static final String CURSOR_RESULT_KEY = "value";
    private static final String CURSOR_CODE_KEY = "code";
    private static final String CURSOR_EXPIRED_KEY = "expired";

    // for broadcast
    private static final String ACTION_OPEN_ID_CHANGE = "com.meizu.flyme.openid.ACTION_OPEN_ID_CHANGE";
    private static final String PERMISSION_OPEN_ID_CHANGE = "com.meizu.flyme.openid.permission.OPEN_ID_CHANGE";
    private static final String OPEN_ID_TYPE = "openIdType"; // 类型，如果是oaid会返回oaid
    private static final String OPEN_ID_NOTIFY_FLAG = "openIdNotifyFlag";
    private static final String OPEN_ID_PACKAGE = "openIdPackage";
    private static final String OPEN_ID_PACKAGE_LIST = "openIdPackageList";

    public class MeizuOaidChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) {
                return;
            }
            // The scope check comes first, so a broadcast that does not cover this package is
            // dropped even when its type is oaid.
            if (!MeizuSupplier.this.shouldUpdateId(context, intent)) {
                return;
            }
            String openIdType = intent.getStringExtra(OPEN_ID_TYPE);
            Log.d(TAG, "shouldUpdateId, openIdType : " + openIdType);
            // Only a change of type "oaid" triggers a reload, matching the key used in the
            // provider query.
            if (TextUtils.equals(CURSOR_PROJECTION_KEY, openIdType)) {
                MeizuSupplier.this.loadOaid(context);
            }
        }
    }

    @Override
    public String getOaid() {
        return oaid;
    }

    @Override
    public void init(Context context) {
        loadOaid(context);
    }

    public final void loadOaid(Context context) {
        Uri uri = Uri.parse(CONTENT_URI);
        String[] projectionValue = new String[]{CURSOR_PROJECTION_KEY};
        // The "oaid" key goes in as the selection arguments, with projection and selection left
        // null, and try-with-resources closes the cursor.
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, projectionValue, null)) {
            if (cursor != null) {
                OaidResult result = parseCursor(cursor);
                // A non-empty value is stored, reported and marks the load as finished, so no
                // broadcast listener is needed.
                if (!TextUtils.isEmpty(result.value)) {
                    oaid = result.value;
                    Log.i(TAG, String.format("oaid is: %s", oaid));
                    updateOaid(oaid);
                    finished = true;
                } else {
                    // code 为 1000 时不监听广播
                    if (result.code != 1000 && oaidReceiver == null) {
                        // 通过广播接收oaid的更新
                        IntentFilter filter = new IntentFilter();
                        filter.addAction(ACTION_OPEN_ID_CHANGE);
                        oaidReceiver = new MeizuOaidChangeReceiver();

                        // Only senders holding the open-ID change permission can deliver to this
                        // receiver, and the null scheduler runs onReceive on the main thread.
                        context.registerReceiver(
                                oaidReceiver, filter, PERMISSION_OPEN_ID_CHANGE, null);
                    }
                }
            }
        } catch (Throwable ignored) {
            // 查询或解析失败时忽略
        } finally {
            // This also runs when the cursor is null or the query throws, so finished means an
            // attempt has ended, not that an OAID was obtained.
            finished = true;
        }
    }

    private boolean shouldUpdateId(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }
        boolean shouldUpdate = false;
        // A missing flag reads as 0, the global scope, which always updates. Example: flag 1 with
        // openIdPackage equal to this app's package gives true; flag 2 with no list gives false;
        // any other value, such as 3, gives false.
        int openIdNotifyFlag = intent.getIntExtra(OPEN_ID_NOTIFY_FLAG, 0);
        Log.i(TAG, "shouldUpdateId, notifyFlag : " + openIdNotifyFlag);
        if (openIdNotifyFlag == 1) { // 单个应用维度
            String targetPkgName = intent.getStringExtra(OPEN_ID_PACKAGE);
            shouldUpdate = TextUtils.equals(targetPkgName, context.getPackageName());
        } else if (openIdNotifyFlag == 2) { // 多个应用维度
            List<String> packagesList = intent.getStringArrayListExtra(OPEN_ID_PACKAGE_LIST);
            if (packagesList != null) {
                shouldUpdate = packagesList.contains(context.getPackageName());
            }
        } else if (openIdNotifyFlag == 0) { // 全局维度
            shouldUpdate = true;
        }
        return shouldUpdate;
    }

    /**
     * 读取 value、code、expired 三列
     */
    public final OaidResult parseCursor(Cursor cursor) {
        // Each missing column leaves its starting value, so a row with no "code" column keeps code
        // 0, and with an empty value loadOaid will register the change receiver.
        OaidResult $object = new OaidResult(null, 0);
        if (cursor.isClosed()) {
            Log.i(TAG, "parseValue fail, cursor is closed.");
            return $object;
        }
        // Only the first row is read, and on a cursor with no rows the getters below throw, which
        // the catch in loadOaid ignores.
        cursor.moveToFirst();
        int nameColumn = cursor.getColumnIndex(CURSOR_RESULT_KEY);
        if (nameColumn >= 0) {
            $object.value = cursor.getString(nameColumn);
        } else {
            Log.i(TAG, "parseValue fail, index < 0.");
        }
        int codeColumn = cursor.getColumnIndex(CURSOR_CODE_KEY);
        if (codeColumn >= 0) {
            $object.code = cursor.getInt(codeColumn);
        } else {
            Log.i(TAG, "parseCode fail, index < 0.");
        }
        int expiredColumn = cursor.getColumnIndex(CURSOR_EXPIRED_KEY);
        if (expiredColumn >= 0) {
            $object.expired = cursor.getLong(expiredColumn);
        } else {
            Log.i(TAG, "parseExpired fail, index < 0.");
        }
        return $object;
    }
}
