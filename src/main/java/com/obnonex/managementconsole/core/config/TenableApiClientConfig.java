/*
 * Provides a RestTemplate for the Tenable API. Its relative URIs resolve against the configured
 * base URL, and it can decode JSON bodies labelled as octet-stream.
 */
package com.obnonex.managementconsole.core.config;

import java.util.Arrays;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.DefaultUriBuilderFactory;

@Configuration
public class TenableApiClientConfig {

    @Value("${obnonex.integration.tenable.api.base_url}")
    private String tenableApiBase;

    @Bean
    public RestTemplate tenableApiClient(){
        RestTemplate restTemplate = new RestTemplate();
        // A call with "/scans" as its URI template is expanded to the base URL followed by
        // "/scans".
        restTemplate.setUriTemplateHandler(new DefaultUriBuilderFactory(tenableApiBase));

        // Read octet-stream responses as JSON too
        restTemplate.getMessageConverters().add(octetStreamAsJsonConverter());

        return restTemplate;
    }

    /**
     * Builds its own ObjectMapper, so modules registered on the application's mapper do not apply
     * to Tenable responses.
     */
    private HttpMessageConverter octetStreamAsJsonConverter(){
        MappingJackson2HttpMessageConverter mappingJackson2HttpMessageConverter = new MappingJackson2HttpMessageConverter();
        mappingJackson2HttpMessageConverter.setSupportedMediaTypes(
                Arrays.asList(MediaType.APPLICATION_JSON, MediaType.APPLICATION_OCTET_STREAM));
        return mappingJackson2HttpMessageConverter;
    }
}
