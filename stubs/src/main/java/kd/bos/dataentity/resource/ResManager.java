/* Stand-in for the platform's kd.bos.dataentity.resource.ResManager: answers the given text
   (formatted with the arguments when there are any); key and project name no other translation. */
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String key, String project, Object... args) {
        return args == null || args.length == 0 ? text : String.format(text, args);
    }
}
