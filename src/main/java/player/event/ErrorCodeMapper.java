/*
 * Translates native player error codes into the -88xxx range: nine known codes map to -88001
 * through -88009, and any other code falls back to -88000. For example, -1004 becomes -88003.
 */
package player.event;

public final class ErrorCodeMapper {

    public static int mapErrorCode(int errorCode)  {
        switch (errorCode) {
            case 100:
                return -88001;
            case 200:
                return -88002;
            case -110:
                return -88006;
            case -1004:
                return -88003;
            case -1007:
                return -88004;
            case -1010:
                return -88005;
            case -2001:
                return -88007;
            case -10000:
                return -88009;
            case Integer.MIN_VALUE:
                return -88008;
            default:
                return -88000;
        }
    }
}
