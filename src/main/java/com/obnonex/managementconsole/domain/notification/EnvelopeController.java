/*
 * REST endpoints under /api/notifications that read and bulk-update envelopes. Both endpoints bind
 * a NotificationFilter from query parameters and pass it to EnvelopeService, which always limits
 * the work to the logged-in subscriber's envelopes.
 */
package com.obnonex.managementconsole.domain.notification;

import jakarta.validation.Valid;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/api/notifications", produces = "application/json")
public class EnvelopeController {
    @Autowired
    private EnvelopeService envelopeService;

    @GetMapping
    public Page<Envelope> getPage(NotificationFilter filter, Pageable pageable) {
        return envelopeService.loadPage(filter, pageable);
    }

    @PutMapping
    public List<Envelope> update(NotificationFilter filter, @Valid @RequestBody UpdateNotificationRequest request) {
        return envelopeService.update(filter, request);
    }
}
