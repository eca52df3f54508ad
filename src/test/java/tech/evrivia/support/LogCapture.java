/*
 * Attaches a logback ListAppender to the logger of one class for the length of a call and returns
 * the formatted messages in the order they were logged. The cast requires SLF4J to be backed by
 * logback.
 */
package tech.evrivia.support;

import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.LoggerFactory;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

/**
 * Collects the messages that one class logs while a piece of code runs.
 */
public final class LogCapture {

    /**
     * Unlike Runnable, it lets the captured code throw checked exceptions.
     */
    public interface Call {
        void run() throws Exception;
    }

    private LogCapture() {
    }

    public static List<String> messages(Class<?> type, Call call) throws Exception {
        Logger logger = (Logger) LoggerFactory.getLogger(type);
        ListAppender<ILoggingEvent> appender = new ListAppender<>();
        // A logback appender that is not started drops every event.
        appender.start();
        logger.addAppender(appender);
        try {
            call.run();
        } finally {
            // Detached in finally, so a failing call leaves no appender behind; its exception
            // propagates and no messages are returned.
            logger.detachAppender(appender);
        }
        // getFormattedMessage fills in the {} placeholders with the logged arguments.
        return appender.list.stream().map(ILoggingEvent::getFormattedMessage).collect(Collectors.toList());
    }
}
