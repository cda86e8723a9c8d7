/*
 * Base for report records that turn the fields declared on their own class into a key-value report
 * through reflection. report() reads the concrete subclass's declared fields and sorts each into a
 * tag, string or long map. A field's own ReportType annotation decides its map; otherwise the
 * class-level one does. The maps are then logged and sent with groupID to the current global
 * Reporter. asyncReport posts the same work to a worker thread with ASYNC_REPORT_DELAY, so field
 * values are read when the task runs, not when it is posted.
 */
package meco.statistic.kv.info;

import com.android.meco.base.utils.ObjectUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import meco.core.InternalMeco;
import meco.logger.MLog;
import meco.statistic.ReportMgr;
import meco.statistic.anno.ReportEnum;
import meco.statistic.anno.ReportType;

public abstract class KVInfo {
    private static final String TAG = "Meco.KVInfo";
    private static final int ASYNC_REPORT_DELAY = 2000;

    /**
     * Declared on this base class, so getDeclaredFields on the subclass does not pick it up as a
     * report field.
     */
    public transient int groupID;
    public KVInfo(int groupID){
        this.groupID = groupID;
    }

    /**
     * Runs on every report call, so the maps always hold the current field values.
     */
    private PairReportMap getTagAndStrMap(){
        ReportType annotation = getClass().getAnnotation(ReportType.class);
        // With no class-level ReportType, all three maps stay null, and report passes nulls to the
        // reporter.
        if (annotation == null){
            return new PairReportMap();
        }

        HashMap<String, String> tagMap = new HashMap<>();
        HashMap<String, String> strMap = new HashMap<>();
        HashMap<String, Long> longMap = new HashMap<>();
        ReportEnum type = annotation.value();
        // getDeclaredFields covers only the runtime class. Fields inherited from any intermediate
        // superclass are therefore never reported.
        Field[] fields = getClass().getDeclaredFields();

        // One try block wraps the whole loop. An exception on any field stops the remaining
        // fields, for example a ClassCastException from a non-String field under TAGS. The maps
        // filled so far are still returned.
        try {
            for (Field field : fields){
                // Needed so that private fields of the subclass can be read.
                field.setAccessible(true);

                // a field's own annotation takes precedence over the class-level report type
                if (field.isAnnotationPresent(ReportType.class)){
                    switch(field.getAnnotation(ReportType.class).value()){
                        case TAGS:
                            tagMap.put(field.getName(), (String) field.get(this));
                            break;
                        case FIELDS:
                            // Only String fields and primitive long fields are kept. field.get
                            // boxes a primitive long as Long, so the cast holds, and fields of any
                            // other type are skipped silently.
                            Class<?> type_class = field.getType();
                            if (type_class == String.class){
                                strMap.put(field.getName(), (String) field.get(this));
                            } else if(type_class == Long.TYPE){
                                longMap.put(field.getName(), (Long) field.get(this));
                            }
                            break;
                    }
                    continue;
                }

                // Fields without their own annotation follow the class-level report type.
                switch (type){
                    case TAGS:
                        tagMap.put(field.getName(), (String) field.get(this));
                        break;
                    case FIELDS:
                        Class<?> type_class = field.getType();
                        if (type_class == String.class){
                            strMap.put(field.getName(), (String) field.get(this));
                        } else if(type_class == Long.TYPE){
                            longMap.put(field.getName(), (Long) field.get(this));
                        }
                        break;
                }
            }
        } catch (Exception e){
            MLog.e(TAG, "getTagAndStrMap", e);
        }

        return new PairReportMap(tagMap, strMap, longMap);
    }

    public void asyncReport(){
        InternalMeco
                .getInstance()
                .getMecoDelegate()
                .getMecoApiProvider()
                .postOnWorkerThread(new Runnable() {
                    @Override
                    public void run() {
                        report();
                    }
                }, ASYNC_REPORT_DELAY);
    }

    public void report(){
        PairReportMap reportMap = getTagAndStrMap();

        Map<String, String> tagMap = reportMap.getTagMap();
        Map<String, String> strMap = reportMap.getStrMap();
        Map<String, Long> longMap = reportMap.getLongMap();
        MLog.i(TAG, "report: groupID %d, tag_data %s, str_data %s, long_data %s",
                groupID, ObjectUtils.toString(tagMap), ObjectUtils.toString(strMap),
                ObjectUtils.toString(longMap));
        ReportMgr.getInstance().getReporter().reportKV(groupID, tagMap, strMap, longMap);
    }

    /**
     * Plain holder for the three maps. The no-argument constructor leaves all of them null.
     */
    public static final class PairReportMap{
        private Map<String, String> tagMap;
        private Map<String, String> strMap;
        private Map<String, Long> longMap;

        public PairReportMap(){
        }

        public Map<String, Long> getLongMap() {
            return longMap;
        }

        public Map<String, String> getStrMap() {
            return strMap;
        }

        public Map<String, String> getTagMap() {
            return tagMap;
        }

        public PairReportMap(Map<String, String> tagMap, Map<String, String> strMap, Map<String, Long> longMap){
            this.tagMap = tagMap;
            this.strMap = strMap;
            this.longMap = longMap;
        }
    }
}
