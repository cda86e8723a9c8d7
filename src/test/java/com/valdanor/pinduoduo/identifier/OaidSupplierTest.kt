package com.valdanor.pinduoduo.identifier

import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Binder
import android.os.Looper
import android.os.Parcel
import com.valdanor.pinduoduo.OaidIdentifier
import com.valdanor.pinduoduo.identifier.lenovo.LenovoOaidSupplier
import com.valdanor.pinduoduo.identifier.oppo.OppoOaidSupplier
import com.valdanor.pinduoduo.identifier.vivo.VivoOaidSupplier
import com.valdanor.pinduoduo.oaid.impl.RomOsUtilsImpl
import com.valdanor.pinduoduo.oaid.proxy.RomOsUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemProperties

@RunWith(RobolectricTestRunner::class)
class OaidSupplierTest {

    class VivoIdProvider : ContentProvider() {
        override fun onCreate() = true

        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor =
            MatrixCursor(arrayOf("value")).apply { addRow(arrayOf("vivo-oaid")) }

        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    /** A vendor id service: checks the interface token, keeps the string arguments, answers with [answer] or fails. */
    class IdService(private val descriptor: String, private val answer: String?) : Binder() {
        val arguments = mutableListOf<String?>()

        override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
            data.enforceInterface(descriptor)
            while (data.dataAvail() > 0) {
                arguments.add(data.readString())
            }
            if (answer == null) {
                reply!!.writeException(SecurityException("caller not allowed"))
            } else {
                reply!!.writeNoException()
                reply.writeString(answer)
            }
            return true
        }
    }

    private val app = RuntimeEnvironment.getApplication()

    private fun bindable(pkg: String, cls: String, service: IdService) {
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(pkg, cls), service)
    }

    /** Delivers the service connection, then waits for the fetch task on the identifier pool. */
    private fun awaitFetched(provider: OaidProvider) {
        shadowOf(Looper.getMainLooper()).idle()
        val deadline = System.currentTimeMillis() + 5000
        while (!provider.fetched && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
        }
        assertTrue(provider.fetched)
    }

    /** The phone's ROM is detected once per process: forget it, so each test detects its own. */
    @Before
    @After
    fun forgetTheDetectedRom() {
        (RomOsUtil.instance() as RomOsUtilsImpl).apply {
            romName = null
            romVersion = null
        }
    }

    @Test
    fun onAVivoPhoneTheIdentifierReadsTheOaidFromTheVendorProvider() {
        ShadowSystemProperties.override("ro.vivo.os.version", "4.0")
        Robolectric.buildContentProvider(VivoIdProvider::class.java).create("com.vivo.vms.IdProvider")
        val identifier = OaidIdentifier(null)

        identifier.init(app)

        assertTrue(identifier.supplier is VivoOaidSupplier)
        assertTrue(identifier.supplier.fetched)
        assertEquals("vivo-oaid", identifier.supplier.getOaid())
    }

    @Test
    fun lenovoSupplierAsksTheBoundDeviceIdService() {
        val service = IdService("com.zui.deviceidservice.IDeviceidInterface", "lenovo-oaid")
        bindable("com.zui.deviceidservice", "com.zui.deviceidservice.DeviceidService", service)
        val supplier = LenovoOaidSupplier()

        supplier.init(app)
        awaitFetched(supplier)

        assertEquals("lenovo-oaid", supplier.getOaid())
    }

    @Test
    fun colorOsFiveAndBelowAsksTheStdIdServiceForThisPackage() {
        ShadowSystemProperties.override("ro.build.version.opporom", "V5.2")
        val service = IdService("com.oplus.stdid.IStdID", "oppo-oaid")
        bindable("com.coloros.mcs", "com.oplus.stdid.IdentifyService", service)
        val supplier = OppoOaidSupplier()

        supplier.init(app)
        awaitFetched(supplier)

        assertEquals("oppo-oaid", supplier.getOaid())
        assertEquals(app.packageName, service.arguments.first())
        assertEquals("OUID", service.arguments.last())
    }

    @Test
    fun aServiceThatRefusesLeavesNoOaidButEndsTheFetch() {
        bindable("com.zui.deviceidservice", "com.zui.deviceidservice.DeviceidService",
            IdService("com.zui.deviceidservice.IDeviceidInterface", null))
        val supplier = LenovoOaidSupplier()

        supplier.init(app)
        awaitFetched(supplier)

        assertNull(supplier.getOaid())
    }
}
