/*
 * Picks a decoder for a MIME type. It scans the platform codec list, wraps each matching decoder
 * through TronMediaCodecInfo.setupCandidate and returns the name of the highest-ranked candidate.
 * Encoders are skipped, and types are compared without regard to case. It returns null for an
 * empty type, when no candidate is found, or when the best rank is below 600.
 */
package com.media.tronplayer.misc;

import android.annotation.TargetApi;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.text.TextUtils;

import com.media.tronplayer.TronMediaCodecInfo;

import app.shell.LoggerService;
import app.shell.LoggerShell;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CodecNameParser {
    private static final String TAG = "CodecNameParser";

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static String parseCodecName(String mimeType) {
        if (TextUtils.isEmpty(mimeType)) {
            return null;
        }
        LoggerShell logger = LoggerShell.getInstance();
        String message = "parseCodecName: mime=:" + mimeType;
        logger.ensureService();
        LoggerService delegate = logger.service;
        if (delegate != null) {
            delegate.i(TAG, message);
        } else {
            logger.reportMissingImpl();
        }

        List<TronMediaCodecInfo> candidateCodecList = new ArrayList<>();

        // Uses the static MediaCodecList API, which is why the method is marked for Jelly Bean.
        int count = MediaCodecList.getCodecCount();
        for (int index = 0; index < count; ++index) {
            MediaCodecInfo mediaCodecInfo = MediaCodecList.getCodecInfoAt(index);

            // filter encoder
            if (mediaCodecInfo.isEncoder())
                continue;

            String[] types = mediaCodecInfo.getSupportedTypes();
            if (types == null)
                continue;

            for (String type : types) {
                if (TextUtils.isEmpty(type))
                    continue;

                if (type.equalsIgnoreCase(mimeType)) {
                    // A null candidate drops this decoder. The rank compared below comes from
                    // setupCandidate.
                    TronMediaCodecInfo candidate = TronMediaCodecInfo.setupCandidate(mediaCodecInfo, mimeType);
                    if (candidate != null) {
                        candidateCodecList.add(candidate);
                        LoggerShell candidateLogger = LoggerShell.getInstance();
                        String candidateMessage = String.format(Locale.US, "candidate codec: %s rank=%d", mediaCodecInfo.getName(), candidate.mRank);
                        candidateLogger.ensureService();
                        LoggerService candidateDelegate = candidateLogger.service;
                        if (candidateDelegate != null) {
                            candidateDelegate.i(TAG, candidateMessage);
                        } else {
                            candidateLogger.reportMissingImpl();
                        }
                        candidate.dumpProfileLevels(mimeType);
                    }
                }
            }
        }

        if (candidateCodecList.isEmpty()) {
            return null;
        }

        // Strict greater-than keeps the earliest of equal ranks. For example, ranks 800, 800 and
        // 700 select the first 800.
        TronMediaCodecInfo bestCodec = candidateCodecList.get(0);
        for (TronMediaCodecInfo codec : candidateCodecList) {
            if (codec.mRank > bestCodec.mRank) {
                bestCodec = codec;
            }
        }

        // ranks below 600 are not acceptable
        if (bestCodec.mRank < 600) {
            // Only the best rank is checked, so rejecting it rejects all candidates. For example,
            // a best rank of 599 returns null, while 600 passes.
            LoggerShell rejectLogger = LoggerShell.getInstance();
            String rejectMessage = String.format(Locale.US, "unaccetable codec: %s", bestCodec.mCodecInfo.getName());
            rejectLogger.ensureService();
            LoggerService rejectDelegate = rejectLogger.service;
            if (rejectDelegate != null) {
                rejectDelegate.w(TAG, rejectMessage);
            } else {
                rejectLogger.reportMissingImpl();
            }
            return null;
        }

        LoggerShell selectLogger = LoggerShell.getInstance();
        String selectMessage = String.format(Locale.US, "selected codec: %s rank=%d", bestCodec.mCodecInfo.getName(), bestCodec.mRank);
        selectLogger.ensureService();
        LoggerService selectDelegate = selectLogger.service;
        if (selectDelegate != null) {
            selectDelegate.i(TAG, selectMessage);
        } else {
            selectLogger.reportMissingImpl();
        }
        // The platform name of the chosen decoder, which CodecNameCache stores against the MIME
        // type.
        return bestCodec.mCodecInfo.getName();
    }

}
