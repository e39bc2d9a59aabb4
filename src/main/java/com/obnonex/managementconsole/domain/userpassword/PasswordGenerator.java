/*
 * Produces random 16-character passwords of letters and digits, drawing from one SecureRandom
 * shared by all calls and instances.
 */
package com.obnonex.managementconsole.domain.userpassword;

import java.security.SecureRandom;

import org.apache.commons.lang3.RandomStringUtils;
import org.springframework.stereotype.Component;

@Component
public class PasswordGenerator {

    static final int PASSWORD_LENGTH = 16;

    private static final SecureRandom RANDOM = new SecureRandom();

    public String generateRandomPassword() {
        // Alphanumeric characters drawn from a cryptographically strong source
        return RandomStringUtils.random(PASSWORD_LENGTH, 0, 0, true, true, null, RANDOM);
    }

}
