/*
 * Elasticsearch document for one endpoint found on a node, stamped with the time of the discovery
 * run that found it. The first eight fields carry @Order numbers. The static name getters take
 * field names by position from AbstractElasticsearchDocument.getFieldsInOrder, so query builders
 * can name node id, discovery time and method without string literals. ControllerMethod holds the
 * handler's controller and method descriptor. instanceIds is marked @Transient and filled through
 * addInstanceId.
 */
package com.obnonex.managementconsole.domain.discovery;

import com.obnonex.managementconsole.core.elasticsearch.AbstractElasticsearchDocument;

import jakarta.persistence.Transient;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class DiscoveredEndpoint extends AbstractElasticsearchDocument {

    @Order(0)
    private String id;

    @Order(1)
    private Integer nodeId;

    /**
     * A primitive long, so an unset timestamp reads as 0 rather than null.
     */
    @Order(2)
    private long discoveryTimestamp;

    @Order(3)
    private Integer schemaVersion;

    @Order(4)
    private String path;

    @Order(5)
    private String method;

    @Order(6)
    private String type;

    @Order(7)
    private String framework;

    /**
     * Typed as Object, so routing, like parameters, holds whatever value it is given, with no
     * structure fixed in this class.
     */
    private Object routing;

    private ControllerMethod controllerMethod;

    private List<Object> parameters;

    /**
     * Starts as an empty list so addInstanceId can append without a null check. getInstanceIds
     * hands out this same list, so any changes callers make to it show here.
     */
    @Transient
    private List<Integer> instanceIds = new ArrayList<>();


    public DiscoveredEndpoint() {
    }

    /**
     * Lists only the scalar fields; routing, controllerMethod, parameters and instanceIds are left
     * out.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder(getClass().getSimpleName());
        sb.append("[id=").append(getId());
        sb.append(", discoveryTimestamp=").append(getDiscoveryTimestamp());
        sb.append(", nodeId=").append(getNodeId());
        sb.append(", schemaVersion=").append(getSchemaVersion());
        sb.append(", path=").append(getPath());
        sb.append(", method=").append(getMethod());
        sb.append(", type=").append(getType());
        sb.append(", framework=").append(getFramework());
        sb.append("]");
        return sb.toString();
    }

    public String getId() {
        return id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public Integer getNodeId() {
        return nodeId;
    }

    public void setNodeId(Integer nodeId) {
        this.nodeId = nodeId;
    }

    public long getDiscoveryTimestamp() {
        return discoveryTimestamp;
    }

    public void setDiscoveryTimestamp(final long discoveryTimestamp) {
        this.discoveryTimestamp = discoveryTimestamp;
    }

    public Integer getSchemaVersion() {
        return schemaVersion;
    }

    public void setSchemaVersion(final Integer schemaVersion) {
        this.schemaVersion = schemaVersion;
    }

    public String getPath() {
        return path;
    }

    public void setPath(final String path) {
        this.path = path;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(final String method) {
        this.method = method;
    }

    public String getType() {
        return type;
    }

    public void setType(final String type) {
        this.type = type;
    }

    public String getFramework() {
        return framework;
    }

    public void setFramework(final String framework) {
        this.framework = framework;
    }

    public List<Object> getParameters() {
        return parameters;
    }

    public Object getRouting() {
        return routing;
    }

    public void setRouting(final Object routing) {
        this.routing = routing;
    }

    public ControllerMethod getControllerMethod() {
        return controllerMethod;
    }

    public void setControllerMethod(final ControllerMethod controllerMethod) {
        this.controllerMethod = controllerMethod;
    }

    public void setParameters(final List<Object> parameters) {
        this.parameters = parameters;
    }

    public void addInstanceId(final int instanceId) {
        this.instanceIds.add(instanceId);
    }

    public List<Integer> getInstanceIds() {
        return instanceIds;
    }

    /**
     * The name getters below pick entries from this list by index.
     */
    private static List<Field> getFieldsInOrder() {
        return AbstractElasticsearchDocument.getFieldsInOrder(DiscoveredEndpoint.class);
    }

    public static String getNodeIdName() {
        return getFieldsInOrder().get(1).getName();
    }

    public static String getMethodName() {
        return getFieldsInOrder().get(5).getName();
    }

    /**
     * Appends .keyword to the method field name, turning method into method.keyword, the keyword
     * sub-field used in Elasticsearch for exact matches and aggregations on text.
     */
    public static String getMethodNameAsKeyword() {
        String KEYWORD_SUFFIX = "keyword";

        return getMethodName().concat(".").concat(KEYWORD_SUFFIX);
    }

    public static String getDiscoveryTimeName() {
        return getFieldsInOrder().get(2).getName();
    }

    /**
     * Nested value for the endpoint's handler, holding a controller name and a method descriptor,
     * with plain accessors only.
     */
    public static class ControllerMethod {
        private String methodDescriptor;
        private String controller;

        public String getMethodDescriptor() {
            return methodDescriptor;
        }

        public void setMethodDescriptor(final String methodDescriptor) {
            this.methodDescriptor = methodDescriptor;
        }

        public String getController() {
            return controller;
        }

        public void setController(final String controller) {
            this.controller = controller;
        }

    }
}
