/* Stand-in for the platform's kd.bos.log.api.ILogService: the application operation log. */
package kd.bos.log.api;

public interface ILogService {

    void addLog(AppLogInfo logInfo);
}
