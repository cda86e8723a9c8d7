/*
 * Stand-in for the message callback of OPPO's push SDK (obfuscated names), which is not served:
 * handed to the message processors with each message parsed from an intent.
 */
package e.g.a.d;

public interface a {
}
