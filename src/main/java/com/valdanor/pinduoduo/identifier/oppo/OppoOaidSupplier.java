/*
 * Gets the id along one of three paths chosen in init. Old system versions bind a service. Newer
 * ones make a reflective call into a system class, and if that fails or returns null they fall
 * back to a second, flag-gated bound service. The fetch tasks in this package read context and
 * getSignatureSha1 from this supplier and write back oaid and fetched, so init must store context
 * before any binding. getOaid only returns the stored field and starts no fetch itself.
 */
package com.valdanor.pinduoduo.identifier.oppo;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.valdanor.pinduoduo.identifier.OaidProvider;
import com.valdanor.pinduoduo.identifier.OaidSupplier;
import com.valdanor.pinduoduo.oaid.proxy.DeprecatedAb;
import com.valdanor.pinduoduo.oaid.proxy.Logger;
import com.valdanor.pinduoduo.oaid.proxy.NumberUtils;
import com.valdanor.pinduoduo.oaid.proxy.RomOsUtil;
import com.valdanor.pinduoduo.oaid.proxy.ThreadPool;

import java.lang.reflect.Method;
import java.security.MessageDigest;

public class OppoOaidSupplier extends OaidProvider implements OaidSupplier {
    /**
     * Set by init and read later by the fetch tasks; it stays null until init runs.
     */
    public Context context;

    @Override
    public String getOaid() {
        return oaid;
    }

    // 获取app签名sha1
    public final String getSignatureSha1(Context context) {
        // Returns the hex digest of the first signing certificate, or null when no signatures can
        // be read or hashing throws.
        String pkgName = context.getPackageName();
        Signature[] signature = null;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
            signature = packageInfo.signatures;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (signature == null || signature.length <= 0) {
            return null;
        }
        // Only the first signature is hashed; any further signers are ignored.
        byte[] byteArray = signature[0].toByteArray();
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("SHA1");
            if (messageDigest == null) {
                return null;
            }
            byte[] digestBytes = messageDigest.digest(byteArray);

            StringBuilder stringBuilder = new StringBuilder();
            for (byte digestByte : digestBytes) {
                // OR-ing 0x100 forces three hex digits, so substring(1, 3) keeps a zero-padded
                // pair. For example, byte 0x0A gives "10a" and then "0a", and byte -1 gives "1ff"
                // and then "ff". Twenty digest bytes give forty characters.
                String tmpStr = Integer.toHexString(0xFF & digestByte | 0x100);
                stringBuilder.append(tmpStr.substring(1, 3));
            }

            return stringBuilder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public final void bindOppoService(Context context) {
        Logger.i("Identifier", "init oppo supplier for oppo s");
        // When this check, called with true as its second argument, returns false, nothing is
        // bound and this path never sets fetched.
        if (!DeprecatedAb.instance().isFlowControl("ab_identifier_oppo_s_new_get_oaid_5970", true)) {
            Logger.i("Identifier", "not hit oppo s new ab");
            return;
        }
        Intent intent = new Intent("action.com.heytap.openid.OPEN_ID_SERVICE");
        intent.setComponent(new ComponentName("com.heytap.openid", "com.heytap.openid.IdentifyService"));
        try {
            // The anonymous connection passes the binder and this supplier straight to
            // OppoSFetchTask, with no separate connection class.
            context.bindService(intent, new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName componentName, IBinder service) {
                    Logger.i("Identifier", "oppo s identify service connected");
                    ThreadPool.instance().computeTask("op_oaid", new OppoSFetchTask(OppoOaidSupplier.this, service));
                }

                @Override
                public void onServiceDisconnected(ComponentName componentName) {
                    Logger.i("Identifier", "oppo s identify service disconnected");
                }
            }, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            // A failed bind is only logged, and fetched stays unset.
            Logger.e("Identifier", "oppo s bind service exception: " + e);
        }
    }

    @Override
    public void init(Context context) {
        // Stored first, because the fetch tasks started by the bindings below read it.
        this.context = context;
        String version = RomOsUtil.instance().getVersion();
        Logger.i("Identifier", "version: " + version);
        boolean belowV5 = false;
        if (!TextUtils.isEmpty(version)) {
            // Only the digits of the first dot-separated part count. "V5.2.1" gives "5", which is
            // parsed and, being at most 5, takes the low path. An empty version, or a first part
            // with no digits, leaves belowV5 false.
            String[] per = version.split("\\.");
            if (per != null && per.length > 0) {
                String name = per[0].replaceAll("[^0-9]", "");
                if (!TextUtils.isEmpty(name)) {
                    belowV5 = NumberUtils.instance().parseInt(name, 6) <= 5;
                }
            }
        }

        if (belowV5) {
            Logger.i("Identifier", "init oppo supplier for below coloros V5");
            Intent intent = new Intent("action.com.oplus.stdid.ID_SERVICE");
            intent.setComponent(new ComponentName("com.coloros.mcs", "com.oplus.stdid.IdentifyService"));
            try {
                context.bindService(intent, new OppoLowServiceConnection(this), Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
                Logger.e("Identifier", "oppo low bind service exception: " + e);
            }
        } else {
            Logger.i("Identifier", "init oppo supplier for above coloros V5");
            try {
                Class<?> clazz = Class.forName("com.android.id.impl.IdProviderImpl");
                Object object = clazz.newInstance();
                Method method;
                // API 29 and above call getOUID, and older levels call getOAID; both take the
                // Context.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    method = clazz.getMethod("getOUID", Context.class);
                } else {
                    method = clazz.getMethod("getOAID", Context.class);
                }
                String oaid = (String) method.invoke(object, context);
                this.oaid = oaid;
                // A null result falls back to the bound service. A non-null result is saved and
                // marks fetched at once, with no binding.
                if (oaid == null) {
                    Logger.i("Identifier", "oppo high get oaid fail, try other way");
                    this.bindOppoService(context);
                } else {
                    Logger.i("Identifier", "oaid is: %s", this.oaid);
                    this.saveOaid(this.oaid);
                    this.fetched = true;
                }
            } catch (Throwable throwable) {
                // Catching Throwable means a missing class or method, including linkage errors,
                // also falls back to bindOppoService.
                Logger.e("Identifier", "get oaid fail for high: " + throwable);
                this.bindOppoService(context);
            }
        }
    }
}
