/* Stand-in for the platform's kd.bos.service.TimeService. */
package kd.bos.service;

public class TimeService implements ITimeService {
}
