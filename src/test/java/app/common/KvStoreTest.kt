package app.common

import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import prefs.PrefsManager
import java.io.File

@RunWith(RobolectricTestRunner::class)
class KvStoreTest {

    /** Forgets the stores a process holds, as a restart does; the files stay. */
    private fun restart() {
        // This is MMKV's static map of opened stores. Clearing it makes the next open read from
        // the files again.
        val instances = MMKV::class.java.getDeclaredField("instances")
        instances.isAccessible = true
        (instances.get(null) as MutableMap<*, *>).clear()
        // Nulled so the next getInstance does not hand back the old manager.
        PrefsManager.instance = null
        KvStore.sDefault = MMKV.mmkvWithID("kv_store_test", MMKV.MULTI_PROCESS_MODE)
    }

    @Before
    fun setUp() {
        // Each test keeps its stores under its own application's files dir.
        val rootDir = MMKV::class.java.getDeclaredField("rootDir")
        rootDir.isAccessible = true
        rootDir.set(null, null)
        // Set before restart so the rebuilt manager stores through MMKV.
        PrefsManager.providerClass = MmkvStorageProvider::class.java
        restart()
    }

    @Test
    fun valuesSurviveANewInstanceOfEveryStore() {
        KvStore.setDuoId("duo-1")
        KvStore.setDdjbPassId("token")
        val prefs = PrefsManager.getInstance().getPrefs("kv_module_test", false)
        prefs.putInt("count", 3)
        prefs.putBoolean("shown", true)

        restart()

        assertEquals("duo-1", KvStore.getDuoId())
        assertEquals("token", KvStore.getDdjbPassId())
        // Setting the pass id also stamps the refresh time.
        assertTrue(KvStore.sDefault.getLong("KV_REFRESH_TOKEN_TIME", 0L) > 0L)
        val again = PrefsManager.getInstance().getPrefs("kv_module_test", false)
        assertEquals(3, again.getInt("count", 0))
        assertTrue(again.getBoolean("shown", false))
        again.remove("count")
        assertEquals(-1, again.getInt("count", -1))
    }

    @Test
    fun aBlankTokenKeepsTheOldRefreshTime() {
        KvStore.setDdjbPassId("token")
        val stamped = KvStore.sDefault.getLong("KV_REFRESH_TOKEN_TIME", 0L)
        // A marker value that a blank id must leave untouched.
        KvStore.sDefault.putLong("KV_REFRESH_TOKEN_TIME", 1L)
        KvStore.setDdjbPassId(" ")
        assertTrue(stamped > 0L)
        assertEquals(" ", KvStore.getDdjbPassId())
        assertEquals(1L, KvStore.sDefault.getLong("KV_REFRESH_TOKEN_TIME", 0L))
        assertEquals("", KvStore.getDuoId())
    }

    @Test
    fun cryptKeyIsWrittenWholeAndReadBackTrimmed() {
        val dir = RuntimeEnvironment.getApplication().filesDir
        val file = File(dir, "crypt_key")
        assertNull(KvStore.readCryptKey(file))
        KvStore.writeCryptKey(file, "old")
        // The second write replaces the first whole, and reading trims the surrounding whitespace.
        KvStore.writeCryptKey(file, "  secret\n")
        assertEquals("secret", KvStore.readCryptKey(file))
        assertFalse(File(dir, "crypt_key.tmp").exists())
        // A key of only whitespace reads as null, the same as no file.
        file.writeText("   ")
        assertNull(KvStore.readCryptKey(file))
    }
}
