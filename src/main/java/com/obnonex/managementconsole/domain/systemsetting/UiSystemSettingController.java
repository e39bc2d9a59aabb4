/*
 * Exposes a single GET endpoint under /api/system-settings/ui-config that returns the UI
 * configuration built by SystemSettingService as JSON. The controller adds no logic of its own.
 */
package com.obnonex.managementconsole.domain.systemsetting;

import static org.springframework.http.MediaType.APPLICATION_JSON_VALUE;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/api/system-settings/ui-config", produces = APPLICATION_JSON_VALUE)
public class UiSystemSettingController {

   @Autowired
   private SystemSettingService systemSettingService;

   /**
    * Handles GET on the base path itself, with no further path segment.
    */
   @GetMapping
   public UiConfigSettings getUiConfigSettings() {
      return systemSettingService.loadUiConfigSettings();
   }
}
