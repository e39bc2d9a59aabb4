/*
 * Dates of the signature scheme, all UTC: the credential date "yyyyMMdd" and the request date
 * "yyyyMMdd'T'HHmmss'Z'".
 */
package com.obnonex.managementconsole.domain.agent.auth;

import com.obnonex.managementconsole.core.exception.SignatureException;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;

/**
 * Holds only static helpers; the private constructor blocks instances.
 */
public final class SignatureDateTimeUtil {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyyMMdd");
    /**
     * The UTC zone lets this formatter format an Instant and parse text back into one; the 'Z' is
     * matched as literal text.
     */
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'").withZone(ZoneOffset.UTC);

    private SignatureDateTimeUtil() {
    }

    public static Instant parseDateString(String date) throws SignatureException {
        try {
            // Turns a credential date into midnight UTC of that day, so isSameDay can compare it
            // with the request time.
            return LocalDate.parse(date, DATE).atStartOfDay(ZoneOffset.UTC).toInstant();
        } catch (DateTimeParseException e) {
            throw new SignatureException("Invalid date: " + date);
        }
    }

    public static Instant parseDateTimeString(String dateTime) throws SignatureException {
        try {
            // Instant::from works because the formatter's zone supplies the offset that the text
            // lacks.
            return DATE_TIME.parse(dateTime, Instant::from);
        } catch (DateTimeParseException e) {
            throw new SignatureException("Invalid date-time: " + dateTime);
        }
    }

    /**
     * Inverse of parseDateTimeString; SignatureGenerator uses it for the date line of the string
     * to sign.
     */
    static String formatDateTime(Instant dateTime) {
        return DATE_TIME.format(dateTime);
    }

    public static boolean isSameDay(Instant first, Instant second) {
        // Truncating an Instant to DAYS cuts at UTC midnight, so two instants compare equal
        // exactly when they fall on the same UTC calendar day.
        return first.truncatedTo(ChronoUnit.DAYS).equals(second.truncatedTo(ChronoUnit.DAYS));
    }
}
