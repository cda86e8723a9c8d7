/*
 * Converts strings to numbers and falls back to a caller-supplied default: integers go through
 * PapmUtils, and floats are parsed here.
 */
package app.bridge;

import android.text.TextUtils;

import com.valdanor.core.log.Logger;

import app.obtedor.util.PapmUtils;
import app.shell.NumberService;

/**
 * 数字解析实现类
 * <p>
 * NumberService 接口的实现，提供数字解析功能。
 * <p>
 * 服务方法:
 * - getFloat(): 字符串转换为浮点数，带默认值
 * - parseInt(): 字符串转换为整数，带默认值
 * <p>
 * 错误处理:
 * - 解析失败返回默认值并记录日志
 */
public class NumberParserImpl implements NumberService {

    @Override
    public int parseInt(final String value, final int defaultValue) {
        return PapmUtils.parseIntOrDefault(value, defaultValue);
    }

    @Override
    public float getFloat(final String value, final float defaultValue) {
        float num = defaultValue;
        // Null or empty input skips parsing and returns the default. Malformed text such as
        // "1.2.3" is logged as a warning and also yields the default.
        if (!TextUtils.isEmpty(value)) {
            try {
                num = Float.parseFloat(value);
            } catch (NumberFormatException e) {
                Logger.w("NumberUtils", e);
            }
        }
        return num;
    }

}
