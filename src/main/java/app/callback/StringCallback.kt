/*
 * Single-method callback that hands one non-null string to its receiver.
 */
package app.callback

interface StringCallback {
    
    fun deliver(value: String)
    
}
