/*
 * A named TypeToken subclass that captures the generic type PersonalFragmentV2.UserInfo so Gson
 * can read it at runtime.
 */
package app.personal.observer

import com.google.gson.reflect.TypeToken
import com.valdanor.tormero.personal.ui.PersonalFragmentV2

class PersonalStateTypeToken : TypeToken<PersonalFragmentV2.UserInfo>()
