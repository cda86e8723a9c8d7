package app.cdn.strategy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.valdanor.basiccomponent.cdn.model.Backup;
import com.valdanor.basiccomponent.cdn.model.CdnFirm;
import com.valdanor.basiccomponent.cdn.model.CdnTotalStrategy;
import com.valdanor.basiccomponent.cdn.model.ExceptionCodeStrategy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/**
 * The CDN strategy the fetches follow when the config service has no value: vendor and backup
 * domains by weight, downgrade IPs, retry limits and the error codes of each retry path.
 */
@RunWith(RobolectricTestRunner.class)
public class CdnConfigManagerTest {

    /**
     * Returns the first vendor rule with this domain. A missing rule fails the test and names the
     * domain.
     */
    private static CdnFirm firm(CdnTotalStrategy strategy, String domain) {
        for (CdnFirm firm : strategy.getCdnFirmStrategy()) {
            if (domain.equals(firm.getDomain())) {
                return firm;
            }
        }
        throw new AssertionError("no vendor rule for " + domain);
    }

    @Test
    public void defaultStrategySplitsWeightedDomainsAndHarvestsIps() {
        CdnTotalStrategy strategy = CdnConfigManager.getInstance().totalStrategy;
        assertNotNull(strategy);

        CdnFirm img = firm(strategy, "img.picstore.example");
        assertEquals(4, img.getCdnFirmDomainList().size());
        // Domains and weights are parallel lists, so a domain's index is also its weight's index.
        assertEquals(img.getCdnFirmDomainList().size(), img.getCdnFirmWeightList().size());
        int index = img.getCdnFirmDomainList().indexOf("img-1.picstore.example");
        assertEquals(Integer.valueOf(30), img.getCdnFirmWeightList().get(index));

        Backup backup = null;
        // There is no break, so the last backup rule for the domain wins.
        for (Backup candidate : strategy.getBackupStrategy()) {
            if ("t00img.shopimg.example".equals(candidate.getDomain())) {
                backup = candidate;
            }
        }
        assertNotNull(backup);
        assertEquals(Collections.singletonList("t00img-b.shopimg.example"), backup.getBackupDomainList());
        assertEquals(Collections.singletonList(100), backup.getBackupWeightList());

        // containsAll allows the defaults to hold more downgrade IPs than these two.
        assertTrue(CdnConfigManager.ipAddresses.containsAll(Arrays.asList("203.0.113.10", "203.0.113.20")));
        assertEquals(3, strategy.getRetryInfo().getRetryThreshold());
        // The first special retry entry has its own limit, 2, below the general 3.
        assertEquals(2, strategy.getRetryInfo().getSpecialRetryInfoList().get(0).getRetryThreshold());
        assertEquals(5, strategy.getFailedCountThreshold());
        assertEquals(50, strategy.getDowngradeCountThreshold());
    }

    @Test
    public void defaultErrorCodesChooseTheRetryPath() {
        ExceptionCodeStrategy codes = CdnConfigManager.getInstance().exceptionCodeStrategy;
        assertNotNull(codes);
        // Each code list picks a different retry path for a failed fetch, and one code is checked
        // per list.
        assertTrue(codes.getDowngradeCodeList().contains(502));
        assertTrue(codes.getRemoveQueryCodeList().contains(404));
        assertTrue(codes.getIgnoreCodeList().contains(403));
        assertTrue(codes.getApnWapCodeList().contains(-100410));
        assertTrue(codes.getUseHttpCodeList().contains(-1002));
        assertEquals(5, codes.getApnWapFailedCountThreshold());
    }
}
