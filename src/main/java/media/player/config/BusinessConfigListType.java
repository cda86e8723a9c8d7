package media.player.config;

import com.google.gson.reflect.TypeToken;
import com.valdanor.pdd_av_fundation.pddplayer.protocol.BusinessConfig;

import java.util.List;

/**
 * 用于 Gson 反序列化的类型信息类
 */
public class BusinessConfigListType extends TypeToken<List<BusinessConfig>> {
}
