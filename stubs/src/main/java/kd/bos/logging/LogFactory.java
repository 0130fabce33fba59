/* Stand-in for the platform's kd.bos.logging.LogFactory: hands out loggers that write through slf4j. */
package kd.bos.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogFactory {

    public static Log getLog(Class<?> clazz) {
        final Logger logger = LoggerFactory.getLogger(clazz);
        return new Log() {
            public void debug(String msg) {
                logger.debug(msg);
            }

            public void debug(String format, Object... args) {
                logger.debug(format, args);
            }

            public void info(String msg) {
                logger.info(msg);
            }

            public void info(String format, Object... args) {
                logger.info(format, args);
            }

            public void error(String msg) {
                logger.error(msg);
            }

            public void error(String msg, Throwable t) {
                logger.error(msg, t);
            }

            public void error(String format, Object... args) {
                logger.error(format, args);
            }

            public void error(Throwable t) {
                logger.error(String.valueOf(t.getMessage()), t);
            }
        };
    }
}
