/*
 * Builds the string keys that identify download tasks: a fixed prefix per task kind followed by
 * ids joined with underscores, e.g. chapterTaskKey(5, 42) gives "ReadChapterTask_5_42".
 */
package app.download3;

public class TaskKeys {
    /**
     * Null or empty input gives "", a single id gives its decimal form, and more ids are joined
     * with commas, e.g. (3, 7, 12) gives "3,7,12".
     */
    public static  String joinIds(int... ids){
        String ret = "";
        if(ids == null || ids.length == 0){
        }else if(ids.length == 1){
            ret = String.valueOf(ids[0]);
        }else{
            StringBuilder stringBuilder = null;
            for (int id : ids) {
                if(stringBuilder == null){
                    stringBuilder = new StringBuilder();
                }else{
                    stringBuilder.append(",");
                }
                stringBuilder.append(id);
            }
            ret= stringBuilder.toString();
        }
        return ret;
    }

    public static String chapterTaskKey(int book_id,int chapter_id){
        return "ReadChapterTask_"+book_id+"_"+chapter_id;
    }

    public static String chapterDownloadTaskKey(int book_id,int chapter_id){
        return "ReadChapterDownloadTask_"+book_id+"_"+chapter_id;
    }
    public static String batchTaskKey(String tag){
        return "ReadBatchTask_"+tag;
    }
    public static String downloadAllTaskKey(int book_id){
        return "ReadDownloadAllTask_"+book_id;
    }

    public static String drmTaskKey(int book_id,String token){
        return "ReadDrmTask_"+book_id+"_"+token;
    }
}
