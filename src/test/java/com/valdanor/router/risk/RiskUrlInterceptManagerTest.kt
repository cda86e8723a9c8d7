package com.valdanor.router.risk

import app.bridge.RiskUrlHostImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RiskUrlInterceptManagerTest {

    /** The app's host with its switches, version and config centre answered here. */
    class Host : RiskUrlHostImpl() {
        var enabled = true
        val configs = mutableMapOf<String, String>()
        val listeners = mutableMapOf<String, RiskUrlConfigListener>()
        val intercepted = mutableListOf<String?>()

        override fun isInterceptEnabled() = enabled
        override fun isRegexMatchEnabled() = true
        /**
         * Rules are compared with this version: a rule with min_v "2.47" lies outside it.
         */
        override fun getVersionName() = "2.46"
        override fun getConfigValue(configKey: String, defaultValue: String?) = configs[configKey] ?: defaultValue
        override fun registerConfigListener(configKey: String, listener: RiskUrlConfigListener) {
            listeners[configKey] = listener
        }
        /**
         * Only "exp_on" counts as a hit, so the gated_page rule (exp_off) never applies and the
         * regex rule (exp_on) does.
         */
        override fun isExpHit(expKey: String, expValue: String) = expKey == "exp_on"
        override fun onIntercepted(normalized: Boolean, originalUrl: String?, isDpScene: Boolean) {
            intercepted.add(originalUrl)
        }
    }

    /**
     * The manager is one instance for the whole run, so the host and rules set here stay for later
     * tests.
     */
    private val manager = RiskUrlInterceptManager.getInstance()

    @Test
    fun routesMatchingTheConfiguredRulesAreInterceptedAndTheRestPass() {
        val host = Host()
        // The configs are in place before init, so they are there when the host is first asked.
        host.configs[RiskUrlInterceptManager.ALL_SCENE_CONFIG_KEY] = """[
            {"rules": [{"scheme": ["shopapp"], "host": ["shopapp.example"], "path": ["risk_page"],
                        "exclude_query": [{"key": "safe"}]},
                       {"path": ["gated_page"], "exp": "exp_off", "value": "1"}]},
            {"regex_rule": {"use_regex_match": true, "regex_content": ".*steal\\.example.*",
                            "regex_exp": "exp_on", "regex_exp_value": "1"}}]"""
        host.configs[RiskUrlInterceptManager.DP_SCENE_CONFIG_KEY] = """[{"rules": [{"host": ["evil.example"]}]}]"""
        // Until a host is set, every check returns false.
        assertFalse("no host yet", manager.checkRiskUrlIfNeeded("risk_page", false))
        manager.init(host)

        // A relative route is normalised to the app's scheme before the rules see it.
        assertTrue(manager.checkRiskUrlIfNeeded("risk_page?from=push", false))
        // A query key listed in exclude_query exempts the route from its rule.
        assertFalse(manager.checkRiskUrlIfNeeded("risk_page?safe=1", false))
        assertFalse(manager.checkRiskUrlIfNeeded("gated_page", false))
        assertTrue(manager.checkRiskUrlIfNeeded("https://www.steal.example/x", false))
        // Deeplink rules apply to boot redirects only.
        assertFalse(manager.checkRiskUrlIfNeeded("https://m.evil.example/a", false))
        assertTrue(manager.checkRiskUrlIfNeeded("https://m.evil.example/a", true))
        // The host is told the URL exactly as it was passed in, not the normalised form.
        assertEquals(listOf("risk_page?from=push", "https://www.steal.example/x", "https://m.evil.example/a"),
            host.intercepted)

        // A pushed config replaces the rules; one whose rules are all outside this version is
        // dropped and the rules before it stay.
        host.listeners[RiskUrlInterceptManager.ALL_SCENE_CONFIG_KEY]!!.onConfigChanged(
            RiskUrlInterceptManager.ALL_SCENE_CONFIG_KEY, """[{"rules": [{"path": ["new_page"]}]}]""")
        assertTrue(manager.checkRiskUrlIfNeeded("new_page", false))
        assertFalse(manager.checkRiskUrlIfNeeded("risk_page", false))
        host.listeners[RiskUrlInterceptManager.ALL_SCENE_CONFIG_KEY]!!.onConfigChanged(
            RiskUrlInterceptManager.ALL_SCENE_CONFIG_KEY, """[{"rules": [{"path": ["late_page"], "min_v": "2.47"}]}]""")
        assertFalse(manager.checkRiskUrlIfNeeded("late_page", false))
        assertTrue(manager.checkRiskUrlIfNeeded("new_page", false))

        host.enabled = false
        // The switch is asked again on each check, so turning it off stops interception even for
        // matching rules.
        assertFalse(manager.checkRiskUrlIfNeeded("new_page", false))
    }
}
