/*
 * Tells systemd, through libsystemd's sd_notify via JNA, that the application is ready and then
 * sends a status text. Both are sent only on Linux, with the systemd runtime directory present and
 * a notify socket name set; native failures are logged, never rethrown.
 */
package com.obnonex.managementconsole.core.systemd;

import com.sun.jna.Library;
import com.sun.jna.Native;

import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Paths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Profile;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

/**
 * Registered only when neither the test nor the dev profile is active.
 */
@Component
@Profile("!test & !dev")
public class SystemdNotification {

    private static final Logger LOG = LoggerFactory.getLogger(SystemdNotification.class);
    private static final String SYSTEMD_LOCATION = "/run/systemd/system";
    private static final String NOTIFY_SOCKET = "NOTIFY_SOCKET";

    private static final String SYSTEMD = "systemd";
    private static final String READY = "READY=1";
    private static final String STATUS = "STATUS=%s";

    @EventListener(ApplicationReadyEvent.class)
    public void applicationReady() {
        // The environment variable wins; the system property of the same name is read only when
        // the variable is unset.
        String socketName = System.getenv(NOTIFY_SOCKET) != null ? System.getenv(NOTIFY_SOCKET) : System.getProperty(NOTIFY_SOCKET);
        LOG.info("systemd notification, isLinux: {}, isSystemdRunning: {}, NOTIFY_SOCKET: {}", isLinux(), isSystemdRunning(), socketName);
        if(isLinux() && isSystemdRunning() && socketName != null) {
            LOG.info("Notifying systemd that application is ready!");
            ready();
            status("Management Console is ready!");
        }
        else {
            LOG.info("Not attempting systemd notification");
        }
    }

    private boolean isSystemdRunning() {
        // NOFOLLOW_LINKS means a symbolic link at this path does not count as a running systemd.
        return Files.isDirectory(Paths.get(SYSTEMD_LOCATION), LinkOption.NOFOLLOW_LINKS);
    }

    private boolean isLinux() {
        return System.getProperty("os.name").toLowerCase().startsWith("linux");
    }

    private void ready() {
        notify(READY);
    }

    private void status(String status) {
        notify(String.format(STATUS, status));
    }

    private void notify(String message) {
        try {
            // The library is loaded on first access to INSTANCE, right here, so a missing library
            // surfaces as a Throwable caught below. A first argument of 0 keeps NOTIFY_SOCKET set,
            // so the STATUS message sent after READY can still reach the socket.
            int returnCode = SystemD.INSTANCE.sd_notify(0, message);
            // A negative result means failure; it is thrown so it reaches the same log line as
            // errors from the native call.
            if (returnCode < 0) {
                throw new IllegalStateException(String.format("sd_notify returned %d", returnCode));
            }
        } catch (Throwable t) {
            // If the call fails, or throws an exception, or whatever, it's not a fatal error, just log what happened.
            LOG.error("Unable to send systemd notification", t);
        }
    }

    interface SystemD extends Library {
        SystemD INSTANCE = Native.load(SYSTEMD, SystemD.class);

        int sd_notify(int unset_environment, String state);
    }
}
