package com.valdanor.pdd_av_foundation.pddplayerkit.protocol

import app.shell.ExpConfigService
import app.shell.ExpConfigShell
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlaySessionConfigTest {

    @Test
    fun theExperimentProtocolForTheConfigKeyIsReturned() {
        val shell = ExpConfigShell.getInstance()
        val before = shell.service
        shell.service = object : ExpConfigService {
            override fun getExpValue(key: String, defaultValue: String) = defaultValue
            override fun getExpString(key: String, defaultValue: String) =
                if (key == "player_opt.feed") """[{"business_id":"*","sub_business_id":"*","play_policy":3}]""" else defaultValue
            override fun getExpFlag(stateName: String, permission: Boolean, options: ExpConfigService.ExpOptions) = false
            override fun hasExp(description: String, expOptions: ExpConfigService.ExpOptions) = false
        }
        try {
            val config = PlaySessionConfig()
            config.setConfigKey("feed")
            assertEquals(3, config.playerCoreProtocol.id)
        } finally {
            shell.service = before
        }
    }
}
