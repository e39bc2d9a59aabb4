/*
 * Creates and saves a login account for an agent instance, named after the instance ID and given a
 * freshly generated random password. The encoded password is set before the save, and the
 * plaintext is attached to the returned account only afterwards, so the caller can pass it on to
 * the agent.
 */
package com.obnonex.managementconsole.domain.useraccount;

import com.obnonex.managementconsole.domain.userpassword.PasswordGenerator;

import java.time.ZonedDateTime;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;

/**
 * Service for setting up agent user accounts.
 */
@Service
public class AgentUserService {

    private static final Logger LOG = LoggerFactory.getLogger(AgentUserService.class);

    @Autowired
    private PasswordGenerator passwordGenerator;

    @Autowired
    private PasswordEncoder passwordEncoder;

    @Autowired
    private UserAccountRepository userAccountRepository;

    /**
     * Creates an agent user for a specific instance.
     *
     * @param instanceId Instance ID of the agent.
     * @return User
     */
    public UserAccount createAgentUserAccount(Integer instanceId) {
        UserAccount user = new UserAccount();
        // The username is the decimal form of the instance ID, so 42 becomes "42"; a null
        // instanceId throws NullPointerException here, before anything is saved.
        user.setUsername(instanceId.toString());
        String plainTextPassword = passwordGenerator.generateRandomPassword();
        user.setPassword(passwordEncoder.encode(plainTextPassword));
        user.setPasswordCreationDate(ZonedDateTime.now());
        user.setInstanceId(instanceId);
        UserAccount instanceUser = userAccountRepository.save(user);
        // This is set after the save, so the record is built from the encoded password, while the
        // returned object still carries the plaintext.
        instanceUser.setPlaintextPassword(plainTextPassword);
        LOG.info("'{}' created.", instanceUser);
        return instanceUser;
    }
}
