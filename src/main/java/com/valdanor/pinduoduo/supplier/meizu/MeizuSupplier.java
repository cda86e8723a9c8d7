/*
 * Reads the device's OAID from a system content provider and keeps it in the fields and save call
 * inherited from OaidProvider. init runs loadOaid, which queries the provider and hands the cursor
 * to parseCursor. A non-empty value is stored and saved. An empty one can instead register a
 * change receiver, whose matching broadcasts run loadOaid again. loadOaid sets fetched to true at
 * the end of every attempt, whether it succeeds or not.
 */
package com.valdanor.pinduoduo.supplier.meizu;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.valdanor.pinduoduo.oaid.proxy.AppBuildInfo;
import com.valdanor.pinduoduo.oaid.proxy.DeprecatedAb;
import com.valdanor.pinduoduo.oaid.proxy.Logger;
import com.valdanor.pinduoduo.identifier.OaidProvider;
import com.valdanor.pinduoduo.identifier.OaidSupplier;
import com.valdanor.pinduoduo.identifier.value.ValueData;

import java.util.List;

public class MeizuSupplier extends OaidProvider implements OaidSupplier {

    public BroadcastReceiver receiver;

    @Override
    public String getOaid() {
        return oaid;
    }

    /**
     * Starts from a ValueData with a null value and code 0, then reads the first row. Each of the
     * value, code and expired columns is copied only when present; a missing column is logged and
     * its field keeps its default. A closed cursor returns the defaults unchanged.
     */
    public final ValueData parseCursor(Cursor cursor) {
        ValueData data = new ValueData(null, 0);
        if (cursor.isClosed()) {
            Logger.i("Identifier", "parseValue fail, cursor is closed.");
        } else {

            cursor.moveToFirst();
            int index = cursor.getColumnIndex("value");
            if (index >= 0) {
                data.value = cursor.getString(index);
            } else {
                Logger.i("Identifier", "parseValue fail, index < 0.");
            }
            int indexCode = cursor.getColumnIndex("code");
            if (indexCode >= 0) {
                data.code = cursor.getInt(indexCode);
            } else {
                Logger.i("Identifier", "parseCode fail, index < 0.");
            }
            int indexExpired = cursor.getColumnIndex("expired");
            if (indexExpired >= 0) {
                data.expiryTime = cursor.getLong(indexExpired);
            } else {
                Logger.i("Identifier", "parseExpired fail, index < 0.");
            }
        }

        return data;
    }

    public final void loadOaid(Context context) {
        Uri uri = Uri.parse("content://com.meizu.flyme.openidsdk/");
        // The selection args ask for the oaid key. Try-with-resources closes the cursor on every
        // path, and a null cursor skips parsing entirely.
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, new String[]{"oaid"}, null)) {
            if (cursor != null) {
                ValueData data = parseCursor(cursor);
                // With an empty value, code 1000 never registers the receiver. Any other code,
                // such as the default 0, registers it when the build is debug or the flow-control
                // switch allows it; that switch defaults to true.
                if (!TextUtils.isEmpty(data.value)) {
                    oaid = data.value;
                    Logger.i("Identifier", "oaid is: %s", oaid);

                    this.saveOaid(oaid);
                    this.fetched = true;
                } else if (data.code != 1000 && (AppBuildInfo.instance().isDEBUG() ||
                        DeprecatedAb.instance().isFlowControl("ab_enable_meizu_oaid_receiver_5200", true))) {
                    registerChangeReceiver(context);
                }
            }
        } catch (Throwable ignored) {
        }
        // Runs after success, after an empty result and after any swallowed Throwable alike, so
        // fetched is true once an attempt has finished.
        this.fetched = true;
    }

    @SuppressLint("WrongConstant")
    public final void registerChangeReceiver(Context context) {
        if (this.receiver != null) {  // 只注册一次
            return;
        }
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("com.meizu.flyme.openid.ACTION_OPEN_ID_CHANGE");
        // The receiver is assigned before registration, so a registration that throws still makes
        // later calls return at the null check above.
        this.receiver = new MeizuOaidChangeReceiver();
        try {
            // The RECEIVER_EXPORTED form is used only on Android 13 or later and only when its
            // switch is on, which defaults to false. Both branches accept broadcasts only from
            // senders holding the OPEN_ID_CHANGE permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && DeprecatedAb.instance().isFlowControl("ab_mezu_adapt_new_reciever_65100", false)) {
                context.registerReceiver(this.receiver, localIntentFilter, "com.meizu.flyme.openid.permission.OPEN_ID_CHANGE", null, Context.RECEIVER_EXPORTED);
            } else {
                context.registerReceiver(this.receiver, localIntentFilter, "com.meizu.flyme.openid.permission.OPEN_ID_CHANGE", null);
            }
        } catch (Throwable e) {
            Logger.i("Identifier", "mezu register receiver fail: " + e);
        }
    }

    @Override
    public void init(Context context) {
        loadOaid(context);
    }


    /**
     * Decides from openIdNotifyFlag whether a broadcast concerns this app, then reloads only for
     * the oaid type. Flag 0 means every app, 1 compares one package name, 2 searches a package
     * list, and any other value is ignored. For example, flag 2 with a list lacking this package
     * returns before reading openIdType.
     */
    public class MeizuOaidChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context paramContext, Intent paramIntent) {
            if (paramContext == null || paramIntent == null) {
                return;
            }

            boolean shouldUpdate;
            // A missing extra reads as 0, which counts as a change for every app.
            int notifyFlag = paramIntent.getIntExtra("openIdNotifyFlag", 0);
            Logger.d("Identifier", "shouldUpdateId, notifyFlag : " + notifyFlag);
            if (notifyFlag == 1) {
                shouldUpdate = TextUtils.equals(paramIntent.getStringExtra("openIdPackage"),
                        paramContext.getPackageName());
            } else if (notifyFlag == 2) {
                List list = paramIntent.getStringArrayListExtra("openIdPackageList");
                // A null list counts as not naming this package.
                shouldUpdate = (list != null) && (list.contains(paramContext.getPackageName()));
            } else if (notifyFlag == 0) {
                shouldUpdate = true;
            } else {
                shouldUpdate = false;
            }

            if (!shouldUpdate) {
                return;
            }

            String type = paramIntent.getStringExtra("openIdType");
            Logger.d("Identifier", "shouldUpdateId, openIdType : " + type);
            if (TextUtils.equals("oaid", type)) {
                loadOaid(paramContext);
            }
        }
    }
}
