/*
 * Serves GET /api/events/alerts, binding the filter from query parameters and paging and sorting
 * from Spring Data's page, size and sort parameters, then returning the service's team-scoped page
 * as JSON.
 */
package com.obnonex.managementconsole.domain.event.alert;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(
        value = "/api/events/alerts",
        produces = MediaType.APPLICATION_JSON_VALUE
)
public class EventAlertController {

    @Autowired
    private EventAlertService eventAlertService;

    @GetMapping
    public Page<EventAlert> loadPage(final EventAlertFilter filter, final Pageable pageable) {
        return eventAlertService.loadPage(filter, pageable);
    }
}
