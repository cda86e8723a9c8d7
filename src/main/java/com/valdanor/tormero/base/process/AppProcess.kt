/*
 * Pairs each process with a name suffix; MAIN's suffix is empty.
 */
package com.valdanor.tormero.base.process

enum class AppProcess(var nameSuffix: String) {

    MAIN(""),
    TITAN(":titan")
    ;

}
