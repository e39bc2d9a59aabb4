/*
 * Exposes REST endpoints under /api/access-keys, each delegating to AccessKeyService. Spring
 * Security expressions on an accessKeyAccess bean decide for each call whether the principal may
 * go ahead. Read endpoints return AccessKey entities, whose secretKey is left out of the JSON by
 * @JsonIgnore; only create hands the secret back, through CreateAccessKeyResponse. Toggle and
 * delete call service methods that also send a notification and evict the key's cache entry.
 */
package com.obnonex.managementconsole.domain.accesskey;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.security.access.prepost.PostFilter;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * Controller managing the AccessKeys API
 */
@RestController
@RequestMapping(value = "/api/access-keys", produces = "application/json")
public class AccessKeyController {

    @Autowired
    private AccessKeyService accessKeyService;

    /**
     * Get all access-keys
     */
    @GetMapping
    @PostFilter("@accessKeyAccess.postFilter(principal, filterObject)")
    public List<AccessKey> loadAll() {
        // After the service returns the undeleted keys, @PostFilter drops each element for which
        // postFilter is false, so the caller sees only keys it may view.
        return accessKeyService.loadAll();
    }

    /**
     * Get access-keys by ID
     */
    @GetMapping("/{id}")
    @PreAuthorize("@accessKeyAccess.view(principal, #id)")
    public AccessKey get(@PathVariable Integer id) {
        return accessKeyService.load(id);
    }

    /**
     * Create a new access-key
     */
    @PostMapping
    @ResponseStatus(HttpStatus.CREATED)
    @PreAuthorize("@accessKeyAccess.create(principal, #request)")
    public CreateAccessKeyResponse create(@RequestBody AccessKeyRequest request) {
        // Responds 201 with the newly generated key pair; a team id that doesn't exist raises
        // ResourceNotFoundException before anything is saved.
        return accessKeyService.create(request);
    }

    /**
     * Toggle an existing access-key
     */
    @PutMapping("/{id}/toggle")
    @PreAuthorize("@accessKeyAccess.edit(principal, #id)")
    public void toggle(@PathVariable Integer id, @RequestBody AccessKeyRequest request) {
        // Only the request's enabled flag is applied; any expiration date or team in the body is
        // ignored.
        accessKeyService.toggle(id, request);
    }
    
    /**
     * Update an existing access-key
     */
    @PutMapping("/{id}")
    @PreAuthorize("@accessKeyAccess.edit(principal, #id)")
    public void update(@PathVariable Integer id, @RequestBody AccessKeyRequest request) {
        // An expiration date left out of the body clears the stored one.
        accessKeyService.update(id, request);
    }

    /**
     * Delete an existing access-key
     */
    @DeleteMapping("/{id}")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @PreAuthorize("@accessKeyAccess.delete(principal, #id)")
    public void delete(@PathVariable Integer id) {
        // Soft delete: the key is flagged deleted, disappears from loadAll and is evicted from the
        // cache, and the response is 204 with no body.
        accessKeyService.delete(id);
    }
}
