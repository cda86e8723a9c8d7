/*
 * Stand-in for the message base class of OPPO's push SDK (obfuscated names), which is not served.
 */
package e.g.a.g;

public class c_2 {
}
