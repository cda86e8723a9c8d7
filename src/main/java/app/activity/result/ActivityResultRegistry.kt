/*
 * Holds activity result listeners in a publicly mutable map keyed by integer.
 */
package app.activity.result

import java.util.HashMap

class ActivityResultRegistry {
    
    val listeners = HashMap<Int, ActivityResultListener>()
    
}
