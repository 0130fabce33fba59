package kd.bos.print.core.service;

/**
 * Cache the print services share; registered with the service proxy of a print.
 */
public interface ICacheService {
}
