/*
 * Holds a flat table of named int error codes for comparison against results from the player
 * layer. Every value is negative. Most are large negative values, and the file's own comments tie
 * several of them to FFERRTAG-style tags. A smaller set of codes with low magnitudes sits in
 * separate numeric bands.
 */
package com.media.tronplayer;

public class AVError {
    public static final int AVERROR_EOF                = -541478725;
    /**
     * The RTC_LIVE codes name failures on the live real-time path: argument and handle checks,
     * open, status and format errors, UDP DNS, send and answer handling, timeouts and stream
     * interruption.
     */
    public static final int AVERROR_RTC_LIVE_INVALID_ARGS     = -1095324754;
    public static final int AVERROR_RTC_LIVE_INVALID_HANDLE   = -1212765266;
    public static final int AVERROR_RTC_LIVE_OPEN_ERROR       = -1162826834;
    public static final int AVERROR_RTC_LIVE_STATUS_PARAMS_ERROR = -1162890322;
    public static final int AVERROR_RTC_LIVE_STATUS_FORMAT_ERROR = -1162234962;
    public static final int AVERROR_RTC_LIVE_STATUS_STREAM_INFO_ERROE = -1162433362;
    public static final int AVERROR_RTC_LIVE_UDP_DNS_RESOLVE_ERROR = -1163019346;
    public static final int AVERROR_RTC_LIVE_UDP_SEND_ERROR       = -1163089234;
    public static final int AVERROR_RTC_LIVE_UDP_PARSE_ANSWER_ERROR = -1161909586;
    public static final int AVERROR_RTC_LIVE_BUG              = -1195529298;
    public static final int AVERROR_RTC_LIVE_UNKNOWN_ERROR    = -1163220050;
    public static final int AVERROR_RTC_LIVE_STREAM_INTERRUPT = -1230197842;
    public static final int AVERROR_RTC_LIVE_NETWORK_TOO_BAD  = -1112429650;
    public static final int AVERROR_RTC_LIVE_MAKE_MINI_OFFER_ERROR = -1162693970;
    public static final int AVERROR_RTC_LIVE_AAC_CONFIG_ERROR = -1162035538;
    public static final int AVERROR_RTC_LIVE_OPEN_TIMEOUT     = -1414485074;
    public static final int AVERROR_RTC_LIVE_UDP_ANSWER_TIMEOUT = -1413567826;
    public static final int AVERROR_RTC_LIVE_INVALID_URL      = -1430869074;
    /**
     * This RTC_LIVE code lies near -38.7 million, far from the rest of its group, which sit
     * between about -1.1 and -1.44 billion.
     */
    public static final int AVERROR_RTC_LIVE_HTTP_STATUS_NOT_200 = -38684754;
    public static final int AVERROR_RTC_LIVE_FST_VIDEO_FRAME_TIMEOUT = -1413891666;
    public static final int AVERROR_BUG2                      = -541545794;
    public static final int AVERROR_OPTION_NOT_FOUND          = -1414549496;  // FFERRTAG(0xF8, 'O', 'P', 'T')
    public static final int AVERROR_HTTP_NOT_FOUND             = -875574520;  //404 Not Found

    public static final int AVERROR_HTTP_RANGE_NOT_SATISFIABLE = -909194488;  // 416 Requested range not satisfiable
    public static final int AVERROR_INVALIDDATA   = -1094995529;            /* 'I','N','D','A' */
    public static final int AVERROR_EXIT          = -1414092869;            /* 'E','X','I','T' */
    /**
     * ETRON_VDEC_NOT_FOUND, ECACHE_ETAG_CHANGED and AVERROR_ECACHE_MIMETYPE_ERROR fall in the
     * -90000 band, namely -90001, -91005 and -91008.
     */
    public static final int ETRON_VDEC_NOT_FOUND = -90001;

    public static final int AVERROR_FILTER_NOT_FOUND          = -1279870712;  // FFERRTAG(0xF8, 'F', 'I', 'L')
    public static final int AVERROR_STREAM_NOT_FOUND          = -1381258232;  // FFERRTAG(0xF8, 'S', 'T', 'R')

    public static final int AVERROR_EXTERNAL                  = -542398533;
    /**
     * HTTP_OTHER_4XX and HTTP_SERVER_ERROR further down differ by exactly 256, so a range test
     * around one of them can capture the other. Compare each value exactly.
     */
    public static final int AVERROR_HTTP_OTHER_4XX            = -1482175736;
    /**
     * The TCP connect, read and write timeouts and IO_INTERRUPT form the consecutive run -10001 to
     * -10004.
     */
    public static final int AVERROR_TCP_CONNECT_TIMEOUT       = -10001;

    public static final int AVERROR_EXPERIMENTAL              = -733130664;
    public static final int AVERROR_HTTP_SERVER_ERROR         = -1482175992;
    public static final int AVERROR_TCP_READ_TIMEOUT          = -10002;

    public static final int AVERROR_HTTP_FORBIDDEN            = -858797304;  // 403 Forbidden

    /**
     * RC4_DECRPT_ERROR (-20007) shares the -20000 band with DNS_ERROR (-20004) and DNS_TIMEOUT
     * (-20005).
     */
    public static final int AVERROR_HTTP_RC4_DECRPT_ERROR     = -20007;
    public static final int AVERROR_HTTP_LEGAL_REASONS        = -825570552;  // 451 HTTP File is not available due to legal reasons
    public static final int AVERROR_IO_INTERRUPT              = -10004;

    public static final int AVERROR_BSF_NOT_FOUND             = -1179861752;
    public static final int AVERROR_HTTP_UNAUTHORIZED         = -825242872;   //401 Unauthorized
    public static final int ECACHE_ETAG_CHANGED               = -91005;

    public static final int AVERROR_BUFFER_TOO_SMALL          = -1397118274;  //AVERROR_BUFFER_TOO_SMALL -'B', 'U', 'F', 'S'
    public static final int AVERROR_HTTP_BAD_REQUEST          = -808465656;   // 400 Bad Request
    public static final int AVERROR_TCP_WRITE_TIMEOUT         = -10003;

    public static final int AVERROR_ECACHE_MIMETYPE_ERROR     = -91008;
    public static final int AVERROR_UNKNOWN                   = -1313558101;  //-'U','N','K','N'
    /**
     * The two TRON codes, HW_EXCEPTION_OUT and DOWN_SOFT, are -2002 and -2003.
     */
    public static final int AVERROR_TRON_HW_EXCEPTION_OUT     = -2002;

    /**
     * INPUT_CHANGED and OUTPUT_CHANGED differ by one, -1668179713 against -1668179714, so any
     * check must match the exact value.
     */
    public static final int AVERROR_INPUT_CHANGED             = -1668179713;
    public static final int AVERROR_ENCODER_NOT_FOUND         = -1129203192;  // FFERRTAG(0xF8, 'E', 'N', 'C')
    public static final int AVERROR_TRON_DOWN_SOFT            = -2003;
    /**
     * This is the only code with a magnitude below 1000.
     */
    public static final int EHOSTUNREACH                      = -113;

    public static final int AVERROR_DEMUXER_NOT_FOUND         = -1296385272;
    public static final int AVERROR_DNS_ERROR                 = -20004;
    public static final int AVERROR_PATCHWELCOME              = -1163346256;
    public static final int AVERROR_DNS_TIMEOUT               = -20005;
    public static final int AVERROR_DECODER_NOT_FOUND         = -1128613112;
    public static final int AVERROR_PROTOCOL_NOT_FOUND        = -1330794744;  // FFERRTAG(0xF8, 'P', 'R', 'O')
    public static final int AVERROR_OUTPUT_CHANGED            = -1668179714;
    public static final int AVERROR_MUXER_NOT_FOUND           = -1481985528;
}
