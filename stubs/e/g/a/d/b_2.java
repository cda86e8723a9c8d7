/*
 * Stand-in for the result callback of OPPO's push SDK (obfuscated names), which is not served:
 * one method a command, each given the response code and the command's result.
 */
package e.g.a.d;

import java.util.List;

public interface b_2 {
    void a(int code, List list);

    void b(int code, List list);

    void c(int code, List list);

    /** Unregistered. */
    void d(int code);

    void e(int code, List list);

    void f(int code, List list);

    void g(int code, String str);

    void h(int code, List list);

    void i(int code, int status);

    void j(int code, int status);

    void k(int code, List list);

    /** Registered, with the register id. */
    void l(int code, String registerId);

    void m(int code, List list);

    void n(int code, List list);
}
