/*
 * Prepares Elasticsearch for event data: it registers five ingest pipelines, installs the events
 * index template, then sets event_pipeline as the default pipeline of existing event indices and
 * updates their mappings. The public configureEventIndex runs these four steps in a fixed order,
 * so the pipeline is registered before any existing index is told to use it. When the multi-tenant
 * property is true, every step but the template is skipped, and the template is sent with its
 * default pipeline cleared. Pipeline and template failures propagate to the caller, while the two
 * updates of existing indices swallow or log their errors.
 */
package com.obnonex.managementconsole.core.elasticsearch;

import com.obnonex.managementconsole.core.config.ElasticsearchProperties;

import java.io.IOException;
import java.util.Map;

import org.elasticsearch.ElasticsearchStatusException;
import org.elasticsearch.action.admin.indices.settings.put.UpdateSettingsRequest;
import org.elasticsearch.action.ingest.PutPipelineRequest;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.client.indices.PutIndexTemplateRequest;
import org.elasticsearch.client.indices.PutMappingRequest;
import org.elasticsearch.common.bytes.BytesArray;
import org.elasticsearch.common.settings.Settings;
import org.elasticsearch.common.xcontent.XContentHelper;
import org.elasticsearch.common.xcontent.XContentType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.Resource;
import org.springframework.stereotype.Component;

@Component
public class ElasticsearchEventIndexConfig {

    private static final Logger LOG = LoggerFactory.getLogger(ElasticsearchEventIndexConfig.class);

    @Autowired
    private RestHighLevelClient esClient;

    @Autowired
    private ElasticsearchProperties esProperties;

    @Value("classpath:elasticsearch/event-pipeline.json")
    private Resource eventPipelineFile;

    @Value("classpath:elasticsearch/event-cef-parser-pipeline.json")
    private Resource eventCefParserPipelineFile;

    @Value("classpath:elasticsearch/event-chain-pipeline.json")
    private Resource eventChainPipelineFile;

    @Value("classpath:elasticsearch/event-trigger-pipeline.json")
    private Resource eventTriggerPipelineFile;

    @Value("classpath:elasticsearch/event-ruleType-pipeline.json")
    private Resource eventRuleTypePipelineFile;

    @Value("classpath:elasticsearch/event-template.json")
    private Resource eventTemplateFile;

    @Value("classpath:elasticsearch/event-ruleType-mapping.json")
    private Resource eventRuleTypeMappingFile;

    /**
     * Read from obnonex.multitenancy.enabled with no default in the placeholder. It gates every
     * step but the template install, and it also changes what that template carries.
     */
    @Value("${obnonex.multitenancy.enabled}")
    private boolean isMultiTenantMode;

    /**
     * Pipelines come first because the settings step names event_pipeline as a default. The
     * template is installed before the existing indices are touched.
     */
    public void configureEventIndex() throws IOException {
        createEventIngestPipeline();
        configureEventTemplate();
        updateExistingEventSettings();
        updateExistingEventMappings();
    }

    private void createEventIngestPipeline() throws IOException {
        if (isMultiTenantMode) {
            return;
        }
        LOG.debug("Creating ingest pipelines");
        LOG.debug(" - Creating pipeline from " + eventPipelineFile);
        // Each pipeline is read whole from its resource and stored under a fixed id. A put with an
        // id that already exists replaces that pipeline, so running this at every startup does not
        // pile up copies.
        PutPipelineRequest putPipelineRequest = new PutPipelineRequest("event_pipeline", new BytesArray(eventPipelineFile.getContentAsByteArray()), XContentType.JSON);
        esClient.ingest().putPipeline(putPipelineRequest, RequestOptions.DEFAULT);

        LOG.debug(" - Creating pipeline from " + eventCefParserPipelineFile);
        putPipelineRequest = new PutPipelineRequest("event_cef_parser_pipeline", new BytesArray(eventCefParserPipelineFile.getContentAsByteArray()), XContentType.JSON);
        esClient.ingest().putPipeline(putPipelineRequest, RequestOptions.DEFAULT);

        LOG.debug(" - Creating pipeline from " + eventChainPipelineFile);
        putPipelineRequest = new PutPipelineRequest("event_chain_pipeline", new BytesArray(eventChainPipelineFile.getContentAsByteArray()), XContentType.JSON);
        esClient.ingest().putPipeline(putPipelineRequest, RequestOptions.DEFAULT);

        LOG.debug(" - Creating pipeline from " + eventTriggerPipelineFile);
        putPipelineRequest = new PutPipelineRequest("event_trigger_pipeline", new BytesArray(eventTriggerPipelineFile.getContentAsByteArray()), XContentType.JSON);
        esClient.ingest().putPipeline(putPipelineRequest, RequestOptions.DEFAULT);

        LOG.debug(" - Creating pipeline from " + eventRuleTypePipelineFile);
        putPipelineRequest = new PutPipelineRequest("event_ruleType_pipeline", new BytesArray(eventRuleTypePipelineFile.getContentAsByteArray()), XContentType.JSON);
        esClient.ingest().putPipeline(putPipelineRequest, RequestOptions.DEFAULT);
        LOG.debug("Successfully created ingest pipelines");
    }

    private void configureEventTemplate() throws IOException {
        LOG.debug("Creating event template from " + eventTemplateFile);
        PutIndexTemplateRequest putIndexTemplateRequest = new PutIndexTemplateRequest("events-template");
        // The template is parsed into a nested map instead of being sent as raw bytes, so its
        // settings can be edited first. The true flag keeps key order, and v2() takes the map out
        // of the returned content-type and map pair.
        Map<String, Object> templateSource = XContentHelper.convertToMap(new BytesArray(eventTemplateFile.getContentAsByteArray()), true, XContentType.JSON).v2();

        if (isMultiTenantMode) {
            // In multi-tenant mode the template sets no default pipeline
            Map<String, Object> settings = (Map<String, Object>) templateSource.get("settings");
            Map<String, Object> index = (Map<String, Object>) settings.get("index");

            // The key is kept with a null value rather than removed, so the map sent for the
            // template holds an explicit null for default_pipeline.
            index.put("default_pipeline", null);
        }

        // The possibly edited map becomes the request body. Putting under the fixed name
        // events-template replaces any earlier template of that name.
        putIndexTemplateRequest.source(templateSource);
        esClient.indices().putTemplate(putIndexTemplateRequest, RequestOptions.DEFAULT);
        LOG.debug("Successfully created event template");
    }

    /**
     * Sets event_pipeline as the default pipeline of the existing event indexes.
     */
    private void updateExistingEventSettings() {
        // In multi-tenant mode existing indices are left as they are, matching the template, which
        // then has no default pipeline.
        if (isMultiTenantMode) {
            return;
        }
        // The request targets the index pattern from getIdxPrefixWithWildcard, so one call updates
        // every index that matches it.
        UpdateSettingsRequest updateSettingsRequest = new UpdateSettingsRequest(esProperties.getIdxPrefixWithWildcard());
        Settings.Builder settingsBuilder = Settings.builder().put("index.default_pipeline", "event_pipeline");
        updateSettingsRequest.settings(settingsBuilder);
        try {
            // Errors reported by Elasticsearch are swallowed, and transport-level IOExceptions are
            // only logged at debug level, so startup continues either way.
            esClient.indices().putSettings(updateSettingsRequest, RequestOptions.DEFAULT);
        } catch (ElasticsearchStatusException ex) {
            // Fail silently
        } catch (IOException ex) {
            LOG.debug("Unable to update event index settings", ex);
        }
    }

    /**
     * Updates the mappings of the existing event indexes.
     */
    private void updateExistingEventMappings() {
        if (isMultiTenantMode) {
            return;
        }
        try {
            // The resource read sits inside the try, so a mapping file that cannot be read is only
            // logged, like a failed put, instead of stopping startup. The same mapping is applied
            // to every index matching the pattern.
            PutMappingRequest putMappingRequest = new PutMappingRequest(esProperties.getIdxPrefixWithWildcard());
            putMappingRequest.source(new BytesArray(eventRuleTypeMappingFile.getContentAsByteArray()), XContentType.JSON);
            esClient.indices().putMapping(putMappingRequest, RequestOptions.DEFAULT);
        } catch (ElasticsearchStatusException ex) {
            // Fail silently
        } catch (IOException ex) {
            LOG.debug("Unable to update event index mappings", ex);
        }
    }

}
