package com.obnonex.managementconsole.domain.accesskey;

import com.obnonex.managementconsole.core.exception.ResourceNotFoundException;
import com.obnonex.managementconsole.domain.BaseCrudService;
import com.obnonex.managementconsole.domain.UserActionLogger;
import com.obnonex.managementconsole.domain.notification.NotificationService;
import com.obnonex.managementconsole.domain.notification.NotificationType;
import com.obnonex.managementconsole.domain.team.TeamRepository;

import java.security.SecureRandom;
import java.util.List;
import java.util.Optional;
import java.util.Random;

import org.apache.commons.lang3.RandomStringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Service for AccessKeys.
 */
@Service
@Transactional
public class AccessKeyService extends BaseCrudService<AccessKey, AccessKeyRequest, AccessKeyRepository> {

    // Logger & Transient Object for randomness.
    private static final Logger LOG = LoggerFactory.getLogger(AccessKeyService.class);
    /**
     * Used only for the secret key; the access key string is drawn without this generator.
     */
    private static final Random SECURE_RANDOM = new SecureRandom();

    // Transients for Key Creation
    private static final String CHAR_UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final String CHAR_LOWER = CHAR_UPPER.toLowerCase();
    private static final String NUMBER = "0123456789";
    /**
     * Access keys use only uppercase letters and digits; secret keys also allow lowercase letters.
     */
    private static final String ACCESS_KEY_CHARS = CHAR_UPPER + NUMBER;
    private static final String SECRET_KEY_CHARS = CHAR_UPPER + CHAR_LOWER + NUMBER;
    static final String ACCESS_KEY_PREFIX = "WTK1";
    /**
     * Total length includes the prefix, so 20 - 4 = 16 random characters follow "WTK1".
     */
    static final int ACCESS_KEY_LENGTH = 20;
    static final int SECRET_KEY_LENGTH = 40;

    // References to external Services
    @Autowired
    private NotificationService notificationService;
    @Autowired
    private UserActionLogger<AccessKey> logger;
    @Autowired
    private AccessKeyCachingService accessKeyCachingService;
    @Autowired
    private TeamRepository teamRepository;

    /**
     * Find an Active access key.
     * @param accessKeyStr The string of the access key we are looking for.
     * @return An Optional of the found Access Key, or an empty Optional.
     */
    public Optional<AccessKey> findActiveAccessKey(String accessKeyStr) {
        return accessKeyCachingService.findActiveAccessKey(accessKeyStr);
    }

    /**
     * Load all access-keys. Will not load deleted access-keys
     */
    public List<AccessKey> loadAll() {
        return repository.findAllByDeletedFalse();
    }

    /**
     * Create a new access-key.
     * Will randomly generate an access and secret key for the request, and save it in the database.
     * @param request The request object to be used to populate the fields.
     * @return CreateAccessKeyResponse, which includes the secret key.
     */
    public CreateAccessKeyResponse create(AccessKeyRequest request) {
        AccessKey accessKey = new AccessKey();
        accessKey.setAccessKey(randomAccessKey());
        accessKey.setSecretKey(randomSecretKey());
        accessKey.setEnabled(request.isEnabled());
        // A null expiration date leaves the field unset, so the new key never expires.
        request.getExpirationDate().ifPresent(expirationDate -> accessKey.setExpirationDate(expirationDate));

        // Accounting for AccessKeys not having a Team attached to them.
        request.getTeamId().ifPresent(teamId ->
                accessKey.setTeam(teamRepository.findById(teamId).orElseThrow(() -> new ResourceNotFoundException(
                        String.format("Team with id '%d' doesn't exist.", teamId)))));
        repository.save(accessKey);

        logger.logEntityCreated(LOG, accessKey);
        notificationService.sendNotification(accessKey, NotificationType.ACCESS_KEY_CREATED);

        // The secret is passed in explicitly because the entity's secretKey is left out of JSON.
        return new CreateAccessKeyResponse(accessKey, accessKey.getSecretKey());
    }

    /**
     * Generates a random access key.
     * @return the randomly generated access key.
     */
    private String randomAccessKey() {
        // Picks from index 0 up to the length of ACCESS_KEY_CHARS, so every character of the set
        // can be chosen.
        return ACCESS_KEY_PREFIX + RandomStringUtils.random(ACCESS_KEY_LENGTH - ACCESS_KEY_PREFIX.length(),
                0, ACCESS_KEY_CHARS.length(), false, false, ACCESS_KEY_CHARS.toCharArray());
    }

    /**
     * Generates a random secret key.
     * @return The randomly generated secret key.
     */
    private String randomSecretKey() {
        // 40 characters from a 62-character set, drawn with SECURE_RANDOM.
        return RandomStringUtils.random(SECRET_KEY_LENGTH, 0, SECRET_KEY_CHARS.length(), false, false,
                SECRET_KEY_CHARS.toCharArray(), SECURE_RANDOM);
    }

    /**
     * Toggle the enabled state of a given Access Key.
     * @param accessKeyId The Id of the access key to be updated
     * @param request The request details for the update
     */
    public void toggle(Integer accessKeyId, AccessKeyRequest request) {
        AccessKey accessKey = load(accessKeyId);
        accessKey.setEnabled(request.isEnabled());

        logger.logEntityUpdated(LOG, accessKey);
        notificationService.sendNotification(accessKey,
                request.isEnabled() ? NotificationType.ACCESS_KEY_ENABLED : NotificationType.ACCESS_KEY_DISABLED);

        // Ensure the current accessKey attached as a value on this cache is evicted
        accessKeyCachingService.evictAccessKey(accessKey.getAccessKey());
    }

    @Override
    protected void updateFields(AccessKey accessKey, AccessKeyRequest updated) {
        accessKey.setEnabled(updated.isEnabled());
        // An absent date clears the stored expiry, so callers must send the current date again to
        // keep it.
        updated.getExpirationDate().ifPresentOrElse(expirationDate -> accessKey.setExpirationDate(expirationDate),
                () -> accessKey.setExpirationDate(null));

        notificationService.sendNotification(accessKey, NotificationType.ACCESS_KEY_UPDATED);

        // Ensure the current accessKey attached as a value on this cache is evicted
        accessKeyCachingService.evictAccessKey(accessKey.getAccessKey());
    }

    /**
     * Marks an access key as deleted.
     * @param accessKeyId the access key id
     */
    @Override
    public void delete(Integer accessKeyId) {
        AccessKey accessKey = load(accessKeyId);
        // The row stays in the database; loadAll and the active-key query both skip it because of
        // the flag.
        accessKey.setDeleted(true); // Soft delete: the entity is only flagged as deleted.
        logger.logEntityDeleted(LOG, accessKey);
        notificationService.sendNotification(accessKey, NotificationType.ACCESS_KEY_DELETED);

        // Ensure the current accessKey attached as a value on this cache is evicted
        accessKeyCachingService.evictAccessKey(accessKey.getAccessKey());
    }

}
