package com.valdanor.pinduoduo.galerie.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import com.valdanor.pinduoduo.common.upload.constants.UploadFileConstant.SearchBreakPointStatus;
import com.valdanor.pinduoduo.prefs.MmkvPrefsEditor;
import com.valdanor.pinduoduo.upload.entity.UploadPartState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The break point of a chunked upload: what a later upload of the same file may resume from.
 */
@RunWith(RobolectricTestRunner.class)
public class BreakPointHelperTest {

    /**
     * The one shared instance is used by every test, so each test uses its own md5 key.
     */
    private final BreakPointHelper helper = BreakPointHelper.BreakPointHolder.INSTANCE;

    private static UploadPartState state(long size, long lastModified, long signTime) {
        UploadPartState state = new UploadPartState();
        // signId carries the size, so the stored JSON can be matched below.
        state.signId = "sign-" + size;
        state.uploadHost = "file.example";
        state.partNum = 2;
        state.fileSize = size;
        state.lastModified = lastModified;
        state.signTime = signTime;
        return state;
    }

    @Test
    public void aSavedBreakPointIsFoundOnceForTheSameFile() {
        // A current signTime keeps the record inside the ten-hour limit.
        UploadPartState saved = state(1000, 42, System.currentTimeMillis());
        helper.updateBreakPoint("md5-resume", saved);

        Pair<String, UploadPartState> found = helper.searchBreakPoint("md5-resume", 1000, 42);
        assertEquals(SearchBreakPointStatus.SUCCESS.getStrValue(), found.first);
        assertSame(saved, found.second);
        // It is kept in the preferences store too, for the next process.
        String stored = new MmkvPrefsEditor().getString("galerie_break_point_md5-resume", null);
        assertTrue(stored.contains("\"signId\":\"sign-1000\""));

        // A second upload of the same file may not share it while the first one runs.
        Pair<String, UploadPartState> again = helper.searchBreakPoint("md5-resume", 1000, 42);
        assertEquals(SearchBreakPointStatus.MD5_IN_USE.getStrValue(), again.first);
        assertNull(again.second);
    }

    @Test
    public void aChangedFileDoesNotResume() {
        helper.updateBreakPoint("md5-size", state(1000, 42, System.currentTimeMillis()));
        helper.updateBreakPoint("md5-modified", state(1000, 42, System.currentTimeMillis()));

        // Size 999 against a saved 1000, and lastModified 43 against 42, each refuse to resume
        // with their own status.
        assertEquals(SearchBreakPointStatus.SIZE_CONFLICT.getStrValue(), helper.searchBreakPoint("md5-size", 999, 42).first);
        assertEquals(SearchBreakPointStatus.MODIFY_CONFLICT.getStrValue(), helper.searchBreakPoint("md5-modified", 1000, 43).first);
    }

    @Test
    public void aBreakPointOlderThanTenHoursIsDropped() {
        // 11 h = 39,600,000 ms back, one hour past the ten-hour limit.
        long elevenHoursAgo = System.currentTimeMillis() - 11L * 60 * 60 * 1000;
        helper.updateBreakPoint("md5-old", state(1000, 42, elevenHoursAgo));

        assertEquals(SearchBreakPointStatus.SIGN_TIME_OVER.getStrValue(), helper.searchBreakPoint("md5-old", 1000, 42).first);
        // An expired record is removed both from memory and from the preferences store.
        assertFalse(helper.breakPoints.containsKey("md5-old"));
        assertNull(new MmkvPrefsEditor().getString("galerie_break_point_md5-old", null));
    }

    @Test
    public void withoutMd5OrRecordThereIsNothingToResume() {
        // An empty md5 is refused with MD5_FAIL.
        assertEquals(SearchBreakPointStatus.MD5_FAIL.getStrValue(), helper.searchBreakPoint("", 1000, 42).first);

        helper.updateBreakPoint("md5-done", state(1000, 42, System.currentTimeMillis()));
        // After removal the md5 has no record, so the result is NONE_MATCH, not MD5_IN_USE.
        helper.removeBreakPoint("md5-done");
        assertEquals(SearchBreakPointStatus.NONE_MATCH.getStrValue(), helper.searchBreakPoint("md5-done", 1000, 42).first);
    }
}
