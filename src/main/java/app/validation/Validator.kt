/*
 * Checks password, phone and code strings; each returns true only for non-blank input that matches
 * its pattern.
 */
@file:JvmName("Validator")

package app.validation

import app.util.StringHelper
import java.util.regex.Pattern

// 校验数据
fun isValidPassword(password: String): Boolean {
    // The password must be 6 to 18 word characters with at least one digit and one letter:
    // "abc123" passes, while "abcdef" and "ab1" fail.
    val passwordRegex = "^\\w{6,18}$"
    val hasNumberRegex = ".*[0-9]+.*"
    val hasLetterRegex = ".*[a-zA-Z]+.*"
    return !password.isBlank()
            && Pattern.matches(
        passwordRegex,
        password
    )
            && Pattern.matches(
        hasNumberRegex,
        password
    )
            && Pattern.matches(
        hasLetterRegex,
        password
    )
}

fun isValidPhone(number: String): Boolean {
    // A 1, then a digit from 3 to 9, then nine more digits, for 11 digits in all.
    val mobilePhoneRegex = "^1[3-9]\\d{9}$"
    return !number.isBlank()
            && StringHelper.matchesPattern(
        mobilePhoneRegex,
        number
    )
}

fun isValidVerifyCode(verifyCode: String): Boolean {
    val verifyCodeRegex = "^\\d{6}$"
    return !verifyCode.isBlank()
            && StringHelper.matchesPattern(
        verifyCodeRegex,
        verifyCode
    )
}
